/*
 * Turns an incoming SMS broadcast into local "SmsBroadcast" intents, one for each PDU in the
 * "pdus" extra. Each intent carries the sender's number, the message body, and a contact name
 * looked up through Util, with the number as fallback.
 */
package hk.com.drasalin.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.telephony.SmsMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hk.com.drasalin.utils.Util;

public class SmsReceiver extends BroadcastReceiver {
	private static final String TAG = "SmsReceiver";

	public static final String SmsBroadcast = "SmsBroadcast";
	public static final String ExtraSMSContent = "SMSContent";
	public static final String ExtraSMSPhoneNumber = "SMSPhoneNumber";
	public static final String ExtraSMSContactName = "SMSContactName";

	/**
	 * The parts of a multi-part message arrive as separate PDUs, so each is broadcast on its own;
	 * the suppression covers the deprecated single-argument createFromPdu.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent msgIntent;
		LocalBroadcastManager manager;
		BaseBundle intentExtras = intent.getExtras();

		if (intentExtras != null) {
			manager = LocalBroadcastManager.getInstance(context);
			Object messages[] = (Object[]) intentExtras.get("pdus");

			// Without a "pdus" extra nothing is broadcast.
			if (messages == null) {
				return;
			}

			for (Object msg : messages) {
				msgIntent = new Intent(SmsBroadcast);
				manager.sendBroadcast(packIntentWithPdu(msgIntent, msg));
			}
		}
	}


	private Intent packIntentWithPdu(Intent msgIntent, Object pdu) {
		String phoneNumber, contactName, smsMessage;
		SmsMessage sms;

		// A null PDU still leads to a broadcast, just one without extras.
		if (pdu == null) {
			return msgIntent;
		}

		sms = SmsMessage.createFromPdu((byte[]) pdu);

		phoneNumber = sms.getOriginatingAddress();
		// A null address or body is replaced by placeholder text so receivers always get a string;
		// the placeholder sender is then also what the contact lookup receives.
		if (phoneNumber == null) phoneNumber = "Unknown sender";
		msgIntent.putExtra(ExtraSMSPhoneNumber, phoneNumber);
		smsMessage = sms.getMessageBody();
		if (smsMessage == null) smsMessage = "Unknown content";
		msgIntent.putExtra(ExtraSMSContent, smsMessage);

		contactName = getContactNameFromPhoneName(phoneNumber);

		msgIntent.putExtra(ExtraSMSContactName, contactName);

		printIfInTest(phoneNumber, smsMessage, contactName);

		return msgIntent;
	}

	private void printIfInTest(String phoneNumber, String smsMessage, String contactName) {
	}


	/*
	 * returns contact name from PHONENUMBER
	 * if the contact is not found, return PHONENUMBER
	 */
	private String getContactNameFromPhoneName(String phoneNumber) {
		String contactName = Util.getContactNameByNumber(phoneNumber);
		if (contactName != null) return contactName;

		return phoneNumber;
	}


}
