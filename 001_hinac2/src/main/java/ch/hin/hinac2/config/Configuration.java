/*
 * Gives access to the configuration values and writes them out on save.
 */
package ch.hin.hinac2.config;

import ch.hin.hinac2.config.beans.Config;

/**
 * The client's stored configuration.
 */
public interface Configuration {

    Config getConfig();

    void save() throws ConfigurationException;
}
