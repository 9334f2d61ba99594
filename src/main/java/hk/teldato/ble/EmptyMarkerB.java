/*
 * An empty final class that declares no members and holds no state.
 */
package hk.teldato.ble;

public final class EmptyMarkerB {
}
