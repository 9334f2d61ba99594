/*
 * Builds the AM03 command frames and holds the data identifiers shared with the parser and
 * manager. Each frame built by the methods here starts with 0x6F and the identifier, then 0x70 for
 * the two getters or 0x71 for the setters, a length byte, 0x00, the payload and a closing 0x8F.
 * The length byte counts the bytes from index 5 up to the trailer. AM03BLETaskList wraps these
 * arrays into tasks.
 */
package hk.com.drasalin.ble.AM03;

import hk.com.drasalin.ble.L38T.L38TBLEProfile;

import java.io.UnsupportedEncodingException;

public class AM03BLEProfile extends L38TBLEProfile {
    private static final String TAG = "AM03BLEProfile";

    // specific data identifiers
    protected static final byte DataIdentifierHeartRateZoneSetting = 0x5F;
    protected static final byte DataIdentifierHeartRateMeasureAction = (byte)0xEE;
    protected static final byte DataIdentifierCamera = (byte)0xD1;
    protected static final byte DataIdentifierCameraNotif = (byte)0xEF;
    protected static final byte DataIdentifierMusic = (byte)0xD0;
    /**
     * Same value as DataIdentifierMusic, so music commands and music notifications share one
     * identifier.
     */
    protected static final byte DataIdentifierMusicControlNotif = (byte)0xD0;
    protected static final byte DataIdentifierSedentaryReminder = 0x5E;

    // base data identifiers
    protected static final byte DataIdentifierDateTime = 0x04;

    private static AM03BLEProfile instance;


    public static AM03BLEProfile getInstance() {
        if (instance == null) {
            synchronized (AM03BLEProfile.class) {
                if (instance == null) {
                    instance = new AM03BLEProfile();
                }
            }
        }

        return instance;
    }

    @Override
    public int mappedCareReminderType(int deviceInternalType) {
        // Maps device reminder types 0–4 onto another numbering: 0→0, 1→1, 2→5, 3→3, 4→2; any
        // other input yields 7.
        int iOSType = 7;
        switch (deviceInternalType){
            case 0:
                iOSType = 0;
                break;
            case 1:
                iOSType = 1;
                break;
            case 2:
                iOSType = 5;
                break;
            case 3:
                iOSType = 3;
                break;
            case 4:
                iOSType = 2;
                break;
        }
        return iOSType;
    }

    // getter
    /*
     * DATA: 70 04
     */
    public byte[] dataForGettingDateTime() {
        return new byte[]{0x6F, 0x04, 0x70, 0x01, 0x00, 0x00, (byte) 0x8F};
    }

    /*
     * DATA: 70 5E
     */
    public byte[] dataForGettingSedentaryReminder() {
        return new byte[]{0x6F, 0x5E, 0x70, 0x01, 0x00, 0x00, (byte) 0x8F};
    }

    // setter
    public byte[] dataForSedentaryReminder(boolean isOn, int activeDays, int periodLength, String startTimeStr, String endTimeStr, int threshold) {
        // Bit 7 carries the on flag and the low bits the active-day mask; with the default mask
        // 0x7F and isOn true this gives 0xFF.
        int byte5 = (isOn ? 0x80 : 0x00) | (activeDays & 0xFF);
        int byte6 = periodLength & 0xFF;
        // Times are read as HH:mm, with the first two characters as the hour and everything after
        // the colon as the minute, so "09:30" yields 9 and 30; a malformed string throws
        // NumberFormatException.
        int bye7 = Integer.parseInt(startTimeStr.substring(0, 2)) & 0xFF;
        int bye8 = Integer.parseInt(startTimeStr.substring(3)) & 0xFF;
        int bye9 = Integer.parseInt(endTimeStr.substring(0, 2)) & 0xFF;
        int bye10 = Integer.parseInt(endTimeStr.substring(3)) & 0xFF;
        // The threshold goes low byte first: 100 gives 0x64, 0x00 and 300 gives 0x2C, 0x01.
        byte byte11 = (byte)(threshold & 0xFF);
        byte byte12 = (byte)((threshold >> 8) & 0xFF);

        byte[] data = new byte[]{
            0x6F,
            DataIdentifierSedentaryReminder,
            0x71,
            0x08,
            0x00,
            (byte) byte5,
            (byte) byte6,
            (byte) bye7,
            (byte) bye8,
            (byte) bye9,
            (byte) bye10,
            byte11,
            byte12,
            (byte) 0x8F
        };
        return data;
    }

    /*
     * Four zones, each as: upper bound, lower bound, zone index
     */
    public byte[] dataForHeartrateZoneSetting(int zone1Interval, int zone2Interval, int zone3Interval) {
        // The 19 bytes are five header bytes, 12 bytes for four zones, a 0x00 and the trailer,
        // which matches the length byte 0x0D (13).
        byte[] data = new byte[19];
        data[0] = (byte)0x6F;
        data[1] = DataIdentifierHeartRateZoneSetting;
        data[2] = (byte)0x71;
        data[3] = (byte)0x0D;
        data[4] = (byte)0x00;

        // Each zone's lower bound is the previous zone's upper bound; the first zone starts at 30
        // and the last ends at 0xDC (220). Example: 100, 130, 160 gives (100,30,0), (130,100,1),
        // (160,130,2), (220,160,3). Values above 255 lose their high bits in the casts.
        data[5] = (byte)zone1Interval;
        data[6] = (byte)30;
        data[7] = (byte)0x00;

        data[8] = (byte)zone2Interval;
        data[9] = (byte)zone1Interval;
        data[10] = (byte)0x01;

        data[11] = (byte)zone3Interval;
        data[12] = (byte)zone2Interval;
        data[13] = (byte)0x02;

        data[14] = (byte)0xDC;
        data[15] = (byte)zone3Interval;
        data[16] = (byte)0x03;

        data[17] = (byte)0x00;
        data[18] = (byte)0x8F;

        return data;
    }

    /*
     * DATA: 71 EE State 00
     */
    public byte[] dataForHeartrateMeasureAction(boolean enable) {
        // On sends 0x01 and off sends 0x02.
        byte action = (byte)(enable ? 0x01 : 0x02);
        return new byte[]{
                0x6F,
                DataIdentifierHeartRateMeasureAction,
                0x71,
                0x01,
                (byte) 0x00,
                action,
                (byte) 0x8F,
        };
    }

    /*
     *  71 D1 00/01
     */
    public byte[] dataForCamera(Boolean enable) {
        // Inverted mapping: enable sends 0x00 and disable sends 0x01.
        byte data = 0x00;
        if(!enable){
            data = 0x01;
        }
        return new byte[]{
                0x6F,
                DataIdentifierCamera,
                0x71,
                0x01,
                (byte) 0x00,
                data,
                (byte) 0x8F,
        };

    }

    /*
    *  71 D0 Len 00 Param SongInfo
    *
    *  Param 0xFF sends no song info.
    */
    public byte[] dataForMusicControl(int param, String songInfo) {
        byte[] songInfoContent = null;
        // len starts at 1 for the param byte and grows by the song-info bytes; the array holds
        // five header bytes, len payload bytes and the trailer, hence 6 + len. Example: param 0xFF
        // gives len 1 and a 7-byte frame, and 40 song-info bytes give len 41 and 47 bytes.
        int len = 1;
        if(param != 0xFF){
            try {
                songInfoContent = getCompleteBytes(songInfo, 40);
            } catch (UnsupportedEncodingException e) {
                // If the encoding is unsupported, a single '?' byte is sent as the song info.
                songInfoContent = new byte[1];
                songInfoContent[0] = (byte)'?';
            }
            len += songInfoContent.length;
        }

        byte[] data = new byte[6 + len];
        data[0] = 0x6F;
        data[1] = DataIdentifierMusic;
        data[2] = (byte)0x71;
        data[3] = (byte)len;
        data[4] = 0x00;
        data[5] = (byte)param;

        if(songInfoContent != null){
            for(int i = 0; i < songInfoContent.length; i++){
                data[i+6] = songInfoContent[i];
            }
        }

        data[data.length -1] = (byte)0x8F;
        return data;
    }

}
