package ch.hin.hinac2.utils;

/**
 * The platform's window tweaks; the platform build provides it.
 */
public interface WindowHelper {
}
