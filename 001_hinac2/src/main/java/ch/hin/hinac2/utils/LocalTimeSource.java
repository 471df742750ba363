package ch.hin.hinac2.utils;

/**
 * A clock.
 */
public interface LocalTimeSource {

    /**
     * @return the time in ms since the epoch
     */
    long getTime();
}
