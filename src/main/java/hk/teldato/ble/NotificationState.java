package hk.teldato.ble;

/**
 * Client-configuration state requested for a characteristic; passed through a Bundle as Serializable.
 */
public enum NotificationState {
    DISABLED,
    NOTIFICATION_ENABLED,
    INDICATION_ENABLED
}
