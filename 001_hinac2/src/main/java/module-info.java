/**
 * Opens all packages to reflection and passes the merged module on to readers.
 */
open module org.bouncycastle.pkix {
    requires transitive ch.hin.merged.module;
}
