package ch.hin.hinac2.identity;

/**
 * The platform's store of the legacy credentials; the platform build provides it.
 */
public interface CredentialStorage {
}
