/*
 * Empty final class with no members and no behaviour.
 */
package hk.com.drasalin;

public final class ArchonPlaceholder {
}
