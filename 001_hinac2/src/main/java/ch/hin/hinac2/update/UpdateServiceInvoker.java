package ch.hin.hinac2.update;

/**
 * Runs the platform's updater; the platform build provides it.
 */
public interface UpdateServiceInvoker {
}
