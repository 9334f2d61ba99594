package hk.teldato.ble;

import android.os.Handler;

import java.util.List;
import java.util.UUID;

/**
 * A registered client: its token, the handler that receives the messages, and its scan filters
 * (null means no filter of that kind).
 */
class ILBLEServiceConnection {
    String id;
    Handler handler;
    List<String> nameList;
    List<UUID> uuidList;
}
