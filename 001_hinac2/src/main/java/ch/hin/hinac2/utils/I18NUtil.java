package ch.hin.hinac2.utils;

import ch.hin.hinac2.config.beans.Config;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * The client's strings, and the labels of failures.
 */
public final class I18NUtil {

    private static final List<Function<Throwable, Optional<String>>> EXCEPTION_RESOLVERS = new CopyOnWriteArrayList<>();

    private I18NUtil() {
    }

    /**
     * Adds a resolver of a failure's string key; resolvers are asked in the order added.
     */
    public static void addExceptionResolver(Function<Throwable, Optional<String>> resolver) {
        EXCEPTION_RESOLVERS.add(resolver);
    }

    public static ResourceBundle loadStrings(Config config) {
        return ResourceBundle.getBundle("ch.hin.hinac2.strings", Locale.forLanguageTag(config.getLanguage()));
    }

    /**
     * @return the text of the first label a resolver finds for the failure, else its message
     */
    public static String exceptionText(ResourceBundle strings, Throwable failure) {
        return EXCEPTION_RESOLVERS.stream().map(resolver -> resolver.apply(failure)).flatMap(Optional::stream).findFirst()
                .map(strings::getString).orElseGet(() -> String.valueOf(failure.getMessage()));
    }
}
