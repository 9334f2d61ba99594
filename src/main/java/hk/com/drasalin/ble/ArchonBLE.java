/*
 * Keeps one process-wide hub between a BLE manager service and the per-type managers for bike,
 * JR01 and JR02 rope, and bracelet devices. bindILBLEManager must run first: it registers a
 * Handler on a private background thread, and every scan, connection and characteristic message
 * the service posts then goes through the callback. The callback works out each device's type from
 * its advertised name and forwards the event to that type's manager. Scanning is shared through
 * counts kept per manager id, and connected devices are held in three slots (general, rope, bike)
 * that the read, write and notification helpers address. Several methods do nothing, or only log,
 * while no manager is bound.
 */
package hk.com.drasalin.ble;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import de.greenrobot.event.EventBus;

import hk.com.drasalin.ble.biking.BikingBLEManager;
import hk.com.drasalin.ble.rope.JR01BLEManager;
import hk.com.drasalin.ble.rope.JR02BLEManager;
import hk.com.drasalin.ble.rope.RopeBLEManager;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;
import hk.teldato.ble.ILBLECharacteristic;
import hk.teldato.ble.ILBLEDevice;
import hk.teldato.ble.ILBLEDevice.DeviceState;
import hk.teldato.ble.ILBLEMessages;
import hk.teldato.ble.NotificationState;
import hk.teldato.ble.full.ILBLEManagerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ArchonBLE {
   private static final String TAG = "ArchonBLE";
   /**
    * Default service for the general slot; the connected-message branch enables notifications on
    * it with READ_NOTIFY_CHAR_UUID unless the device type picks another pair.
    */
   public static final String SERVICE_UUID = "00006006-0000-1000-8000-00805f9b34fb";
   public static final String HEARTRATE_SERVICE_UUID = "0000180D-0000-1000-8000-00805f9b34fb";
   public static final String HEARTRATE_MEASUREMENT_CHAR_UUID = "00002A37-0000-1000-8000-00805f9b34fb";
   public static final String READ_WRITE_CHAR_UUID = "00008001-0000-1000-8000-00805f9b34fb";
   public static final String READ_NOTIFY_CHAR_UUID = "00008002-0000-1000-8000-00805f9b34fb";
   /**
    * These four ids are the keys of shouldScan; the callback's scan filter and
    * getManagerIdByDeviceType use the same strings as literals, so a rename must change all three
    * places.
    */
   public static final String BIKE_BLE_MANAGER = "bike_ble_manager";
   public static final String WRISTBAND_BLE_MANAGER = "wristband_ble_manager";
   public static final String JR01_BLE_MANAGER = "jr01_ble_manager";
   public static final String JR02_BLE_MANAGER = "jr02_ble_manager";
   /**
    * The callback's wristband scan filter matches these same three values as literals, so editing
    * them here does not change that filter.
    */
   public static final String BOARDCAST_SERVICE_UUID_1 = "00006006-0000-1000-8000-00805f9b34fb";
   public static final String BOARDCAST_SERVICE_UUID_2 = "00001805-0000-1000-8000-00805f9b34fb";
   public static final String BOARDCAST_SERVICE_UUID_3 = "7905F431-B5CE-4E99-A40F-4B1E122D00D0";
   /**
    * Scan request count per manager id; the underlying scan is started when the map goes from
    * empty to one entry and stopped when it becomes empty again.
    */
   private HashMap<String, Integer> shouldScan = new HashMap();
   private Context context;
   private static ArchonBLE instance;
   ILBLEManagerService manager;
   private static final String REGISTRATION_KEY = "ArchonBLE";
   /**
    * A device sits in at most one of these three slots, chosen by its type when it connects; the
    * disconnect branch clears whichever slot holds its address.
    */
   public ILBLEDevice connectedDevice;
   /**
    * The device of the latest connectDevice call; the "error before connection" branch reports
    * against it because those messages carry no device.
    */
   public ILBLEDevice toBeConnectedDevice;
   public ILBLEDevice connectedRopeDevice;
   public ILBLEDevice connectedBikeDevice;
   /**
    * Addresses waiting for a scan sighting; when one is seen, the scan branch connects it at once.
    */
   ArrayList<String> toBeConnectedDevices = new ArrayList();
   private int disconnectionCount;
   /**
    * didBLECommunicationFail compares against the literal 1, not this constant.
    */
   private static final int DISCONNECTION_LIMIT = 1;
   /**
    * Runs on handlerThread, because bindILBLEManager registers callbackHandler with the manager;
    * every branch switches on the numeric message code posted by the service.
    */
   Callback callback = new Callback() {
      public boolean handleMessage(final Message msg) {
    	  (new StringBuilder()).append("Message received what: ").append(ILBLEMessages.getMessageDescription(msg.what)).append(" obj: ").append(msg.obj);
    	         // Drops every scan count and, when there is an active device, starts a scan for
    	         // that device's manager only; because the map is now empty, startScan requests a
    	         // fresh scan from the service.
    	         if (msg.what == 40) {
    	            ArchonBLE.this.shouldScan.clear();
    	            ArchonDevice activeDevice = DataManager.getDataManager().getActiveArchonDevice();
    	            if (activeDevice != null) {
    	               ArchonBLE.this.startScan(ArchonBLE.this.getManagerIdByDeviceType(activeDevice.deviceType));
    	            }
    	         } else if (msg.what == 41) {
    	            // Drops every scan count without restarting; a later startScan finds the map
    	            // empty and requests a new scan.
    	            ArchonBLE.this.shouldScan.clear();
    	            
    	         } else if (msg.what == 11) {
    	               // Scan result branch: the message object is the sighted device.
    	               final ILBLEDevice oo = (ILBLEDevice)msg.obj;
    	               final String address = oo.getAddress();
    	               String.format("handleMessage: scanned: %s %s %s", oo.getName(), oo.getAddress(), oo.getName());
    	               String socketAddress = address;
    	               // A queued address is connected here, and the method returns early, so the
    	               // sighting is neither passed to a type manager nor posted as a scan event.
    	               if (ArchonBLE.this.toBeConnectedDevices.contains(socketAddress)) {
    	                  ArchonBLE.this.connectDevice(address);
    	                  ArchonBLE.this.toBeConnectedDevices.remove(socketAddress);
    	                  return false;
    	               }
    	               String name = oo.getName();
    	               
    	               // Names that map to no device type are ignored before any service check.
    	               int deviceType = ArchonBLE.this.getDeviceTypeFromName(name);
    	               if (deviceType == -1) {
    	                  return false;
    	               }
    	               // With no advertised service list no manager is told, but the scan event
    	               // below is still posted.
    	               List<UUID> serviceUuids = oo.getBroadcast().getServices();
    	               if (serviceUuids != null) {
    	                  
    	                  // Since && binds tighter than ||, the AA01 name check applies only to
    	                  // the fff0 service; for example a device named "X" that advertises 1805
    	                  // passes while wristband scanning is on. Because these are else-if
    	                  // branches, a device matching this branch is never tested against the
    	                  // bike or rope filters.
    	                  if (ArchonBLE.this.shouldScan.containsKey("wristband_ble_manager") && (serviceUuids.contains(UUID.fromString("00006006-0000-1000-8000-00805f9b34fb")) || serviceUuids.contains(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")) && name.startsWith("AA01") || serviceUuids.contains(UUID.fromString("00001805-0000-1000-8000-00805f9b34fb")) || serviceUuids.contains(UUID.fromString("7905F431-B5CE-4E99-A40F-4B1E122D00D0")))) {
    	                	  
    	                	  
    	                     // Unlike the other branches, the bracelet manager hears of a device
    	                     // only on its first sighting since the address left scannedDevices.
    	                     if (!ArchonBLE.this.scannedDevices.contains(address)) {
    	                        ArchonBLE.this.scannedDevices.add(address);
    	                        
    	                        ArchonDevice archonDevice = ArchonBLE.this.getArchonDeviceFromILBLEDevice(oo);
    	                        
    	                        // Fills in a stored record's empty name from the advertisement and
    	                        // saves it.
    	                        if (archonDevice != null && (archonDevice.name == null || archonDevice.name.isEmpty())){
    	                        	archonDevice.name = oo.getName();
    	                        	archonDevice.save();
    	                        }
    	                        
    	                        BraceletBLEManager bleManager = ArchonBLE.this.getBLEManagerFromILBLEDevice(oo);
    	                        if (bleManager != null) {
    	                        	bleManager.didDiscoverDevice(oo);
    	                        }
    	                     }
    	                  } else if (ArchonBLE.this.shouldScan.containsKey("bike_ble_manager") && serviceUuids.contains(UUID.fromString("00001816-0000-1000-8000-00805f9b34fb"))) {
    	                     // Bike and rope managers are told on every sighting; the address set
    	                     // only keeps duplicates out.
    	                     if (!ArchonBLE.this.scannedDevices.contains(address)) {
    	                        ArchonBLE.this.scannedDevices.add(address);
    	                     }
    	                     BikingBLEManager.getInstance().didDiscoverDevice(oo);
    	                  } else if (ArchonBLE.this.shouldScan.containsKey("jr01_ble_manager") && serviceUuids.contains(UUID.fromString("00005301-0000-0041-4C50-574953450000"))) {
    	                     if (!ArchonBLE.this.scannedDevices.contains(address)) {
    	                        ArchonBLE.this.scannedDevices.add(address);
    	                     }
    	                     JR01BLEManager.getInstance().didDiscoverDevice(oo);
    	                  } else if (ArchonBLE.this.shouldScan.containsKey("jr02_ble_manager") && serviceUuids.contains(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")) && name.startsWith("J2023")) {
    	                     if (!ArchonBLE.this.scannedDevices.contains(address)) {
    	                        ArchonBLE.this.scannedDevices.add(address);
    	                     }
    	                     JR02BLEManager.getInstance().didDiscoverDevice(oo);
    	                  }
    	               }
    	               
    	               // Posted on the event bus from Util, not on this class's own eventBus
    	               // field, for each sighting with a recognised name that was not a queued
    	               // address.
    	               Util.getEventBus().post(new BLERequestResultEvents.DeviceScanResultEvent());
    	               
    	         } else if (msg.what == 12) {
    	            	// Removes an address that is reported out of range, so the bracelet branch
    	            	// above will report it again when it is next sighted.
    	            	ILBLEDevice oo = (ILBLEDevice)msg.obj;
    	            	String.format("handleMessage: out of range: %s %s ", oo.getAddress(), oo.getName());
    	            	if (ArchonBLE.this.scannedDevices.contains(oo.getAddress())) {
    	            		ArchonBLE.this.scannedDevices.remove(oo.getAddress());
    	            	}
    	         } else if (msg.what == 21) {
    	            	// Connected branch: clears the pending state, stores the device in its
    	            	// slot, enables notifications, then tells the type's manager.
    	            	ILBLEDevice oo = (ILBLEDevice)msg.obj;
    	            	ArchonDevice archonDevice = ArchonBLE.this.getArchonDeviceFromILBLEDevice(oo);
    	            	String.format("handleMessage: connected: %s %s ", oo.getAddress(), oo.getName());
    	            	if (ArchonBLE.this.toBeConnectedDevices.contains(oo.getAddress())) {
    	            		ArchonBLE.this.toBeConnectedDevices.remove(oo.getAddress());
    	            	}
    	            	ArchonBLE.this.toBeConnectedDevice = null;
    	            	// Default pair for bracelet types; types 3, 4, 10 and 9 replace it below.
    	            	// Type 10 and type 9 use the same fff0/fff7 pair but go to different slots
    	            	// (rope versus general).
    	            	String serviceId = "00006006-0000-1000-8000-00805f9b34fb";
    	            	String charId = "00008002-0000-1000-8000-00805f9b34fb";
    	            	if (archonDevice.deviceType == 3) {
    	            		ArchonBLE.this.connectedBikeDevice = oo;
    	            		serviceId = "00001816-0000-1000-8000-00805f9b34fb";
    	            		charId = "00002a5b-0000-1000-8000-00805f9b34fb";
    	            	} else if (archonDevice.deviceType == 4) {
    	            		ArchonBLE.this.connectedRopeDevice = oo;
    	            		serviceId = "00005301-0000-0041-4C50-574953450000";
    	            		charId = "00005303-0000-0041-4C50-574953450000";
    	            	} else if (archonDevice.deviceType == 10) {
    	            		ArchonBLE.this.connectedRopeDevice = oo;
    	            		serviceId = "0000fff0-0000-1000-8000-00805f9b34fb";
    	            		charId = "0000fff7-0000-1000-8000-00805f9b34fb";
    	            	} else if (archonDevice.deviceType == 9) {
    	            		ArchonBLE.this.connectedDevice = oo;
    	            		serviceId = "0000fff0-0000-1000-8000-00805f9b34fb";
    	            		charId = "0000fff7-0000-1000-8000-00805f9b34fb";
    	            	} else {
    	            		ArchonBLE.this.connectedDevice = oo;
    	            	}
    	            	// The notification request goes out before the manager hears of the
    	            	// connection; its completion comes back as a separate message handled
    	            	// further down.
    	            	ArchonBLE.this.manager.requestSetNotificationState(oo.getAddress(), serviceId, charId, NotificationState.NOTIFICATION_ENABLED);
    	            	(new StringBuilder()).append("device connected: ").append(oo.getAddress()).append(" name: ").append(oo.getName());
    	            	// Type 10 goes to JR02 and type 4 to JR01, though both sit in the rope
    	            	// slot; every other type goes to its record's bracelet manager.
    	            	if (archonDevice.deviceType == 3) {
    	            		BikingBLEManager.getInstance().didConnectDevice(oo);
    	            	} else if (archonDevice.deviceType == 4) {
    	            		JR01BLEManager.getInstance().didConnectDevice(oo);
    	            	} else if (archonDevice.deviceType == 10) {
    	            		JR02BLEManager.getInstance().didConnectDevice(oo);
    	            	} else {
    	            		BraceletBLEManager bleManager = ArchonBLE.this.getBLEManagerFromILBLEDevice(oo);
    	            		if (bleManager != null) {
    	            			bleManager.didConnectDevice(oo);
    	            		}
    	            	}
    	         } else if (msg.what == 22) {
    	            	ILBLEDevice oo = (ILBLEDevice)msg.obj;
    	            	String.format("handleMessage: disconnected: %s %s ", oo.getAddress(), oo.getName());
    	            	// Each slot is compared by address, so a disconnect only clears the slot
    	            	// the device sits in.
    	            	if (ArchonBLE.this.connectedDevice != null && ArchonBLE.this.connectedDevice.getAddress().equals(oo.getAddress())) {
    	            		ArchonBLE.this.connectedDevice = null;
    	            	}
    	            	if (ArchonBLE.this.connectedRopeDevice != null && ArchonBLE.this.connectedRopeDevice.getAddress().equals(oo.getAddress())) {
    	            		ArchonBLE.this.connectedRopeDevice = null;
    	            	}
    	            	if (ArchonBLE.this.connectedBikeDevice != null && ArchonBLE.this.connectedBikeDevice.getAddress().equals(oo.getAddress())) {
    	            		ArchonBLE.this.connectedBikeDevice = null;
    	            	}
    	            	ArchonDevice archonDevice = ArchonBLE.this.getArchonDeviceFromILBLEDevice(oo);
    	            	if (archonDevice.deviceType == 3) {
    	            		BikingBLEManager.getInstance().didDisconnectDevice(oo);
    	            	} else if (archonDevice.deviceType == 4) {
    	            		JR01BLEManager.getInstance().didDisconnectDevice(oo);
    	            	} else if (archonDevice.deviceType == 10) {
    	            		JR02BLEManager.getInstance().didDisconnectDevice(oo);
    	            	} else {
    	            		BraceletBLEManager bleManager = ArchonBLE.this.getBLEManagerFromILBLEDevice(oo);
    	            		if (bleManager != null) {
    	            			bleManager.didDisconnectDevice(oo);
    	            		}
    	            	}
    	         } else if (msg.what == 34) {
    	            	// This and the next three branches carry a characteristic, so the device
    	            	// is looked up by the characteristic's address in the manager's list.
    	            	ILBLECharacteristic oo = (ILBLECharacteristic)msg.obj;
    	            	ILBLEDevice device = ArchonBLE.this.getILBLEDeviceFromMacAddress(oo.deviceAddress);
    	            	String.format("handleMessage: notif state completed: %s %s ", device.getAddress(), device.getName());
    	            	ArchonDevice archonDevice = ArchonBLE.this.getArchonDeviceFromILBLEDevice(device);
    	            	// Only bracelet types get the ready signal; bike and rope managers are
    	            	// only told of connection in the connected branch.
    	            	if (archonDevice.deviceType != 3 && archonDevice.deviceType != 4 && archonDevice.deviceType != 10) {
    	            		BraceletBLEManager bleManager = ArchonBLE.this.getBLEManagerFromILBLEDevice(device);
    	            		if (bleManager != null) {
    	            			bleManager.didDeviceReadWriteReady(device, oo);
    	            		}
    	            	}
    	         } else if (msg.what == 31) {
    	            	ILBLECharacteristic oo = (ILBLECharacteristic)msg.obj;
    	            	ILBLEDevice device = ArchonBLE.this.getILBLEDeviceFromMacAddress(oo.deviceAddress);
    	            	String.format("handleMessage: write completed: %s %s ", device.getAddress(), device.getName());
    	            	ArchonDevice archonDevice = ArchonBLE.this.getArchonDeviceFromILBLEDevice(device);
    	            	// Write completions are not forwarded for bike or rope types.
    	            	if (archonDevice.deviceType != 3 && archonDevice.deviceType != 4 && archonDevice.deviceType != 10) {
    	            		BraceletBLEManager bleManager = ArchonBLE.this.getBLEManagerFromILBLEDevice(device);
    	            		if (bleManager != null) {
    	            			bleManager.didWriteValueForCharacteristic(device, oo);
    	            		}
    	            	}
    	         } else if (msg.what == 32) {
    	            	ILBLECharacteristic oo = (ILBLECharacteristic)msg.obj;
    	            	ILBLEDevice device = ArchonBLE.this.getILBLEDeviceFromMacAddress(oo.deviceAddress);
    	            	String.format("handleMessage: read completed: %s %s ", device.getAddress(), device.getName());
    	            	ArchonDevice archonDevice = ArchonBLE.this.getArchonDeviceFromILBLEDevice(device);
    	            	// Read results go to the bike manager for type 3, are dropped for rope
    	            	// types 4 and 10, and go to the bracelet manager otherwise.
    	            	if (archonDevice.deviceType == 3) {
    	            		BikingBLEManager.getInstance().didReadValueForCharacteristic(device, oo);
    	            	} else if (archonDevice.deviceType != 4 && archonDevice.deviceType != 10) {
    	            		BraceletBLEManager bleManager = ArchonBLE.this.getBLEManagerFromILBLEDevice(device);
    	            		if (bleManager != null) {
    	            			bleManager.didReadValueForCharacteristic(device, oo);
    	            		}
    	            	}
    	         } else if (msg.what == 33) {
    	            	ILBLECharacteristic oo = (ILBLECharacteristic)msg.obj;
    	            	ILBLEDevice device = ArchonBLE.this.getILBLEDeviceFromMacAddress(oo.deviceAddress);
    	            	String.format("handleMessage: char changed: %s %s ", device.getAddress(), device.getName());
    	            	ArchonDevice archonDevice = ArchonBLE.this.getArchonDeviceFromILBLEDevice(device);
    	            	// Value changes are the one characteristic event every type's manager
    	            	// receives.
    	            	if (archonDevice.deviceType == 3) {
    	            		BikingBLEManager.getInstance().didValueOfCharacteristicChanged(device, oo);
    	            	} else if (archonDevice.deviceType == 4) {
    	            		JR01BLEManager.getInstance().didValueOfCharacteristicChanged(device, oo);
    	            	} else if (archonDevice.deviceType == 10) {
    	            		JR02BLEManager.getInstance().didValueOfCharacteristicChanged(device, oo);
    	            	} else {
    	            		BraceletBLEManager bleManager = ArchonBLE.this.getBLEManagerFromILBLEDevice(device);
    	            		if (bleManager != null) {
    	            			bleManager.didValueOfCharacteristicChanged(device, oo);
    	            		}
    	            	}
    	         }  else if (msg.what == 102 || msg.what == 103 || msg.what == 105 || msg.what == 112 || msg.what == 113 || msg.what == 122 || msg.what == 123 || msg.what == 121) { //Error messages after connection
    	            // These codes carry a characteristic; the error goes to the device record's
    	            // bracelet manager whatever the device type.
    	            Object ob = msg.obj;
    	            ILBLEDevice device = ArchonBLE.this.getILBLEDeviceFromMacAddress(((ILBLECharacteristic) ob).deviceAddress);
    	            String.format("handleMessage: error after connection: %s %s %s", device.getAddress(), device.getName(),
    	                  ILBLEMessages.getMessageDescription(msg.what));
    	            BraceletBLEManager bleManager = ArchonBLE.this.getBLEManagerFromILBLEDevice(device);
    	            if (bleManager != null) {
    	               bleManager.didErrorOccured(device, msg.what);
    	            }
    	         } else if (msg.what == 101 || msg.what == 111) { 
    	        	 	// Connection failures carry the device itself; any exception here is
    	        	 	// printed so it does not leave the callback.
    	        	 	try{
	    	        	 	//Unable to connect
	    	        		ILBLEDevice ob = (ILBLEDevice) msg.obj;
	    	        		String.format("handleMessage: connection error: %s %s", ob.getAddress(), ob.getName());
	    	        	   	// didBLECommunicationFail cancels the pending connection first; the
	    	        	   	// type's manager is told only when it returns true.
	    	        	   	if (ArchonBLE.this.didBLECommunicationFail()) {
	    	        	   		ArchonDevice archonDevice = ArchonBLE.this.getArchonDeviceFromILBLEDevice(ob);
	    	        	   		if (archonDevice.deviceType == 3) {
	    	        	   			BikingBLEManager.getInstance().failedToConnectDevice(ob);
	    	        	   		} else if (archonDevice.deviceType == 4 || archonDevice.deviceType == 10) {
	    	        	   			// Both rope types report through whichever rope manager
	    	        	   			// getActiveInstance returns.
	    	        	   			RopeBLEManager.getActiveInstance().failedToConnectDevice(ob);
	    	        	   		} else {
	    	        	   			BraceletBLEManager bleManager = ArchonBLE.this.getBLEManagerFromILBLEDevice(ob);
	    	        	   			if (bleManager != null) {
	    	        	   				bleManager.didErrorOccured(ob,  msg.what);
	    	        	   			}
	    	        	   		}
	    	        	   	}
    	        	 	}catch (Exception e){
    	        	 		e.printStackTrace();
    	        	 	}
    	         }else if (msg.what == 901 || msg.what == 125 || msg.what == -2) { //Error messages Before connection
    	            // No device arrives with these codes, so nothing is reported when
    	            // toBeConnectedDevice is null.
    	            String.format("handleMessage: error before connection: %s", ILBLEMessages.getMessageDescription(msg.what));
    	            if (ArchonBLE.this.toBeConnectedDevice != null) {
    	               BraceletBLEManager bleManager = ArchonBLE.this.getBLEManagerFromILBLEDevice(ArchonBLE.this.toBeConnectedDevice);
    	               if (bleManager != null) {
    	                  bleManager.didErrorOccured(ArchonBLE.this.toBeConnectedDevice, msg.what);
    	               }
    	            }
    	            (new StringBuilder()).append("error occured before connection : ").append(ILBLEMessages.getMessageDescription(msg.what));
    	         }

    	    
    	         // Returning false lets the Handler also run its own handleMessage, which the
    	         // plain Handler built in the constructor leaves empty.
    	         return false;
      }
   };
   private EventBus eventBus;
   /**
    * Addresses sighted during the current scan; stopScan clears it once the last manager stops
    * scanning.
    */
   public ArrayList<String> scannedDevices;
   private Date lastScanReportedTime;
   private Handler callbackHandler;
   /**
    * Priority 10 is Android's background thread priority; all callback work runs on this thread.
    */
   HandlerThread handlerThread = new HandlerThread("ble_handler_thread", 10);

	/**
	 * The thread must be started before getLooper is called, or the Handler cannot be built on it.
	 */
	private ArchonBLE() {
		this.eventBus = new EventBus();
		this.scannedDevices = new ArrayList();
		this.lastScanReportedTime = new Date();

		this.handlerThread.start();
		this.callbackHandler = new Handler(this.handlerThread.getLooper(), this.callback);
	}

	/**
	 * Returns null when the name maps to no type; otherwise it returns the stored record for the
	 * address, or creates and saves a new one with a null serial on first sight.
	 */
	private ArchonDevice getArchonDeviceFromILBLEDevice(
			@NonNull ILBLEDevice oo) {
    	int deviceType = getDeviceTypeFromName(oo.getName());
    	if (deviceType == -1) {
    		return null;
    	}
    	
    	String serialNumber = null;
    	String name = oo.getName();
    	String macAddress = oo.getAddress();
    	ArchonDevice archonDevice = ArchonDevice.getArchonDeviceByMacAddress(macAddress);
		if (archonDevice == null) {
			archonDevice = new ArchonDevice(serialNumber, name, deviceType, macAddress);
			archonDevice.save();
		
			(new StringBuilder()).append("getArchonDeviceFromILBLEDevice - create new archon device - ").append("name : ").append(name).append(", deviceType : ").append(deviceType).append(", address : ").append(macAddress);
		}
		// The signal strength is copied onto the returned object on each call, after the save
		// above.
		archonDevice.rssi = oo.rssi;
		return archonDevice;
	}

	/**
	 * Null when the name is unrecognised; otherwise whatever bracelet manager the stored record
	 * returns.
	 */
	private BraceletBLEManager getBLEManagerFromILBLEDevice(
			@NonNull ILBLEDevice oo) {
		ArchonDevice archonDevice = this.getArchonDeviceFromILBLEDevice(oo);
		if (archonDevice != null) {
			return archonDevice.bleManager();
		}
		return null;
	}

	/**
	 * The second check, done inside the class lock, stops two concurrent first calls from each
	 * building an instance.
	 */
	public static ArchonBLE getInstance() {
		if (instance == null) {
			synchronized (ArchonBLE.class) {
				if (instance == null) {
					instance = new ArchonBLE();
				}
			}
		}

		return instance;
	}

	/**
	 * The handler passed here is the one the service posts every message to, so nothing reaches
	 * the callback before this call.
	 */
	public void bindILBLEManager(@NonNull ILBLEManagerService managerImpl) {
		this.manager = managerImpl;
		this.manager.registerClient(REGISTRATION_KEY, this.callbackHandler);
		// These are static settings on the service: 1000 ms delay after an operation, 20000 ms
		// scans and 5000 ms pauses; getDeviceList uses the scan period as its freshness window.
		ILBLEManagerService.delayScanAfterOperation = 1000L;
		ILBLEManagerService.setScanPeriod(20000L);
		ILBLEManagerService.setScanPausePeriod(5000L);
	}

	/**
	 * Stops any scan and unregisters before dropping the reference; shouldScan is left as it is.
	 */
	public void unbindILBLEManager(@NonNull Context context, @NonNull ServiceConnection serviceConnection) {
		if (this.manager != null) {
			this.manager.requestStopScan();
			this.manager.unregisterClient(REGISTRATION_KEY);
			this.manager = null;
		}

	}

	/**
	 * Counts requests per manager id. For example, bike then wristband: the first call finds the
	 * map empty and requests a scan, giving {bike:1}; the second only adds {wristband:1}. A null
	 * id or unbound manager only logs.
	 */
	private void startScan(String managerId, boolean repeatedCallback) {
		(new StringBuilder()).append("startScan: ").append(managerId).append(", ").append(repeatedCallback);
		if (this.manager != null && managerId != null) {
			// The repeatedCallback flag matters only on the call that starts the scan; later calls
			// only bump counts.
			if (this.shouldScan.size() == 0) {
				this.manager.requestStartScan(repeatedCallback);
			}

			Integer value = 0;
			if (this.shouldScan.containsKey(managerId)) {
				value = this.shouldScan.get(managerId);
			}

			this.shouldScan.put(managerId, value.intValue() + 1);
		} else {
			Log.e("ArchonBLE", "startScan: manager/managerId is null");
		}

	}

	/**
	 * Starts or joins a scan without the repeated-callback option.
	 */
	public void startScan(String managerId) {
		this.startScan(managerId, false);
	}

	/**
	 * Same as startScan, but asks for repeated callbacks if this call is the one that starts the
	 * scan.
	 */
	public void startScanForRepeatedCallback(String managerId) {
		this.startScan(managerId, true);
	}

	/**
	 * Removes the whole entry for the id, whatever its count, so two startScan calls are undone by
	 * a single stopScan.
	 */
	public void stopScan(String managerId) {
		(new StringBuilder()).append("stopScan: ").append(managerId);
		if (this.manager != null) {
			if (this.shouldScan.containsKey(managerId)) {
				this.shouldScan.remove(managerId);
			}

			// With {bike:1, wristband:1}, stopping bike leaves wristband, so the scan continues;
			// only when the map is empty is the scan stopped and the sighting list cleared.
			if (this.shouldScan.size() <= 0) {
				this.manager.requestStopScan();
				this.scannedDevices.clear();
			}
		} else {
			Log.e("ArchonBLE", "stopScan: manager is null");
		}

	}

	/**
	 * Linear search of the manager's device list with an exact, case-sensitive address match;
	 * returns null when unbound or not found.
	 */
	public ILBLEDevice getILBLEDeviceFromMacAddress(@NonNull String macAddress) {
		if (this.manager != null) {
			Iterator iterator = this.manager.getAllDevices().iterator();

			while(iterator.hasNext()) {
				ILBLEDevice device = (ILBLEDevice)iterator.next();
				if (device.getAddress().equals(macAddress)) {
					return device;
				}
			}

			(new StringBuilder()).append("getILBLEDeviceFromMacAddress not found: ").append(macAddress);
		}

		return null;
	}

	/**
	 * The address leaves the queue even when no manager is bound; a disconnect is only requested
	 * for a connected or connecting device.
	 */
	public void cancelDeviceConnection(@NonNull String macAddress) {
		this.toBeConnectedDevices.remove(macAddress);
		if (this.manager != null) {
			ILBLEDevice device = this.getILBLEDeviceFromMacAddress(macAddress);
			if (device != null && (device.getDeviceState() == DeviceState.CONNECTED || device.getDeviceState() == DeviceState.CONNECTING)) {
				(new StringBuilder()).append("disconnect device : ").append(macAddress);
				this.manager.requestDisconnectDevice(macAddress);
			}
		}

	}

	/**
	 * Needs a stored record for the address, which gives the device type and so the manager id to
	 * scan for.
	 */
	public void connectDevice(@NonNull String macAddress) {
		if (this.manager != null) {
			(new StringBuilder()).append("connect device : ").append(macAddress);
			ArchonDevice archonDevice = ArchonDevice.getArchonDeviceByMacAddress(macAddress);
			if (archonDevice == null) {
				Log.e("ArchonBLE", "connectDevice: archonDevice is null");
			} else {
				ILBLEDevice toBeConnectedDevice = this.getILBLEDeviceFromMacAddress(macAddress);
				this.toBeConnectedDevice = toBeConnectedDevice;
				if (toBeConnectedDevice != null) {
					DeviceState deviceState = toBeConnectedDevice.getDeviceState();
					// The service does not know the device's state yet, so the address is queued
					// and a scan started; the scan branch in the callback connects it when it is
					// sighted.
					if (deviceState == DeviceState.UNKNOWN) {
						if (!this.toBeConnectedDevices.contains(macAddress)) {
							this.toBeConnectedDevices.add(macAddress);
						}

						this.startScan(this.getManagerIdByDeviceType(archonDevice.deviceType));
					} else if (deviceState != DeviceState.DISCOVERED && deviceState != DeviceState.DISCONNECTING) {
						(new StringBuilder()).append("skip connect device: state: ").append(deviceState);
					} else {
						(new StringBuilder()).append("request connect device: ").append(macAddress);
						// Only discovered or disconnecting devices get a connect request; any
						// other known state is skipped.
						this.manager.requestConnectDevice(macAddress);
					}
				} else {
					// A device missing from the manager's list only triggers a scan; its address
					// is not queued, so a sighting alone does not connect it.
					this.startScan(this.getManagerIdByDeviceType(archonDevice.deviceType));
				}
			}
		}

	}

	/**
	 * Cancels the pending connection, counts the failure, and returns true when the count has
	 * reached one or there is no pending address; otherwise it calls connectDevice again and
	 * returns false.
	 */
	public boolean didBLECommunicationFail() {
		if (this.toBeConnectedDevice != null && this.toBeConnectedDevice.getAddress() != null) {
			getInstance().cancelDeviceConnection(this.toBeConnectedDevice.getAddress());
		}

		++this.disconnectionCount;
		if (this.disconnectionCount >= 1 || this.toBeConnectedDevice == null || this.toBeConnectedDevice.getAddress() == null) {
			return true;
		} else {
			this.connectDevice(this.toBeConnectedDevice.getAddress());
			return false;
		}
	}

	/**
	 * Types 0, 2, 6, 7 and 8; type 9 (names containing AA01) is not in this list.
	 */
	public List<ArchonDevice> getBraceletDeviceList() {
		ArrayList<Integer> deviceTypeList = new ArrayList();
		deviceTypeList.add(0);
		deviceTypeList.add(2);
		deviceTypeList.add(6);
		deviceTypeList.add(7);
		deviceTypeList.add(8);
		return this.getDeviceList(deviceTypeList);
	}

	/**
	 * Requires a bound manager. The list returned by getAllDevices is sorted in place, oldest
	 * first sighting first.
	 */
	public List<ArchonDevice> getDeviceList(ArrayList<Integer> deviceTypeList) {
		ArrayList<ArchonDevice> archonDeviceList = new ArrayList();
		List<ILBLEDevice> allDevice = this.manager.getAllDevices();
		DeviceScannedTimeComparator comparator = new DeviceScannedTimeComparator();
		Collections.sort(allDevice, comparator);
		Date now = new Date();
		Iterator iterator = allDevice.iterator();

		while(iterator.hasNext()) {
			ILBLEDevice ilbleDevice = (ILBLEDevice)iterator.next();
			// For example, with the 20000 ms period, a device last scanned 5 s ago is kept and one
			// scanned 25 s ago is skipped.
			long scanDuration = now.getTime() - ilbleDevice.scanTime.getTime();
			if (scanDuration <= ILBLEManagerService.getScanPeriod()) {
				int deviceType = this.getDeviceTypeFromName(ilbleDevice.getName());
				// Called for every fresh device before the type filter, so any recognised name
				// gets a record saved even when its type is not wanted.
				ArchonDevice archonDevice = this.getArchonDeviceFromILBLEDevice(ilbleDevice);
				if (deviceTypeList.contains(deviceType)) {
					archonDeviceList.add(archonDevice);
				}
			} else {
				// A stale device gets its first-sighting time reset, so when it comes back it
				// sorts as newly seen.
				ilbleDevice.firstScannedTime = now;
			}
		}

		return archonDeviceList;
	}

	/**
	 * Reports false while unbound even if the adapter itself is on.
	 */
	public boolean isBluetoothEnabled() {
		if (this.manager != null) {
			return ILBLEManagerService.isBluetoothEnabled();
		} else {
			Log.e("ArchonBLE", "isBluetoothEnabled: manager is null");
			return false;
		}
	}

	/**
	 * Reads from the bike slot only; it does nothing while no bike is connected.
	 */
	public void readBikingBattery() {
		this.readData(this.connectedBikeDevice, "0000180F-0000-1000-8000-00805f9b34fb", "00002A19-0000-1000-8000-00805f9b34fb");
	}

	/**
	 * Silently does nothing with no manager or a null device; the value arrives later through the
	 * read-completed branch of the callback.
	 */
	public void readData(ILBLEDevice device, @NonNull String serviceUuid, @NonNull String charUuid) {
		if (this.manager != null && device != null) {
			(new StringBuilder()).append("device<").append(device.getAddress()).append("> read data at char<").append(charUuid).append(">");
			this.manager.requestReadCharacteristic(device.getAddress(), serviceUuid, charUuid);
		}

	}

	/**
	 * Reads from the general slot under SERVICE_UUID.
	 */
	public void readData(@NonNull String charUuid) {
		this.readData(this.connectedDevice, SERVICE_UUID, charUuid);
	}

	public void readData() {
		this.readData(this.connectedDevice, SERVICE_UUID, READ_WRITE_CHAR_UUID);
	}

	/**
	 * Every sendData variant writes to the general slot only; the result arrives later as a
	 * write-completed message.
	 */
	public void sendData(@NonNull byte[] data, @NonNull String serviceUuid, @NonNull String charUuid) {
		if (this.manager != null && this.connectedDevice != null) {
			Log.w("ArchonBLE", String.format("sendData: device:%s char:%s value:%s", this.connectedDevice.getAddress(), charUuid, Util.bytesToHex(data)));
			this.manager.requestWriteCharacteristic(this.connectedDevice.getAddress(), serviceUuid, charUuid, data);
		}

	}

	/**
	 * Uses the fff0 service that type 9 devices are given notifications on when they connect.
	 */
	public void sendAA01Data(@NonNull byte[] data, @NonNull String charUuid) {
		this.sendData(data, "0000fff0-0000-1000-8000-00805f9b34fb", charUuid);
	}

	public void sendData(@NonNull byte[] data, @NonNull String charUuid) {
		this.sendData(data, SERVICE_UUID, charUuid);
	}

	/**
	 * Writes to the rope slot, which holds either rope type.
	 */
	public void sendRopeData(@NonNull byte[] data, @NonNull String serviceUuid, @NonNull String charUuid) {
		if (this.manager != null && this.connectedRopeDevice != null) {
			String.format("sendRopeData: device:%s char:%s value:%s", this.connectedRopeDevice.getAddress(), charUuid, Util.bytesToHex(data));
			this.manager.requestWriteCharacteristic(this.connectedRopeDevice.getAddress(), serviceUuid, charUuid, data);
		}

	}

	/**
	 * Returns true once the request is sent, not when it completes, and false while unbound, with
	 * no general device, or for any type other than 6, 7 and 8.
	 */
	public boolean setHeartRateNotification(boolean enabled) {
		if (this.connectedDevice != null && this.manager != null) {
			ArchonDevice archonDevice = this.getArchonDeviceFromILBLEDevice(this.connectedDevice);
			if (archonDevice.deviceType != 6 && archonDevice.deviceType != 7 && archonDevice.deviceType != 8) {
				return false;
			} else {
				this.manager.requestSetNotificationState(this.connectedDevice.getAddress(), "0000180D-0000-1000-8000-00805f9b34fb", "00002A37-0000-1000-8000-00805f9b34fb", enabled ? NotificationState.NOTIFICATION_ENABLED : NotificationState.DISABLED);
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * The order of the checks decides the result: a name containing both AT01 and BM01 gives 2,
	 * since AT01 is tested first.
	 */
	public int getDeviceTypeFromName(String deviceName) {
		if (deviceName != null) {
			if (deviceName.contains("AT01")) {
				return 2;
			}

			if (deviceName.contains("AM01")) {
				return 6;
			}

			if (deviceName.contains("AM03")) {
				return 7;
			}

			if (deviceName.contains("AM04")) {
				return 8;
			}

			if (deviceName.contains("AA01")) {
				return 9;
			}

			if (deviceName.contains("L28")) {
				return 0;
			}

			// Bike names give 3: a name containing "Bike Combo Sensor" or BM01, or beginning with
			// BK8, such as "BK8-12".
			if (!deviceName.contains("Bike Combo Sensor") && !deviceName.contains("BM01") && !deviceName.startsWith("BK8")) {
				if (!deviceName.contains("BT-007") && !deviceName.contains("JR01")) {
					if (deviceName.startsWith("J2023")) {
						return 10;
					}

					// Names such as "DfuTarg", "38S1" or "MyDFU" give 5, since the last test
					// ignores case; any other name gives -1.
					if (!deviceName.contains("DfuTarg") && !deviceName.startsWith("L38OTA") && !deviceName.startsWith("38S") && !deviceName.startsWith("38I")) {

						if (!deviceName.toLowerCase().contains("dfu")) {
							return -1;
						}
					}

					return 5;
				}

				return 4;
			}

			return 3;
		}

		return -1;
	}

	/**
	 * Any other type, including -1, falls back to the wristband id.
	 */
	private String getManagerIdByDeviceType(int deviceType) {
		if (deviceType == 3) {
			return "bike_ble_manager";
		} else if (deviceType == 4) {
			return "jr01_ble_manager";
		} else {
			return deviceType == 10 ? "jr02_ble_manager" : "wristband_ble_manager";
		}
	}

	public interface ImmediateHeartrateListener {
		void didReceiveHeartrate(int heartrate, Date date);

		void didBraceletEndRecord(boolean ended);

		void didTimedOutHeartrate();
	}

	/**
	 * Orders devices by first sighting time, earliest first.
	 */
	public class DeviceScannedTimeComparator implements Comparator<ILBLEDevice> {
		public DeviceScannedTimeComparator() {
		}

		public int compare(ILBLEDevice i1, ILBLEDevice i2) {
			return i1.firstScannedTime.compareTo(i2.firstScannedTime);
		}
	}
}
