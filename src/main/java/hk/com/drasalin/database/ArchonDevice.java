/*
 * ActiveAndroid model for the archon_device table, with one row per known BLE device, found by MAC
 * address or device id, and an is_active column marking the current device. Static queries find,
 * deactivate or delete rows, and getDeviceJsonarray exports rows as JSON. Instance setters save
 * each change at once. bleManager binds the matching bracelet singleton to this row's MAC, and the
 * support checks answer from deviceType and, for AA01, from softwareVersion via
 * Util.versionCompare. rssi, the cached managers and the firmware-upgrade flag are not columns, so
 * they exist only on the object in memory.
 */
package hk.com.drasalin.database;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import hk.com.drasalin.ble.AA01.AA01BLEManager;
import hk.com.drasalin.ble.AM03.AM03BLEManager;
import hk.com.drasalin.ble.AM04.AM04BLEManager;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.L28C.L28CBLEManager;
import hk.com.drasalin.ble.L28H.L28HBLEManager;
import hk.com.drasalin.ble.L38T.L38TBLEManager;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "archon_device")
public class ArchonDevice extends Model {
    /**
     * Codes stored in device_type; the queries and switches below compare against these values.
     */
    public static final int DEVICE_TYPE_UNKNOWN = -1;
    public static final int DEVICE_TYPE_L28C = 0;
    public static final int DEVICE_TYPE_L28H = 2;
    public static final int DEVICE_TYPE_BIKING = 3;
    public static final int DEVICE_TYPE_JR01 = 4;
    public static final int DEVICE_TYPE_UPGRADEABLE = 5;
    public static final int DEVICE_TYPE_L38T = 6;
    public static final int DEVICE_TYPE_AM03 = 7;
    public static final int DEVICE_TYPE_AM04 = 8;
    public static final int DEVICE_TYPE_AA01 = 9;
    public static final int DEVICE_TYPE_JR02 = 10;
    /**
     * Values written to is_active; the active-device queries match it against true.
     */
    public static final int ARCHON_DEVICE_ACTIVE = 1;
    public static final int ARCHON_DEVICE_INACTIVE = 0;

    public static final int NEED_RESOURCE_UPGRADE_CHECK = 0;
    public static final int LATEST_RESOURCE = 1;
    public static final int NEED_RESOURCE_UPGRADE = 2;

    private static final String TAG = "ArchonDevice";

    @Column(name = "device_id")
    public String deviceId;

    @Column(name = "device_type")
    public int deviceType;

    @Column(name = "name")
    public String name;

    @Column(name = "mac_address")
    public String macAddress;

    @Column(name = "updated_at")
    public Date updatedAt;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(name = "is_active")
    public int isActive; // 1 for active , 0 for not active

    @Column(name = "resource_upgrade_flag")
    public int resourceUpgradeFlag;

    @Column(name = "sync_state")
    public int syncState;

    @Column(name = "software_version")
    public String softwareVersion;

    @Column(name = "firmware_version")
    public String firmware_version;

    public int rssi;

    /**
     * Filled only by bleManager and not stored; each one holds the shared singleton for that type.
     */
    private L28CBLEManager l28CBLEManager;
    private L28HBLEManager l28HBLEManager;
    private L38TBLEManager l38TBLEManager;
    private AM03BLEManager am03BLEManager;
    private AM04BLEManager am04BLEManager;
    private AA01BLEManager aa01BLEManager;


    /**
     * ActiveAndroid needs a no-argument constructor to build objects when loading rows.
     */
    public ArchonDevice() {
    }

    /**
     * Only rows with a device id are exported, as uuid and type, then the active device again with
     * its mac_address. A row whose put fails is dropped after the trace is printed. No rows gives
     * an empty array.
     */
    public static JSONArray getDeviceJsonarray() {
        // Loads every row of every type, rope and biking devices included.
        List<ArchonDevice> archonDevices = new Select().from(ArchonDevice.class).execute();
        int deviceNumber = archonDevices.size();

        if (deviceNumber == 0) {
            return new JSONArray();
        }

        JSONArray deviceJsonArray = new JSONArray();
        for (int i = 0; i < deviceNumber; i++) {
            ArchonDevice deviceObject = archonDevices.get(i);

            // Skip devices that have no device id
            if (deviceObject.deviceId != null) {

                JSONObject deviceJson = new JSONObject();
                try {
                    deviceJson.put("uuid", deviceObject.deviceId);
                    deviceJson.put("type", deviceObject.deviceType);

                    deviceJsonArray.put(deviceJson);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The active device comes from DataManager, not from the is_active column, and is not
        // filtered by device id.
        putActiveDeviceInTheLastPosition(deviceJsonArray);
        return deviceJsonArray;
    }


    private static void putActiveDeviceInTheLastPosition(JSONArray deviceJsonArray) {
        // Append the active device at the end of the array
        ArchonDevice activeDevice = DataManager.getDataManager().getActiveArchonDevice();

        if (activeDevice != null) {

            JSONObject deviceJsonObj = new JSONObject();
            try {
                deviceJsonObj.put("uuid", activeDevice.deviceId);
                deviceJsonObj.put("type", activeDevice.deviceType);
                deviceJsonObj.put("mac_address", activeDevice.macAddress);

                deviceJsonArray.put(deviceJsonObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * New rows start inactive with rssi 0; createdAt, updatedAt and the other columns are left for
     * the caller to set.
     */
    public ArchonDevice(String deviceId, String deviceName, int deviceType, String macAddress) {
        this.deviceId = deviceId;
        this.name = deviceName;
        this.deviceType = deviceType;
        this.macAddress = macAddress;
        this.isActive = ARCHON_DEVICE_INACTIVE;
        this.rssi = 0;

    }

    /**
     * executeSingle gives one matching row or null, so if several biking rows are active only one
     * is returned.
     */
    public static ArchonDevice getActiveBikingDevice() {
        return new Select()
                .from(ArchonDevice.class).where("device_type = ?",
                        ArchonDevice.DEVICE_TYPE_BIKING).and("is_active = ?", true)
                .executeSingle();
    }

    /**
     * Matches active rows of type JR01 or JR02; with several active it returns one of them, and
     * with none it returns null.
     */
    public static ArchonDevice getActiveRopeDevice() {
        return new Select()
                .from(ArchonDevice.class).where("(device_type = ? or device_type = ?)",
                        ArchonDevice.DEVICE_TYPE_JR01, ArchonDevice.DEVICE_TYPE_JR02).and("is_active = ?", true)
                .executeSingle();
    }


    /**
     * A null MAC returns null without querying; other addresses must match the stored text
     * exactly.
     */
    public static ArchonDevice getArchonDeviceByMacAddress(String macAddress) {
        if (macAddress == null) {
            return null;
        }

        return new Select()
                .from(ArchonDevice.class).where("mac_address = ?", macAddress).executeSingle();
    }

    public static ArchonDevice getArchonDeviceByDeviceId(String deviceId) {
        return new Select()
                .from(ArchonDevice.class).where("device_id =?", deviceId).executeSingle();
    }

    /**
     * Each updateIsActive call saves its row separately, so afterwards no biking row is active.
     */
    public static void inActiveAllBikeDevice() {
        List<ArchonDevice> activeBikeDeviceList = new Select()
                .from(ArchonDevice.class).where("device_type = ?",
                        ArchonDevice.DEVICE_TYPE_BIKING).and("is_active = ?", true).execute();

        for (int i = 0; i < activeBikeDeviceList.size(); i++) {
            ArchonDevice device = activeBikeDeviceList.get(i);
            device.updateIsActive(ArchonDevice.ARCHON_DEVICE_INACTIVE);
        }
    }

    /**
     * Same pass for JR01 and JR02 rows, leaving getActiveRopeDevice returning null.
     */
    public static void inActiveAllRopeDevice() {
        List<ArchonDevice> activeBikeDeviceList = new Select()
                .from(ArchonDevice.class).where("(device_type = ? or device_type = ?)",
                        ArchonDevice.DEVICE_TYPE_JR01, ArchonDevice.DEVICE_TYPE_JR02).and("is_active = ?", true).execute();

        for (int i = 0; i < activeBikeDeviceList.size(); i++) {
            ArchonDevice device = activeBikeDeviceList.get(i);
            device.updateIsActive(ArchonDevice.ARCHON_DEVICE_INACTIVE);
        }
    }

    public static List<ArchonDevice> getAllArchonDevice() {
        return new Select()
                .from(ArchonDevice.class).execute();
    }

    public static void deleteAll() {
        new Delete().from(ArchonDevice.class).execute();
    }

    /**
     * Removes only the L28C, L28H, L38T, AM03 and AM04 rows; AA01 rows are not in this filter.
     */
    public static void deleteAllWristbands() {
        new Delete()
                .from(ArchonDevice.class)
                .where("device_type=? or device_type=? or device_type=? or device_type=? or device_type=?", ArchonDevice.DEVICE_TYPE_L28C, ArchonDevice.DEVICE_TYPE_L28H, ArchonDevice.DEVICE_TYPE_L38T, ArchonDevice.DEVICE_TYPE_AM03, ArchonDevice.DEVICE_TYPE_AM04).execute();
    }

    /**
     * Both update methods write the field and save the row immediately.
     */
    public void updateDeviceId(String newDeviceId) {
        this.deviceId = newDeviceId;
        this.save();
    }

    public void updateIsActive(int isActive) {
        this.isActive = isActive;
        this.save();
    }


    /**
     * Logs only the listed fields; version strings, sync state and rssi are not printed.
     */
    public void print() {
        Log.i(TAG, "deviceId : " + this.deviceId);
        Log.i(TAG, "deviceType : " + this.deviceType);
        Log.i(TAG, "name : " + this.name);
        Log.i(TAG, "macAddress : " + this.macAddress);
        Log.i(TAG, "updatedAt : " + this.updatedAt);
        Log.i(TAG, "createdAt : " + this.createdAt);
        Log.i(TAG, "isActive : " + this.isActive);
        Log.i(TAG, "resourceUpgradeFlag : " + this.resourceUpgradeFlag);
    }

    /**
     * Each call stores this row's MAC on the type's shared singleton, so calling it on another
     * device of the same type rebinds that singleton. Rope, biking and unknown types return null
     * after an error log.
     */
    public BraceletBLEManager bleManager() {
        BraceletBLEManager braceletBLEManager = null;
        switch (this.deviceType) {
            case DEVICE_TYPE_L28C:
                this.l28CBLEManager = L28CBLEManager.getInstance();
                this.l28CBLEManager.setPairedArchonDeviceMacAddress(macAddress);
                braceletBLEManager = l28CBLEManager;
                break;
            case DEVICE_TYPE_L28H:
                this.l28HBLEManager = L28HBLEManager.getInstance();
                this.l28HBLEManager.setPairedArchonDeviceMacAddress(macAddress);
                braceletBLEManager = l28HBLEManager;
                break;
            case DEVICE_TYPE_L38T:
                this.l38TBLEManager = L38TBLEManager.getInstance();
                this.l38TBLEManager.setPairedArchonDeviceMacAddress(macAddress);
                braceletBLEManager = l38TBLEManager;
                break;

            case DEVICE_TYPE_AM03:
                this.am03BLEManager = AM03BLEManager.getInstance();
                this.am03BLEManager.setPairedArchonDeviceMacAddress(macAddress);
                braceletBLEManager = am03BLEManager;
                break;
            case DEVICE_TYPE_AM04:
                this.am04BLEManager = AM04BLEManager.getInstance();
                this.am04BLEManager.setPairedArchonDeviceMacAddress(macAddress);
                braceletBLEManager = am04BLEManager;
                break;

            case DEVICE_TYPE_AA01:
                this.aa01BLEManager = AA01BLEManager.getInstance();
                this.aa01BLEManager.setPairedArchonDeviceMacAddress(macAddress);
                braceletBLEManager = aa01BLEManager;
                break;
            default:
                break;
        }

        if (braceletBLEManager == null) {
            Log.e(TAG, "braceletBLEManager is null");
        }
        return braceletBLEManager;
    }

    public List<Integer> getSupportedCareRemindTypes() {
        switch (deviceType) {
            case ArchonDevice.DEVICE_TYPE_AA01:
                if (supportNewCareRemind()) {
                    return Arrays.asList(0, 1, 4, 255, 5, 6, 7, 8, 9, 10);
                } else {
                    return Arrays.asList(0, 1, 4, 255);
                }

            case DEVICE_TYPE_AM03:
            case DEVICE_TYPE_AM04:
                return Arrays.asList(0, 1, 2, 3, 4, 255);

            case DEVICE_TYPE_L38T:
                return Arrays.asList(0, 2, 3, 255);

            default:
                return Collections.emptyList();
        }
    }

    public boolean supportNewWatchFace() {
        if (deviceType == DEVICE_TYPE_AA01 && softwareVersion != null && Util.versionCompare(softwareVersion, "0.7.3.8") >= 0) {
            return true;
        }
        return false;
    }

    public boolean supportNewCareRemind() {
        if (deviceType == DEVICE_TYPE_AA01 && softwareVersion != null && Util.versionCompare(softwareVersion, "0.7.3.8") >= 0) {
            return true;
        }
        return false;
    }

    public boolean supportTrackDistance() {
        if (deviceType == DEVICE_TYPE_AA01 && softwareVersion != null && Util.versionCompare(softwareVersion, "0.7.4.5") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * L28C is the only bracelet type from bleManager that is left out of this check.
     */
    public boolean supportFirmwareUpgrade() {
        return deviceType == DEVICE_TYPE_L28H || deviceType == DEVICE_TYPE_L38T || deviceType == DEVICE_TYPE_AM03 || deviceType == DEVICE_TYPE_AM04 || deviceType == DEVICE_TYPE_AA01;
    }

    /**
     * Kept only on this object, so a row loaded again by a new query starts at false.
     */
    private boolean isUpgradingFirmware = false;

    public boolean isUpgradingFirmware() {
        return isUpgradingFirmware;
    }

    public void setUpgradingFirmware(boolean upgradingFirmware) {
        Log.i(TAG, "setUpgradingFirmware: " + upgradingFirmware);
        isUpgradingFirmware = upgradingFirmware;
    }

    /**
     * Both reminder checks accept the same three types and do not look at the software version.
     */
    public boolean supportDrinkWaterReminder() {
        return deviceType == DEVICE_TYPE_AM03 || deviceType == DEVICE_TYPE_AM04 || deviceType == DEVICE_TYPE_AA01;
    }

    public boolean supportMedicineReminder() {
        return deviceType == DEVICE_TYPE_AM03 || deviceType == DEVICE_TYPE_AM04 || deviceType == DEVICE_TYPE_AA01;
    }

    /**
     * AA01 defaults to 0 and every other type to 255. Code 255 appears in each non-empty list from
     * getSupportedCareRemindTypes, and 0 appears in both AA01 lists.
     */
    public static int defaultCareRemindType(int deviceType) {
        switch (deviceType) {
            case ArchonDevice.DEVICE_TYPE_AA01:
                return 0;
            default:
                return 255;
        }
    }
}
