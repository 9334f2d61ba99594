/*
 * An empty final class with no fields or methods, so it carries no behavior.
 */
package hk.com.drasalin.ble.AA01;

public final class AA01Placeholder {
}
