/*
 * Reads the system wall clock, in milliseconds since the epoch.
 */
package ch.hin.hinac2.utils;

public class SystemTimeSource implements LocalTimeSource {

    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }
}
