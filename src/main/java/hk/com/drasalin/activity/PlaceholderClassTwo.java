/*
 * Declares an empty final class without fields or methods; it cannot be subclassed.
 */
package hk.com.drasalin.activity;

public final class PlaceholderClassTwo {
}
