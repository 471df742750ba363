/*
 * macOS window helper; it declares no members of its own.
 */
package ch.hin.hinac2.macos.utils;

import ch.hin.hinac2.utils.WindowHelper;

public class MacWindowHelper implements WindowHelper {
}
