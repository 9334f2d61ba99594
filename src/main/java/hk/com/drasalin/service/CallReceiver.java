/*
 * Turns phone-state broadcasts into three local in-app broadcasts. It sends an incoming-call
 * broadcast when the phone rings with a number. It sends a picked-up broadcast when the phone goes
 * off-hook after ringing, and a missed-call broadcast when the phone returns to idle after ringing
 * without being answered. Static flags and a cached number carry the call's state between separate
 * onReceive calls. Each broadcast carries the number and a contact name looked up through Util,
 * which falls back to the number.
 */
package hk.com.drasalin.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hk.com.drasalin.utils.Util;

public class CallReceiver extends BroadcastReceiver {

    // =================== Debug ================== //

    private static final String TAG = CallReceiver.class.getSimpleName();

    // Call Log flags
    private static boolean incoming = false;
    /**
     * Static, so the state survives between broadcasts. incoming is set on ringing and cleared on
     * off-hook or idle; pickedUp is set only when the phone goes off-hook after ringing.
     */
    private static boolean pickedUp = false;

    public static final String MissedCallBroadcast = "MissedCallBroadcast";
    public static final String IncomingCallBroadcast = "IncomingCallBroadcast";
    public static final String PickedUpCallBroadcast = "PickedUpCallBroadcast";
    public static final String ExtraIncomingNumber = "IncomingNumber";
    public static final String ExtraIncomingContactName = "IncomingContactName";

    // Number of the last ringing call, used when the idle broadcast carries no number
    private static String phoneNumberCache = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        BaseBundle bundle = intent.getExtras();

        if (bundle != null) {
            String state = bundle.getString(TelephonyManager.EXTRA_STATE);
            String phoneNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            String text = "onReceive - state: " + state + " pickedUp: " + pickedUp + " incoming: " + incoming + " phoneNumber: " + phoneNumber;

            // A ringing broadcast without a number is ignored, so no call is tracked until a
            // ringing broadcast with a number arrives.
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) && phoneNumber != null) {

                pickedUp = false;
                incoming = true;

                Intent incomingIntent = new Intent(IncomingCallBroadcast);

                phoneNumberCache = phoneNumber;
                incomingIntent = packIntentWithPhoneNumberAndContactName(incomingIntent, phoneNumber);
                // LocalBroadcastManager delivers only to receivers registered inside this app's
                // process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(incomingIntent);

            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) && incoming) {


                // phoneNumber may be null here. But we has received 'Ringing' so we know who is calling
                if (phoneNumber == null)
                    phoneNumber = "Picked up call";

                // Clearing incoming means the idle broadcast that ends an answered call sends
                // nothing. An outgoing call goes off-hook without incoming set and is also
                // ignored.
                pickedUp = true;
                incoming = false;

                Intent pickedUpIntent = new Intent(PickedUpCallBroadcast);
                pickedUpIntent = packIntentWithPhoneNumberAndContactName(pickedUpIntent, phoneNumber);
                LocalBroadcastManager.getInstance(context).sendBroadcast(pickedUpIntent);

            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) && !pickedUp && incoming) {

                incoming = false;
                // Received 'ring' and Received 'idle' but there's 'offhook' in between => Picked Up call.
                // Received 'ring' and Received 'idle' but there's no 'offhook' => Missed call.

                if (phoneNumber == null) {
                    phoneNumber = phoneNumberCache;
                }

                Intent missedCallIntent = new Intent(MissedCallBroadcast);
                missedCallIntent = packIntentWithPhoneNumberAndContactName(missedCallIntent, phoneNumber);
                LocalBroadcastManager.getInstance(context).sendBroadcast(missedCallIntent);


                // Cleared so that a later call cannot reuse this number.
                phoneNumberCache = null;
            }
        }
    }

    private String getContactNameFromPhoneName (String phoneNumber) {

        String contactName = Util.getContactNameByNumber(phoneNumber);

        if (contactName != null) {
            return contactName;
        }
        else {
            // return phoneNumber if cannot found contact name.
            return phoneNumber;
        }
    }


    /**
     * Sets both extras on the intent it is given and returns the same intent.
     */
    private Intent packIntentWithPhoneNumberAndContactName (Intent intent, String phoneNumber) {
        intent.putExtra(ExtraIncomingContactName, getContactNameFromPhoneName(phoneNumber));
        intent.putExtra(ExtraIncomingNumber, phoneNumber);

        return intent;
    }
}
