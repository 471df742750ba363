/*
 * macOS client identity provider; it declares no members of its own.
 */
package ch.hin.hinac2.macos.system;

import ch.hin.hinac2.system.ClientIdentityProvider;

public class MacClientIdentityProvider implements ClientIdentityProvider {
}
