/*
 * macOS version provider; it declares no members of its own.
 */
package ch.hin.hinac2.macos.system;

import ch.hin.hinac2.system.VersionProvider;

public class MacVersionProvider implements VersionProvider {
}
