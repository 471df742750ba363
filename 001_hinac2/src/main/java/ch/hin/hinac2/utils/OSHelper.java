/*
 * Gathers platform facts: OS name, version and architecture straight from JVM system properties,
 * the client's folders (the .hinac2 folder in the user's home, with runtime inside it), and
 * whether macOS runs the process translated, which it learns by starting a sysctl child process.
 */
package ch.hin.hinac2.utils;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Facts of the operating system the client runs on.
 */
public final class OSHelper {

    /**
     * Whether macOS runs the process translated (Rosetta).
     */
    public enum EmulationState {
        NATIVE,
        EMULATED
    }

    private OSHelper() {
    }

    public static String getOSName() {
        return System.getProperty("os.name");
    }

    public static String getOSVersion() {
        return System.getProperty("os.version");
    }

    public static String getArchitecture() {
        return System.getProperty("os.arch");
    }

    public static Path getConfigDirectory() {
        return Path.of(System.getProperty("user.home"), ".hinac2");
    }

    public static Path getRuntimeDirectory() {
        return getConfigDirectory().resolve("runtime");
    }

    /**
     * Gives EMULATED only if sysctl exits with 0 and its stripped output is exactly "1". Any other
     * output, a nonzero exit, an IOException from starting or reading the process, or an interrupt
     * all give NATIVE.
     */
    public static EmulationState getEmulationState() {
        try {
            var sysctl = new ProcessBuilder("sysctl", "-n", "sysctl.proc_translated").redirectErrorStream(true).start();
            var translated = new String(sysctl.getInputStream().readAllBytes()).strip();
            return sysctl.waitFor() == 0 && translated.equals("1") ? EmulationState.EMULATED : EmulationState.NATIVE;
        } catch (IOException e) {
            return EmulationState.NATIVE;
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, since catching the exception cleared it, so callers
            // up the stack still see the interrupt.
            Thread.currentThread().interrupt();
            return EmulationState.NATIVE;
        }
    }
}
