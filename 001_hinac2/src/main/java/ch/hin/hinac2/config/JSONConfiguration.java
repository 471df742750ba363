/*
 * Reads config.json from the OS configuration folder once, in the constructor, or starts from a
 * fresh Config when the file is absent. getConfig hands out that same mutable Config, so changes
 * made to it are what save writes back as pretty-printed JSON. Read, parse and write failures
 * surface as ConfigurationException with the file path in the message.
 */
package ch.hin.hinac2.config;

import ch.hin.hinac2.config.beans.Config;
import ch.hin.hinac2.utils.OSHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The configuration kept as JSON in the configuration folder; defaults where there is no file yet.
 */
public class JSONConfiguration implements Configuration {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file = OSHelper.getConfigDirectory().resolve("config.json");
    private final Config config;

    public JSONConfiguration() throws ConfigurationException {
        try {
            // A missing file gives a Config with its field defaults; nothing is written until save
            // is called.
            config = Files.exists(file) ? GSON.fromJson(Files.readString(file), Config.class) : new Config();
        } catch (IOException | JsonParseException e) {
            throw new ConfigurationException("Unable to read " + file, e);
        }
    }

    @Override
    public Config getConfig() {
        return config;
    }

    @Override
    public synchronized void save() throws ConfigurationException {
        try {
            // Creates the folder on the first save, when it may not exist yet.
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(config));
        } catch (IOException e) {
            throw new ConfigurationException("Unable to save " + file, e);
        }
    }
}
