package ch.hin.hinac2.system;

/**
 * The platform's version facts; the platform build provides it.
 */
public interface VersionProvider {
}
