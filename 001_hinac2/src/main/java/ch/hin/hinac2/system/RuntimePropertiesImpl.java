package ch.hin.hinac2.system;

import java.nio.file.Path;

/**
 * The client's runtime properties; only what this build uses.
 */
public class RuntimePropertiesImpl {

    public RuntimePropertiesImpl(Path runtimeDirectory) {
    }
}
