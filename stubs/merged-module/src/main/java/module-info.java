/**
 * Stand-in for the merged third-party module: the served modules the client reads, and a plain
 * stand-in of the asymmetric-credential SDK, which no registry serves.
 */
module ch.hin.merged.module {
    requires transitive javafx.controls;
    requires transitive java.desktop;
    requires transitive org.slf4j;
    requires transitive com.google.gson;

    exports io.cloudtrust.sdk.asymmetric;
    exports io.cloudtrust.sdk.asymmetric.api.dto;
    exports io.cloudtrust.sdk.asymmetric.api.exception;
}
