/*
 * Checked exception for failures reading or writing the stored configuration.
 */
package ch.hin.hinac2.config;

public class ConfigurationException extends Exception {

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
