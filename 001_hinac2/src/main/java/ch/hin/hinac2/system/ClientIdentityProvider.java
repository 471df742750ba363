package ch.hin.hinac2.system;

/**
 * The client's own identity; the platform build provides it.
 */
public interface ClientIdentityProvider {
}
