package ch.hin.hinac2.update;

/**
 * Checks an update's code signature; the platform build provides it.
 */
public interface CodeSigningVerifier {
}
