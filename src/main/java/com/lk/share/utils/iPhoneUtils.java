/*
 * Reads the device's phone contacts and opens an SMS draft, asking for runtime permissions first.
 * Each entry point checks a permission and, if it is missing, requests it with its own code (9 for
 * contacts, 18 for SMS) and returns without a result. Contacts come back as a list of JSON strings
 * built by ContactInfo. The SMS number and text are held in instance fields so sendMsg, which
 * takes only the activity, can use them in a later call.
 */
package com.lk.share.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.lk.share.listener.Listener;
import com.lk.share.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class iPhoneUtils {

    private static iPhoneUtils mInstance = null;
    public static final int My_ReadContacts_Permission = 9;
    public static final int My_sendSms_Permission = 18;

    private String mPhoneNumber;
    private String mMessage;

    private iPhoneUtils() {

    }

    public static iPhoneUtils getInstance() {
        if (mInstance == null) {
            mInstance = new iPhoneUtils();
        }
        return mInstance;
    }

    public void getContacts(Activity activity, Listener.OnContactsListener onContactsListener) {
        try {
            // When the permission is missing the listener is not kept, so nothing in this class
            // calls it once the user answers the request.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, My_ReadContacts_Permission);
                return;
            } else {
                List<String> contactsList = obtainContacts(activity);
                onContactsListener.onContactsSuccess(contactsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<String> obtainContacts(Activity activity) {
        List<String> contactsList = new ArrayList<>();
        try {
            Uri PHONES_CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            // Rows come from the phone data table sorted by the primary sort key, so a contact
            // with two numbers gives two rows and two entries.
            Cursor cursor = activity.getContentResolver().query(
                    PHONES_CONTENT_URI, projection,
                    null, null,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            // A null cursor makes this throw, and the exception is caught so the empty list is
            // still returned.
            while (cursor.moveToNext()) {
                String contactName = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNumber = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                ContactInfo contactInfo = new ContactInfo(contactName, phoneNumber);

                // Rows whose display name is null are skipped even when they have a number.
                if (contactName != null) {
                    contactsList.add(contactInfo.toJSONString());
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("Lk_Share", "obtainContacts list size=" + contactsList.size());
        return contactsList;
    }

    public void sendSMS(Activity activity,String phoneNumber, String message) {
        // Stored before the permission check so the values outlive the permission request.
        mPhoneNumber = phoneNumber;
        mMessage = message;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            // READ_SMS is requested together with SEND_SMS under the same request code 18.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.SEND_SMS,
                    Manifest.permission.READ_SMS}, My_sendSms_Permission);
            return;
        } else {
            sendMsg(activity);
        }

    }

    public void sendMsg(Activity activity) {
        // Runs on the UI thread because it shows toasts and starts an activity. The Runnable reads
        // the fields when it runs, not when it is posted.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A number made only of spaces trims to empty and shows a toast instead of
                    // opening the composer, while a null number throws inside the try and is only
                    // printed.
                    if (mPhoneNumber.trim().equals("")) {
                        Toast.makeText(activity, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    } else if (mMessage.trim().equals("")) {
                        Toast.makeText(activity, "短信内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // ACTION_SENDTO with an smsto: URI opens a messaging app with the number
                        // and the sms_body text filled in. It does not send the message itself.
                        Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:" + mPhoneNumber));
                        intent.putExtra("sms_body", mMessage);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
