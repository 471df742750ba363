/*
 * macOS update invoker; it declares no members of its own.
 */
package ch.hin.hinac2.macos.update;

import ch.hin.hinac2.update.UpdateServiceInvoker;

public class MacUpdateServiceInvoker implements UpdateServiceInvoker {
}
