package ch.hin.hinac2.system;

/**
 * Starting the client with the user's session; the platform build provides it.
 */
public interface AutostartProvider {
}
