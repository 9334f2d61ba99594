/*
 * Holds no members; subclasses return it through getTaskList.
 */
package hk.com.drasalin.ble;

public class ArchonBLETaskList {
}
