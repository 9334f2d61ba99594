/*
 * Builds the byte frames written to an L38T device. Each frame begins with DataIdentifierStart,
 * then a command identifier, a direction byte (get or set), a 16-bit little-endian payload length,
 * the payload, and DataIdentifierEnd. Fixed commands return literal arrays. Text and date
 * notifications go through dataForNotifying, which trims the text with getCompleteBytes and puts a
 * sub-identifier before it to pick name, content or date. The class keeps no per-call state, so
 * the shared instance from getInstance serves any sequence of calls; dataForNotifyingSocial is the
 * one builder whose bytes skip the length field.
 */
package hk.com.drasalin.ble.L38T;

import com.activeandroid.util.Log;

import hk.com.drasalin.utils.Util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class L38TBLEProfile {
	
	/**
	 * Every frame has DataIdentifierStart at index 0 and DataIdentifierEnd as its last byte. The
	 * length field counts only the payload, not these markers and not the identifier and direction
	 * bytes.
	 */
	protected static final byte DataIdentifierStart = 0x6F;
	protected static final byte DataIdentifierEnd = (byte)0x8F;
	
	// command direction markers
	private static final byte DataIdentifierGetValue = 0x70;
	/**
	 * Byte 2 of a frame holds one of these. The notification builders write the literal 0x71,
	 * which has the same value as DataIdentifierSetValue.
	 */
	private static final byte DataIdentifierSetValue = 0x71;
	
	/**
	 * Command identifiers go in byte 1. Some are shared by several builders that differ only in
	 * payload, such as DataIdentifierTargetSetting, DataIdentifierReminderSetting and
	 * DataIdentifierDataCount.
	 */
	protected static final byte DataIdentifierWatchId = 0x02;
	
	protected static final byte DataIdentifierDateTime = 0x04;
	protected static final byte DataIdentifierDateTimeUI = 0x05;
	
	protected static final byte DataIdentifierElectricityPowerLevel = 0x08;
	protected static final byte DataIdentifierNotifVibrationSetting = 0x0A;
	protected static final byte DataIdentifierDeviceInfo = 0x03;
	protected static final byte DataIdentifierOtaMode = 0x0E;
	
	protected static final byte DataIdentifierUserInfo = 0x30;
	
	protected static final byte DataIdentifierReminderSetting = (byte)0x92;

	protected static final byte DataIdentifierTargetSetting = 0x50;
	
	protected static final byte DataIdentifierSleepMode = 0x51;

	protected static final byte DataIdentifierSportsData = 0x54;
	protected static final byte DataIdentifierSleepingData = 0x56;
	protected static final byte DataIdentifierDailySportsData = 0x57;
	protected static final byte DataIdentifierHeartRateData = 0x5B;
	
	protected static final byte DataIdentifierAutoSleep = 0x58;
	
	protected static final byte DataIdentifierNotificationOptions = (byte) 0x90;
	
	/**
	 * These go in byte 1, the identifier slot, while the direction markers with the same values go
	 * in byte 2, so the two sets never occupy the same position.
	 */
	protected static final byte DataIdentifierNotifCall = 0x70;
	protected static final byte DataIdentifierNotifSMS = 0x71;
	protected static final byte DataIdentifierNotifSocial = 0x73;
	protected static final byte DataIdentifierNotifEmail = 0x74;
	protected static final byte DataIdentifierNotifSchedule = 0x75;
	/**
	 * Used by dataForNotifMessageCount, whose two-byte payload is a category byte followed by a
	 * count byte.
	 */
	protected static final byte DataIdentifierNotifCount = 0x72;
	
	protected static final byte DataIdentifierSetUid = (byte)0x93;
	
	protected static final byte DataIdentifierHeartRateSetting = 0x5C;
	
	protected static final byte DataIdentifierHeartRateAlarmSetting = 0x5D;
	
	protected static final byte DataIdentifierDeleteSportsData = 0x53;
	protected static final byte DataIdentifierDeleteSleepData = 0x55;
	protected static final byte DataIdentifierDeleteHeartRateData = 0x5A;
	
	protected static final byte DataIdentifierDataCount = 0x52;
	
	protected static final byte DataIdentifierHeartRateDataCount = 0x59;
	
	private static final String TAG = "L38TBLEProfile";
	
	/**
	 * Created lazily on first use; the second null check inside the lock stops two racing threads
	 * from each creating an instance.
	 */
	private static L38TBLEProfile instance = null;
	public static L38TBLEProfile getInstance() {
		if (instance == null) {
			synchronized (L38TBLEProfile.class) {
				if (instance == null) {
					instance = new L38TBLEProfile();
				}
			}
		}
		return instance;
	}

	/**
	 * getVal is written as the first payload byte of dataForVibrationSetting, with the strength
	 * byte after it.
	 */
	public static enum NotifVibrationType {
		NotifVibrationDisconnection(0),
		NotifVibrationReminder(1),
		NotifVibrationIncomingCall(2),
		NotifVibrationMissedCall(3),
		NotifVibrationSMS(4),
		NotifVibrationSocial(5),
		NotifVibrationEmail(6),
		NotifVibrationCalendar(7);
		
		private final int val;
		private NotifVibrationType(int v) {
			val = v;
		}
		public int getVal() {
			return val;
		}
	}

	// Trims the string until its UTF-8 encoding is shorter than maxLength
	public byte[] getCompleteBytes(String str, int maxLength) throws UnsupportedEncodingException {
		if (str == null) {
			str = "";
		}
		
		// Each pass drops the last two UTF-16 chars, and a high surrogate left without its pair, so
		// the result can be a char shorter than needed and is always strictly below maxLength, at most 179 bytes for 180. maxLength must
		// be positive: otherwise even the empty string fails the check and substring throws.
		while (true) {
			byte[] bytes = str.getBytes("UTF-8");
			// For example, "abcdef" with maxLength 5 encodes to 6 bytes, so one pass leaves "abcd"
			// at 4 bytes and the loop stops.
			if (maxLength <= bytes.length) {
				str = str.substring(0, str.length() - 2);
				// Dropping a trailing high surrogate stops a supplementary character from being
				// split, so getBytes never receives half of a pair.
				if (str.length() > 0 && Character.isHighSurrogate(str.charAt(str.length() - 1))) {
					str = str.substring(0, str.length() - 1);
				}
			} else {
				break;
			}
		}
		return str.getBytes("UTF-8");
	}
	
	/**
	 * Each helper builds a fresh Calendar in the default time zone, so the fields it returns
	 * reflect local time.
	 */
	private int getYearFromDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}
	
	/**
	 * Calendar.MONTH is zero-based, so January gives 0; dataForSettingDateTime adds 1 on its own
	 * rather than calling this.
	 */
	private int getMonthFromDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.MONTH);
	}
	
	private int getDayFromDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DATE);
	}
	
	private int getHourFromDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.HOUR_OF_DAY);
	}
	
	private int getMinuteFromDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.MINUTE);
	}
	
	public byte[] dataForDownloadingSleepData() {
		// The length byte 0x06 is followed by the zero high byte and then six zero payload bytes.
		return new byte[] { DataIdentifierStart, DataIdentifierSleepingData, DataIdentifierGetValue, 0x06,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, DataIdentifierEnd };
	}
	
	public byte[] dataForDownloadingSportsData() {
		return new byte[] { DataIdentifierStart, DataIdentifierSportsData, DataIdentifierGetValue, 0x06,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, DataIdentifierEnd };
	}
	
	public byte[] dataForDownloadingHeartrateData() {
		// Length 0x07, so after the zero high byte come seven zero payload bytes, one more than
		// the sleep and sports downloads.
		return new byte[] { DataIdentifierStart, DataIdentifierHeartRateData, DataIdentifierGetValue, 0x07,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, DataIdentifierEnd };
	}
	
	public byte[] dataForClearingTarget(int target) {
		// Of the four payload bytes, only the second carries target, cut to its low 8 bits; the
		// rest are zero.
		return new byte[] { DataIdentifierStart, DataIdentifierTargetSetting, DataIdentifierSetValue, 0x04,
			0x00, (byte) target, 0x00, 0x00, 0x00, DataIdentifierEnd };
	}
	
	public byte[] dataForNotifyingSMSDate(Date date) throws UnsupportedEncodingException {
		// The pattern yields 15 characters (8 date digits, 'T', 6 time digits). With ASCII digits
		// that is 15 bytes, below the limit of 20, so the date is not trimmed.
		String dateStr = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(date);
		return dataForNotifyingSMS(0x02, dateStr, 20);
	}
	
	public byte[] dataForNotifyingSMSContent(String content) throws UnsupportedEncodingException {
		// A limit of 180 caps the encoded content at 179 bytes, so the length field, 180 at most,
		// fits in its low byte.
		return dataForNotifyingSMS(0x01, content, 180);
	}
	
	public byte[] dataForNotifyingSMSName(String name) throws UnsupportedEncodingException {
		// Across these builders, sub-identifier 0x00 goes with a name or sender, 0x01 with content
		// and 0x02 with a formatted date; call frames use 0x00 for incoming and 0x02 for missed.
		return dataForNotifyingSMS(0x00, name, 30);
	}
	
	public byte[] dataForNotifyingIncomingCall(String content) throws UnsupportedEncodingException {
		return dataForNotifyingCall(0x00, content, 30);
	}
	
	public byte[] dataForNotifyingMissedCall(String content) throws UnsupportedEncodingException {
		return dataForNotifyingCall(0x02, content, 30);
	}
	
	public byte[] dataForNotifyingSocialDetailName(String name) throws UnsupportedEncodingException {
		return dataForNotifying(DataIdentifierNotifSocial, 0x00, name, 30);
	}
	
	public byte[] dataForNotifyingSocialDetailDate(Date date) throws UnsupportedEncodingException {
		String dateStr = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(date);
		return dataForNotifying(DataIdentifierNotifSocial, 0x02, dateStr, 20);
	}
	
	public byte[] dataForNotifyingSocialDetailContent(String content) throws UnsupportedEncodingException {
		return dataForNotifying(DataIdentifierNotifSocial, 0x01, content, 180);
	}
	
	public byte[] dataForNotifyingEmailContent(String content) throws UnsupportedEncodingException {
		return dataForNotifying(DataIdentifierNotifEmail, 0x01, content, 180);
	}
	
	public byte[] dataForNotifyingEmailDate(Date date) throws UnsupportedEncodingException {
		String dateStr = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(date);
		return dataForNotifying(DataIdentifierNotifEmail, 0x02, dateStr, 20);
	}
	
	public byte[] dataForNotifyingEmailSender(String content) throws UnsupportedEncodingException {
		return dataForNotifying(DataIdentifierNotifEmail, 0x00, content, 30);
	}
	
	public byte[] dataForNotifyingScheduleDate(Date date) throws UnsupportedEncodingException {
		String dateStr = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(date);
		return dataForNotifying(DataIdentifierNotifSchedule, 0x02, dateStr, 20);
	}
	
	public byte[] dataForNotifyingScheduleContent(String content) throws UnsupportedEncodingException {
		return dataForNotifying(DataIdentifierNotifSchedule, 0x01, content, 180);
	}
	
	/**
	 * Example: content "hi" with limit 30 gives sectionData of 2 bytes and sectionDataLen of 3, so
	 * the 9-byte frame is 6F, id, 71, 03, 00, sub, 'h', 'i', 8F.
	 */
	private byte[] dataForNotifying(int dataIdentifier, int subIdentifier, String content, int maxLength) throws UnsupportedEncodingException {
		byte[] sectionData = getCompleteBytes(content, maxLength);
		// The length field covers the sub-identifier byte as well as the text, hence the +1.
		int sectionDataLen = sectionData.length + 1;
		
		byte[] data = new byte[6 + sectionDataLen];
		
		data[0] = DataIdentifierStart;
		data[1] = (byte) dataIdentifier;
		data[2] = 0x71;
		
		data[3] = (byte) (sectionDataLen);
		// High byte of the length; for the limits the callers here pass (180 at most) it is zero.
		data[4] = (byte) (sectionDataLen >> 8);
		data[5] = (byte) subIdentifier;
		
		for (int i = 0; i < sectionData.length; i++) {
			data[6 + i] = sectionData[i];
		}
		// Index 6 + n is the last slot of the 7 + n byte array, right after the copied text.
		data[6 + sectionData.length] = DataIdentifierEnd;
		
		return data;
	}
	
	private byte[] dataForNotifyingSMS(int subIdentifier, String content, int maxLength) throws UnsupportedEncodingException {
		return dataForNotifying(DataIdentifierNotifSMS, subIdentifier, content, maxLength);
	}
	
	/**
	 * Produces the same bytes as dataForNotifying(DataIdentifierNotifCall, subIdentifier, content,
	 * maxLength).
	 */
	private byte[] dataForNotifyingCall(int subIdentifier, String content, int maxLength) throws UnsupportedEncodingException {
		byte[] sectionData = getCompleteBytes(content, maxLength);
		int sectionDataLen = sectionData.length + 1;
		
		byte[] data = new byte[6 + sectionDataLen];
		
		data[0] = DataIdentifierStart;
		data[1] = DataIdentifierNotifCall;
		data[2] = 0x71;
		
		data[3] = (byte) (sectionDataLen);
		data[4] = (byte) (sectionDataLen >> 8);
		data[5] = (byte) subIdentifier;
		
		for (int i = 0; i < sectionData.length; i++) {
			data[6 + i] = sectionData[i];
		}
		data[6 + sectionData.length] = DataIdentifierEnd;
		
		return data;
	}
	
	public byte[] dataForNotifMessageCountMissedCall(int cnt) {
		return dataForNotifMessageCount(0x00, cnt);
	}
	
	public byte[] dataForNotifMessageCountSMS(int cnt) {
		return dataForNotifMessageCount(0x01, cnt);
	}
	
	public byte[] dataForNotifMessageCountSocial(int cnt) {
		return dataForNotifMessageCount(0x02, cnt);
	}
	
	public byte[] dataForNotifMessageCountEmail(int cnt) {
		return dataForNotifMessageCount(0x03, cnt);
	}
	
	public byte[] dataForNotifMessageCountSchedule(int cnt) {
		return dataForNotifMessageCount(0x04, cnt);
	}
	
	public byte[] dataForNotifMessageCountIncomingCall(int cnt) {
		return dataForNotifMessageCount(0x05, cnt);
	}
	
	public byte[] dataForNotifMessageCountPickedUpCall(int cnt) {
		return dataForNotifMessageCount(0x06, cnt);
	}
	
	/**
	 * Always 8 bytes: a payload length of 2, holding the category from the public wrappers (0x00
	 * to 0x06) and the count.
	 */
	private byte[] dataForNotifMessageCount(int subIdentifier, int cnt) {
		byte[] data = new byte[8];
		
		data[0] = DataIdentifierStart;
		data[1] = DataIdentifierNotifCount;
		data[2] = 0x71;
		
		data[3] = (byte) 0x02;
		data[4] = (byte) 0;
		
		data[5] = (byte) subIdentifier;
		// Only the low 8 bits of cnt are written, so a count of 256 is sent as 0.
		data[6] = (byte) cnt;
		
		data[7] = DataIdentifierEnd;
		
		return data;
	}
	
	public byte[] dataForDeletingSleepData() {
		// The three delete builders differ only in the identifier byte; each sends a one-byte zero
		// payload.
		return new byte[] { DataIdentifierStart, DataIdentifierDeleteSleepData, DataIdentifierSetValue, 0x01,
			0x00, 0x00, DataIdentifierEnd };
	}
	
	public byte[] dataForDeletingHeartrateData() {
		return new byte[] { DataIdentifierStart, DataIdentifierDeleteHeartRateData, DataIdentifierSetValue, 0x01,
			0x00, 0x00, DataIdentifierEnd };
	}
	
	public byte[] dataForDeletingSportsData() {
		return new byte[] { DataIdentifierStart, DataIdentifierDeleteSportsData, DataIdentifierSetValue, 0x01,
			0x00, 0x00, DataIdentifierEnd };
	}
	
	public byte[] dataForNotificationOptions(int options) {
		// options is sent as 16 bits little-endian after a zero byte; for example, 0x0103 becomes
		// 03 01, and higher bits are dropped.
		return new byte[] { DataIdentifierStart, DataIdentifierNotificationOptions, DataIdentifierSetValue, 0x03,
			0x00, 0x00, (byte) options, (byte) (options >> 8), DataIdentifierEnd };
	}
	
	/**
	 * hourFormat is read as bit flags. Example: 11 (binary 1011) gives highBit 1,
	 * showsDomesticTempo 1, bit 2 clear so showsOverseasTemp 0x05, and bit 3 set so
	 * showsOverseaTime 0x02. The payload is then 05, unit, 01, 00, 01, 02.
	 */
	public byte[] dataForSettingHourFormat(boolean usesMetricUnit, int hourFormat) {
		
		byte unit = usesMetricUnit ? (byte)0x01 : (byte)0x02;
		byte highBit = (byte) (hourFormat & 1);
		// This flag only decides the two derived bytes below; it is never written into the frame
		// itself.
		byte showsDomesticTempo = ((hourFormat & 2) != 0) ? (byte)0x01 : (byte)0x00;
		byte showsOverseasTemp = (byte)0;
		byte showsOverseaTime = (byte)0;
		
		if (showsDomesticTempo == (byte)0x01) {
			// Bit 2 is ignored unless bit 1 is set, in which case showsOverseasTemp stays 0.
			showsOverseasTemp = ((hourFormat & 4) != 0) ? (byte)0x06 : (byte)0x05;
		}
		
		if ((hourFormat & 8) != 0) {
			showsOverseaTime = (showsDomesticTempo == (byte)0x01) ? (byte)0x02 : (byte)0x01;
		}
		
		return new byte[] { DataIdentifierStart, DataIdentifierDateTimeUI, DataIdentifierSetValue, 0x06,
			0x00, showsOverseasTemp, unit, (byte)0x01, (byte)0x00, highBit, showsOverseaTime, DataIdentifierEnd };
	}
	
	/**
	 * Payload order is year low byte, year high byte, month, day, hour, minute, second, all taken
	 * from the default time zone.
	 */
	public byte[] dataForSettingDateTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		
		// Calendar months start at 0, so 1 is added to send 1 through 12.
		return new byte[] { DataIdentifierStart, DataIdentifierDateTime, DataIdentifierSetValue, 0x07,
			0x00, (byte) year, (byte) (year >> 8), (byte) (cal.get(Calendar.MONTH) + 1), (byte) cal.get(Calendar.DATE), (byte) cal.get(Calendar.HOUR_OF_DAY), (byte) cal.get(Calendar.MINUTE), (byte) cal.get(Calendar.SECOND),
			DataIdentifierEnd };
		
	}
	
	public byte[] dataForVibrationSetting(int strength, NotifVibrationType type) {
		return new byte[] { DataIdentifierStart, DataIdentifierNotifVibrationSetting, DataIdentifierSetValue, 0x02,
			0x00, (byte) type.getVal(), (byte) strength, DataIdentifierEnd };
	}
	
	public byte[] dataForUpgrade() {
		return new byte[] { DataIdentifierStart, DataIdentifierOtaMode, DataIdentifierSetValue, 0x01,
			0x00, (byte)0x00, DataIdentifierEnd };
	}
	
	public byte[] dataForGettingSoftwareVersion() {
		return new byte[] { DataIdentifierStart, DataIdentifierDeviceInfo, DataIdentifierGetValue, 0x01,
			0x00, 0x01, DataIdentifierEnd };
	}
	
	public byte[] dataForGettingElectricityPowerLevel() {
		return new byte[] { DataIdentifierStart, DataIdentifierElectricityPowerLevel, DataIdentifierGetValue, 0x01,
			0x00, 0x00, DataIdentifierEnd };
	}
	
	public byte[] dataForGettingDeviceId() {
		return new byte[] { DataIdentifierStart, DataIdentifierWatchId, DataIdentifierGetValue, 0x01,
			0x00, 0x00, DataIdentifierEnd };
	}
	
	/**
	 * Sends exactly the same frame as dataForSettingUserInfo.
	 */
	public byte[] dataForInitializingUserInfo(int sex, Date birthDate, int height, int weight) {
		return dataForSettingUserInfo(sex, birthDate, height, weight);
	}
	
	public byte[] dataForSettingUserInfo(int sex,Date birthDate, int height, int weight) {
		// Example: weight 70 becomes 700 = 0x02BC, sent as 0xBC then 0x02. sex, age and height
		// each keep only their low 8 bits.
		int age = Util.getAge(birthDate);
		// weight由16bits存储，需要转换倍数来传递
		
		return new byte[] { DataIdentifierStart, DataIdentifierUserInfo, DataIdentifierSetValue, 0x05,
			0x00, (byte) sex, (byte) age, (byte) height, (byte) (weight * 10), (byte) ((weight * 10) >> 8), DataIdentifierEnd };
	}
	
	/**
	 * Payload is a zero byte, the mapped type, hour, minute, option and a trailing 0x01. type
	 * passes through mappedCareReminderType first, so raw app values are never sent.
	 */
	public byte[] dataForSettingRemindAlert(int type, int hour, int min, int option) {
		return new byte[] { DataIdentifierStart, DataIdentifierReminderSetting, DataIdentifierSetValue, 0x06,
			0x00, 0x00, (byte) mappedCareReminderType(type), (byte) hour, (byte) min, (byte) option, 0x01, DataIdentifierEnd };
	}
	
	public byte[] dataForDeletingAllRemindAlerts() {
		// Shares the reminder identifier with dataForSettingRemindAlert but sends a one-byte
		// payload instead of six.
		return new byte[] { DataIdentifierStart, DataIdentifierReminderSetting, DataIdentifierSetValue, 0x01,
			0x00, 0x03, DataIdentifierEnd };
	}
	
	/**
	 * Only hour and minute are taken from each Date; the day part is discarded, so only the time
	 * of day reaches the device.
	 */
	public byte[] dataForSettingAutoSleepPeriod(Date startTime, Date endTime) {
		int startHour = getHourFromDate(startTime);
		int startMinute = getMinuteFromDate(startTime);
		int endHour = getHourFromDate(endTime);
		int endMinute = getMinuteFromDate(endTime);
		
		Log.d(TAG, "starttime : " + startTime + ", endtime : " + endTime);
		Log.d(TAG, "startHour : " + startHour + ", startMinute : " + startMinute);
		Log.d(TAG, "endHour : " + endHour + ", endMinute : " + endMinute);
		
		return new byte[] { DataIdentifierStart, DataIdentifierAutoSleep, DataIdentifierSetValue, 0x05,
			0x00, (byte) startHour, (byte) startMinute, (byte) endHour, (byte) endMinute, (byte) 0x7F, DataIdentifierEnd };
	}
	
	public byte[] dataForSettingTargetSteps(int steps) {
		// target is sent in units of 100 steps, little-endian
		steps = (steps / 100);
		return new byte[] { DataIdentifierStart, DataIdentifierTargetSetting, DataIdentifierSetValue, 0x04,
			0x00, 0x00, (byte) steps, (byte) (steps >> 8), 0x01, DataIdentifierEnd };
	}
	
	public byte[] dataForGettingSleepingStatus() {
		return new byte[] { DataIdentifierStart, DataIdentifierSleepMode, DataIdentifierGetValue, 0x01,
			0x00, 0x00, DataIdentifierEnd };
	}
	
	public byte[] dataForGettingSleepDataCount() {
		// The sleep and sports count requests share DataIdentifierDataCount and differ only in the
		// first payload byte, 0x01 here and 0x00 for sports.
		return new byte[] { DataIdentifierStart, DataIdentifierDataCount, DataIdentifierGetValue, 0x05,
			0x00, 0x01, 0x00, 0x00, 0x00, 0x00, DataIdentifierEnd };
	}
	
	public byte[] dataForGettingSportsDataCount() {
		return new byte[] { DataIdentifierStart, DataIdentifierDataCount, DataIdentifierGetValue, 0x05,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, DataIdentifierEnd };
	}
	
	public byte[] dataForGettingHeartrateDataCount() {
		// Uses its own identifier and a four-byte zero payload, where the other count requests
		// send five bytes.
		return new byte[] { DataIdentifierStart, DataIdentifierHeartRateDataCount, DataIdentifierGetValue, 0x04,
			0x00, 0x00, 0x00, 0x00, 0x00, DataIdentifierEnd };
	}
	
	public byte[] dataForGettingDailySportsData() {
		return new byte[] { DataIdentifierStart, DataIdentifierDailySportsData, DataIdentifierGetValue, 0x01,
			0x00, 0x00, DataIdentifierEnd };
	}
	
	public byte[] dataForNotifyingSocial(int r) {
		// Six bytes with no length field: start, 0xB3, 0x01, 0x20, r cut to 8 bits, then end.
		return new byte[] { DataIdentifierStart, (byte)0xB3, 0x01, 0x20, (byte) r, DataIdentifierEnd };
	}
	
	public byte[] dataForSetUid() {
		// The payload is a constant zero byte followed by 0x04, 0x03, 0x02, 0x01; nothing in it
		// depends on an argument.
		return new byte[] { DataIdentifierStart, DataIdentifierSetUid, DataIdentifierSetValue, 0x05,
			0x00, 0x00, 0x04, 0x03, 0x02, 0x01, DataIdentifierEnd };
	}
	
	public byte[] dataForHeartrateSetting(int interval) {
		// interval is sent as a single byte, so only its low 8 bits reach the device.
		return new byte[] { DataIdentifierStart, DataIdentifierHeartRateSetting, DataIdentifierSetValue, 0x01,
			0x00, (byte) interval, DataIdentifierEnd };
	}
	
	public byte[] dataForHeartrateAlarmSetting(boolean enabled, int hr, int recoverySecond) {
		// Payload order is recovery time, then heart-rate threshold, then the enable flag, each
		// one byte.
		return new byte[] { DataIdentifierStart, DataIdentifierHeartRateAlarmSetting, DataIdentifierSetValue, 0x03,
			0x00, (byte) recoverySecond, (byte) hr, enabled ? (byte)0x01 : (byte) 0x00,
			DataIdentifierEnd };
	}
	
	// maps the app's reminder type to the device's reminder type
	public int mappedCareReminderType(int val) {
		// Types 0, 1 and 3 keep their value, 2 becomes 5, 4 becomes 2, and any other input,
		// including negatives, becomes 7; the result is sent as one byte by
		// dataForSettingRemindAlert.
		switch (val) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 5;
		case 3:
			return 3;
		case 4:
			return 2;
		}
		return 7;
	}
	
}
