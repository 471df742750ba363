package ch.hin.hinac2.session;

/**
 * The legacy login sessions; only what this build uses.
 */
public class InMemorySessionStore {
}
