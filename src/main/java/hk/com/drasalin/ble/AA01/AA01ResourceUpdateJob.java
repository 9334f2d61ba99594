/*
 * Uploads a resource file to the device over BLE as a chain of tasks that grows as responses
 * arrive. setDataByte must be called before start, because the first tasks and every later packet
 * read fileBytes and md5Bytes. start queues a date-time read and a resource check. Each call of
 * taskCompletedWithResult then acts on the finished task's identifier and response map: it may
 * save the active device's upgrade flag, split the file into 4096-byte blocks, or append
 * CRC-check, piece-upload, end-of-block and end-of-upgrade packets. Only the task at
 * currentProcessingTaskIndex moves the chain on, and tasks are pushed one at a time. When a step
 * appends nothing, the list runs out and a successful ResourceUpdateResultEvent is posted.
 */
package hk.com.drasalin.ble.AA01;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AA01ResourceUpdateJob extends ArchonBLEJob {
    private static final String TAG = "AA01ResourceUpdateJob";
    /**
     * The whole file; it supplies the blocks, and its length and CRC16 also go into the
     * end-of-upgrade packet.
     */
    private byte[] fileBytes;
    private byte[] md5Bytes;
    /**
     * Maps each block index to that block's bytes. It is filled by prepareUpgradeData and stays
     * empty until the device answers the resource check with status 1.
     */
    private Map<Integer, byte[]> binFileDataMap = new HashMap<>();
    /**
     * Upper limit of one upload packet in bytes. It is taken from a response that carries the
     * packet-length key, and falls back to 200 when that key is absent.
     */
    private int maxLength = 200;
    /**
     * Index of the next block to CRC-check; progress is computed from it.
     */
    private int resourceUpdateIndex = 0;
    /**
     * The block most recently queued for writing. Its starting value of -1 means no block was
     * written, and in that case no end-of-upgrade packet is queued.
     */
    private int currentBlockIndex = -1;

    public AA01ResourceUpdateJob(@NonNull AA01BLEManager manager) {
        this.manager = manager;
    }

    public void setDataByte(byte[] fileBytes, byte[] md5Bytes) {
        this.fileBytes = fileBytes;
        this.md5Bytes = md5Bytes;
    }

    /**
     * For example, 3 blocks done out of 10 gives 30. Before the file is split the map is empty, so
     * 0 * 100.0 / 0 is NaN, which casts to 0.
     */
    private int getCurrentProgress() {
        return (int)(resourceUpdateIndex * 100.0 / binFileDataMap.size());
    }

    /**
     * Replaces the task list with a date-time read followed by the resource check. Each task
     * points back to this job so that its completion is routed here.
     */
    private void initializeTasks() {
        tasks = new ArrayList<>();

        ArchonBLETask task = AA01BLETaskList.getInstance().taskForGettingDateTime();
        task.job = this;
        tasks.add(task);

        task = AA01BLETaskList.getInstance().taskForResourceCheck(fileBytes, md5Bytes);
        task.job = this;
        tasks.add(task);
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {
        Log.d(TAG, task.toString() + " taskProgressUpdate: " + progress);
    }

    /**
     * Handles one finished task by deciding, from its identifier and response, which packets to
     * append. It then either pushes the next task or ends the job.
     */
    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception exception) {

        Log.d(TAG, "taskCompletedWithResult <" + Util.bytesToHex(task.data) + ">" + " currentProcessingTaskIndex: " + currentProcessingTaskIndex+ " task name: " + task.getClass().getSimpleName() + " task size " +tasks.size());

        // Only the task at the current position advances the job. Late or repeated completions
        // fall to the else branch and are only logged.
        if (tasks.get(currentProcessingTaskIndex).equals(task)) {

                Log.d(TAG, "taskCompletedWithResult handled by AA01ResourceUpdateJob <" + Util.bytesToHex(task.data) + ">" + " identifierInt: " + task.getIdentifierInt());

            // A failed task ends the job with status 2 and posts the exception in the event. The
            // index is not advanced.
            if (exception != null) {
                Log.e(TAG, "exception : " + exception);
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new ResourceUpdateResultEvent(false, exception));
            } else {
                // The index moves past the finished task before the switch, so any task appended
                // below becomes the next one pushed.
                currentProcessingTaskIndex ++;
                byte identifier = tasks.get(currentProcessingTaskIndex - 1).getIdentifier();
                switch (identifier) {
                    // resource request
                    case -112:
                        // How each resource-check response is handled. commandType 1 with status 0
                        // saves flag 1 and queues nothing, so the job ends in success. Status 1
                        // saves flag 2 and starts the block checks. Status 2, or commandType 16,
                        // ends the job in failure. commandType 2 saves flag 1.
                        Log.d(TAG, "DataIdentifier_ResourceRequest result: " + result);

                        if (result instanceof Map) {
                            Map map = (Map)result;
                            byte commandType = (byte) map.get(AA01BLEParser.BLE_PARSER_RESOURCE_COMMAND_TYPE);
                            byte status = (byte) map.get(AA01BLEParser.BLE_PARSER_RESOURCE_RESPONSE_STATUS);
                            Log.d(TAG, "DataIdentifier_ResourceRequest commandType: " + commandType+ " status: " + status);
                            if (commandType == 1) {
                                if (status == 0) {
                                    ArchonDevice archonDevice = DataManager.getDataManager().getActiveArchonDevice();
                                    archonDevice.resourceUpgradeFlag = 1;
                                    archonDevice.save();
                                } else if (status == 1) {
                                    ArchonDevice archonDevice = DataManager.getDataManager().getActiveArchonDevice();
                                    archonDevice.resourceUpgradeFlag = 2;
                                    archonDevice.save();

                                    // The split must come first, because startCRCCheck reads block
                                    // 0 from the map.
                                    prepareUpgradeData(fileBytes);
                                    startCRCCheck();

                                } else if (status == 2) {
                                    Log.w(TAG, "Resource doesn't match with firmware, need to update firmware first");
                                    lastStatusCode = 2;
                                    isProcessing = false;
                                    Util.getEventBus().post(new ResourceUpdateResultEvent(false));
                                    // Returning here skips the progress and push steps, so nothing
                                    // further is sent.
                                    return;
                                }
                            } else if (commandType == 2){
                                ArchonDevice archonDevice = DataManager.getDataManager().getActiveArchonDevice();
                                archonDevice.resourceUpgradeFlag = 1;
                                archonDevice.save();
                            } else if (commandType == 16) {
                                lastStatusCode = 2;
                                isProcessing = false;
                                Util.getEventBus().post(new ResourceUpdateResultEvent(false));
                                return;
                            }
                        }
                        break;
                    // resource upgrade
                    case -111:
                        // commandType 1 moves on from the last written block; commandType -2
                        // carries the device's CRC-check verdict for one block.
                        Log.d(TAG, "DataIdentifier_ResourceUpgrade result: " + result);
                        if (result instanceof Map) {
                            Map map = (Map)result;
                            byte commandType = (byte) map.get(AA01BLEParser.BLE_PARSER_RESOURCE_COMMAND_TYPE);
                            byte status = (byte) map.get(AA01BLEParser.BLE_PARSER_RESOURCE_RESPONSE_STATUS);
                            if (commandType == 1) {
                                Log.d(TAG, "Resource upgrade response " + currentBlockIndex);

                                // For example, with 3 blocks, after block 2 is written
                                // resourceUpdateIndex becomes 3, which equals the size. The
                                // end-of-upgrade packet is queued instead of another check.
                                if (currentBlockIndex >= 0) {
                                    resourceUpdateIndex = currentBlockIndex + 1;
                                    if (resourceUpdateIndex < binFileDataMap.size()) {
                                        addCRCCheckTask(resourceUpdateIndex, binFileDataMap.get(resourceUpdateIndex));
                                    } else {
                                        task = new ArchonBLETask(endResourceUpgradeData());
                                        task.job = this;
                                        tasks.add(task);
                                    }
                                }
                            } else if (commandType == -2) {
                                // The block index is read as a single unsigned byte, so its range
                                // is 0 to 255.
                                int index = (int)((byte) map.get(AA01BLEParser.BLE_PARSER_RESOURCE_UPDATED_INDEX)) & 0xFF;

                                Log.d(TAG, "CRC check for index: " + index + " status: " + status);
                                if (status == 0) {
                                    Log.d(TAG, "CRC check result: need to update for index: " + index);

                                    // Status 0 means the device's copy of this block differs. The
                                    // block's pieces and its end-of-block packet are queued, and
                                    // currentBlockIndex is set to it.
                                    addUpdateResourceTask(index, binFileDataMap.get(index));
                                } else {

                                    // The block already matches, so go on to the next check. When
                                    // it was the last block and an earlier block was written, the
                                    // end-of-upgrade packet is queued; otherwise nothing is
                                    // queued, the list runs out below and success is posted.
                                    resourceUpdateIndex = index + 1;
                                    if (resourceUpdateIndex < binFileDataMap.size()) {
                                        Log.d(TAG, "CRC check result: already updated: " + index + " check next");
                                        addCRCCheckTask(resourceUpdateIndex, binFileDataMap.get(resourceUpdateIndex));
                                    } else if (currentBlockIndex >= 0) {
                                        task = new ArchonBLETask(endResourceUpgradeData());
                                        task.job = this;
                                        tasks.add(task);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        // Other responses may carry the packet-length limit used to size upload
                        // pieces. When the key is missing, the limit falls back to 200.
                        if (result instanceof Map) {
                            Map map = (Map)result;
                            String key = AA01BLEParser.BLE_PARSER_PACKET_MAX_LENGTH;
                            maxLength = map.get(key) != null ? (Integer)map.get(key) : 200;
                        }
                        break;
                }

                // Progress is posted after every handled response; it stays 0 until the file has
                // been split.
                progress = getCurrentProgress();

                Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));

                // When no step appended a task, the list is used up and the job succeeds with
                // status 1.
                if (currentProcessingTaskIndex >= tasks.size()) {
                    lastStatusCode = 1;
                    isProcessing = false;
                    Util.getEventBus().post(new ResourceUpdateResultEvent(true));
                } else {
                    ArchonBLETask currentTask = tasks.get(currentProcessingTaskIndex);

                    Log.d(TAG, "will push task <" + Util.bytesToHex(currentTask.data) + ">"+ " identifier: " + currentTask.getIdentifier());

                    // Only one task is in flight at a time; the next one is pushed only after this
                    // one completes.
                    manager.pushTask(currentTask);
                }
            }
        } else {
            Log.d(TAG, "Finished task is not the current task, task identifier: " + task.getIdentifier() + " current task identifier: " + tasks.get(currentProcessingTaskIndex).getIdentifier());
        }
    }

    @Override
    public int start() {
        // Returns 2 while a run is active, 0 without a manager, and 1 after pushing the first
        // task. The index is reset and the list rebuilt, so a finished job can be started again.
        if (isProcessing) {
            return 2;
        }
        if (manager != null) {
            currentProcessingTaskIndex = 0;
            initializeTasks();

            if (tasks != null && tasks.size() > currentProcessingTaskIndex) {
                isProcessing = true;
                progress = 0;
                ArchonBLETask currentTask = tasks.get(currentProcessingTaskIndex);

                Log.d(TAG, "will push task <" + Util.bytesToHex(currentTask.data) + ">"+ " identifier: " + currentTask.getIdentifier());

                manager.pushTask(currentTask);
            }
            return 1;
        } else {
            return 0;
        }
    }

    private void prepareUpgradeData(byte[] fileBytes) {
        //file is separated to block
        //each block will be separated to pieces, depends on the MTU size to suit the limit of BLE packet max length

        int block = 4096;
        // Rounds up to whole blocks. For example, 10000 bytes gives 3 blocks of 4096, 4096 and
        // 1808 bytes, while 8192 bytes gives exactly 2.
        int blockCount = fileBytes.length % block == 0 ? (fileBytes.length / block) : (fileBytes.length / block + 1);

        // A fresh map is used so that no blocks from an earlier file remain.
        binFileDataMap = new HashMap<>();

        Log.d(TAG, "initByteValue: " + blockCount);

        for (int i = 0; i < blockCount; i ++) {
            byte[] bytes = null;

            int start = i * block;
            int length = start + block > fileBytes.length ? fileBytes.length - start : block;

            bytes = new byte[length];

            System.arraycopy(fileBytes, start, bytes, 0, length);

            binFileDataMap.put(i, bytes);

        }
    }

    private void startCRCCheck() {
        addCRCCheckTask(0, binFileDataMap.get(0));
    }

    /**
     * Builds a 16-byte check packet: -111, the block index as two little-endian bytes, and -2.
     * Bytes 4–5 hold the whole block's CRC16 and 6–13 hold four per-1024-byte CRCs, which are left
     * zero for a short last block. Bytes 14–15 hold the packet CRC.
     */
    private void addCRCCheckTask(int index, byte[] bytes) {
        Log.d(TAG, "addCRCCheckTask index: " + index);
        byte[] data = new byte[16];
        data[0] = -111;
        data[1] = (byte)(index & 0xFF);
        data[2] = (byte)(index >> 8 & 0xFF);
        data[3] = -2;

        if (bytes.length == 4096) {
            int pieceCount = 4; // 4 is because 4096 / 1024 = 4
            for (int i = 0; i < pieceCount; i ++) {
                byte[] pieceBytes = new byte[1024]; // a full block gets a separate crc for every 1024 bytes data
                System.arraycopy(bytes, i * 1024, pieceBytes, 0, 1024);
                int crc = AA01BLEProfile.calcCRC16(pieceBytes, pieceBytes.length);
                data[6 + i * 2] = (byte)(crc & 0xFF);
                data[7 + i * 2] = (byte)(crc >> 8 & 0xFF);
            }
        }

        int crc = AA01BLEProfile.calcCRC16(bytes, bytes.length);
        data[4] = (byte)(crc & 0xFF);
        data[5] = (byte)(crc >> 8 & 0xFF);
        // The packet CRC covers the first 14 bytes, including the block CRC written just above, so
        // it must be computed last.
        crc = AA01BLEProfile.calcCRC16(data, data.length - 2);
        data[14] = (byte)(crc & 0xFF);
        data[15] = (byte)(crc >> 8 & 0xFF);

        ArchonBLETask task = new ArchonBLETask(data);
        task.job = this;
        tasks.add(task);
    }

    /**
     * Splits one block into upload packets of at most maxLength bytes and queues them, then an
     * end-of-block packet. A null or empty block queues nothing. With a limit of 200, a 4096-byte
     * block gives 21 packets of 194 data bytes, plus a last packet of 22 data bytes that is 30
     * bytes long.
     */
    private void addUpdateResourceTask(int index, byte[] fileData){
        if (fileData == null || fileData.length == 0) {
            return;
        }
        currentBlockIndex = index;

        int updateIndex = index;

        int dataLength = fileData.length;

        Log.d(TAG, "addUpdateResourceTask index: " + index+ " dataLength: " + dataLength);

        int range = 0;
        // each packet carries 4 header bytes and a 2-byte CRC besides the data
        int length = maxLength - 6;
        int pieceIndex = 0;
        while (range < dataLength) {
            boolean isEnd = false;
            // The last piece is cut down to the bytes that remain, and it gets 2 extra bytes for
            // the block CRC.
            if (range + length >= dataLength) {
                length = dataLength - range;
                isEnd = true;
            }

            byte[] data;
            if (isEnd) {
                data = new byte[6 + length + 2];
            } else {
                data = new byte[6 + length];
            }

            data[0] = -111;
            data[1] = (byte) (updateIndex & 0xFF);
            data[2] = (byte) (updateIndex >> 8 & 0xFF);
            // Piece numbers start at 0 for each block, so the example above numbers its pieces 0
            // to 21.
            data[3] = (byte) pieceIndex;
            pieceIndex++;

            System.arraycopy(fileData, range, data, 4, length);
            range += length;

            // This is the whole block's CRC and is the same for every piece. It is written only
            // into the last piece and into the end-of-block packet.
            int crc = AA01BLEProfile.calcCRC16(fileData,fileData.length);
            if(isEnd){
                // the last piece also carries the CRC of the whole block
                data[data.length - 4] = (byte)(crc & 0xFF);
                data[data.length - 3] = (byte)(crc >> 8 & 0xFF);
            }

            // The packet CRC covers the header, the data and, on the last piece, the block CRC.
            int packetCrc = AA01BLEProfile.calcCRC16(data, data.length - 2);
            data[data.length - 2] = (byte)(packetCrc & 0xFF);
            data[data.length - 1] = (byte)(packetCrc >> 8 & 0xFF);


            // Pieces are sent as ignore-response tasks, and the end-of-block task follows the last
            // piece directly.
            ArchonBLETask task = new AA01IgnoreResponseBLETask(data);
            task.job = this;
            tasks.add(task);
            if(isEnd){
                task = new ArchonBLETask(endBlockData(updateIndex, crc));
                task.job = this;
                tasks.add(task);
            }
        }
    }

    /**
     * Builds the 26-byte end-of-upgrade packet: -112, 0x02, and the file length as four
     * little-endian bytes. It then holds the MD5 at 6–21, the whole file's CRC16 at 22–23, and a
     * CRC of the first 24 bytes at 24–25.
     */
    private byte[] endResourceUpgradeData(){
        int length = fileBytes.length;
        byte[] data = new byte[6 + 16 + 4];

        int crc16 = AA01BLEProfile.calcCRC16(fileBytes, fileBytes.length);
        data[0] = -112;
        data[1] = 0x02;
        data[2] = (byte)(length & 0xFF);
        data[3] = (byte)(length >> 8 & 0xFF);
        data[4] = (byte)(length >> 16 & 0xFF);
        data[5] = (byte)(length >> 24 & 0xFF);
        // The copy uses md5Bytes' own length, so a 16-byte digest exactly fills the slot ahead of
        // the CRC bytes.
        System.arraycopy(md5Bytes, 0, data, 6, md5Bytes.length);

        data[data.length - 4] = (byte)(crc16 & 0xFF);
        data[data.length - 3] = (byte)(crc16 >> 8 & 0xFF);
        crc16 = AA01BLEProfile.calcCRC16(data, data.length - 2);
        data[data.length - 2] = (byte)(crc16 & 0xFF);
        data[data.length - 1] = (byte)(crc16 >> 8 & 0xFF);

        return data;
    }

    /**
     * Builds the 8-byte end-of-block packet: -111, the block index as two little-endian bytes, -1,
     * the block CRC, and a CRC of the first 6 bytes.
     */
    private byte[] endBlockData(int index, int crc){
        byte[] data = new byte[8];

        data[0] = -111;
        data[1] = (byte)(index & 0xFF);
        data[2] = (byte)(index >> 8 & 0xFF);
        data[3] = -1;

        data[4] = (byte)(crc & 0xFF);
        data[5] = (byte)(crc >> 8 & 0xFF);
        crc = AA01BLEProfile.calcCRC16(data, data.length - 2);
        data[data.length - 2] = (byte)(crc & 0xFF);
        data[data.length - 1] = (byte)(crc >> 8 & 0xFF);

        return data;
    }

    /**
     * The outcome posted on the event bus when the job ends. The exception is set only when a task
     * failed; it is null for failures reported by the device and for success.
     */
    public static class ResourceUpdateResultEvent {
        public boolean success;
        private Exception exception;
        public ResourceUpdateResultEvent(boolean success) {
            this.success = success;
        }

        public Exception getException() {
            return exception;
        }

        public ResourceUpdateResultEvent(boolean success, Exception exception) {
            this.success = success;
            this.exception = exception;
        }
    }
}
