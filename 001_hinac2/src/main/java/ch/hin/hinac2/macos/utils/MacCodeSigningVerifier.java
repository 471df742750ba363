/*
 * macOS code-signing verifier; it declares no members of its own.
 */
package ch.hin.hinac2.macos.utils;

import ch.hin.hinac2.update.CodeSigningVerifier;

public class MacCodeSigningVerifier implements CodeSigningVerifier {
}
