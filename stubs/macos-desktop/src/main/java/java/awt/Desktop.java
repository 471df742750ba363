package java.awt;

import java.awt.desktop.OpenURIEvent;
import java.awt.desktop.OpenURIHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

/**
 * Stand-in for macOS's application events, which Linux's Desktop refuses; patched into
 * java.desktop at start ({@code --patch-module java.desktop=stubs/macos-desktop/target/classes}).
 * Once a quit handler is set, each line read from standard input is an opened URI, and the end
 * of standard input is a quit request.
 */
public class Desktop {

    public enum Action {
        APP_OPEN_URI,
        APP_QUIT_HANDLER
    }

    private static Desktop desktop;

    private volatile OpenURIHandler openURIHandler;

    private Desktop() {
    }

    public static synchronized Desktop getDesktop() {
        if (desktop == null) {
            desktop = new Desktop();
        }
        return desktop;
    }

    public boolean isSupported(Action action) {
        return true;
    }

    public void setOpenURIHandler(OpenURIHandler openURIHandler) {
        this.openURIHandler = openURIHandler;
    }

    public void setQuitHandler(QuitHandler quitHandler) {
        Thread reader = new Thread(() -> readEvents(quitHandler), "macos-events");
        reader.setDaemon(true);
        reader.start();
    }

    private void readEvents(QuitHandler quitHandler) {
        try (var in = new BufferedReader(new InputStreamReader(System.in))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                try {
                    if (!line.isBlank() && openURIHandler != null) {
                        openURIHandler.openURI(new OpenURIEvent(URI.create(line.strip())));
                    }
                } catch (RuntimeException e) {
                    System.err.println("Not an opened URI: " + line + " (" + e + ")");
                }
            }
        } catch (IOException e) {
            System.err.println("Standard input failed, quitting: " + e);
        }
        quitHandler.handleQuitRequestWith(new QuitEvent(), new QuitResponse() {
            @Override
            public void performQuit() {
                System.exit(0);
            }

            @Override
            public void cancelQuit() {
                // the program goes on
            }
        });
    }
}
