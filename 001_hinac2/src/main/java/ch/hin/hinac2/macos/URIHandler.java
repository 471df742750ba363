package ch.hin.hinac2.macos;

import ch.hin.hinac2.protocol.HINAuthHandler;

import java.awt.desktop.OpenURIEvent;
import java.awt.desktop.OpenURIHandler;

/**
 * Hands the URIs that macOS opens with the client to the authentication handler.
 */
public class URIHandler implements OpenURIHandler {

    private final HINAuthHandler hinAuthHandler;

    public URIHandler(HINAuthHandler hinAuthHandler) {
        this.hinAuthHandler = hinAuthHandler;
    }

    @Override
    public void openURI(OpenURIEvent event) {
        hinAuthHandler.handle(event.getURI());
    }
}
