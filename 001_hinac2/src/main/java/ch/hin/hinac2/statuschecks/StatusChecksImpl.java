package ch.hin.hinac2.statuschecks;

import ch.hin.hinac2.system.RuntimePropertiesImpl;

/**
 * The client's status checks; only what this build uses.
 */
public class StatusChecksImpl {

    public StatusChecksImpl(RuntimePropertiesImpl runtimeProperties) {
    }
}
