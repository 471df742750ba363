/*
 * macOS credential storage; it declares no members of its own.
 */
package ch.hin.hinac2.macos.identity;

import ch.hin.hinac2.identity.CredentialStorage;

public class KeychainCredentialStorage implements CredentialStorage {
}
