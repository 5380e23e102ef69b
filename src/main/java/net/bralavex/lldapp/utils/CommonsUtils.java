/*
 * Shared helpers for the main screen. Backend requests are built on a base URL that can be swapped
 * through a system property. A background version check opens UpdateActivity when the installed
 * versionCode is below the server's minimum. Contact and phone-number helpers turn a picked
 * contact into a name and digits. A push-notification intent is shown as a dialog.
 */
package net.bralavex.lldapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import net.bralavex.lldapp.activity.UpdateActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CommonsUtils {

    public static String backendUrl() {
        return System.getProperty("lld.backend", "http://loan.example");
    }

    public static void autoCheckVersion(final Activity activity) {
        Request request = new Request.Builder().url(backendUrl() + "/version").build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on an OkHttp worker thread, and the body can be read only once.
                JSONObject json = JSONObject.parseObject(response.body().string());
                try {
                    // Example: with {"minVersion":2} and an installed versionCode of 1, 1 < 2
                    // starts UpdateActivity with the downloadUrl. getIntValue gives 0 for a
                    // missing key, so no prompt follows.
                    if (activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode
                            < json.getIntValue("minVersion")) {
                        activity.startActivity(new Intent(activity, UpdateActivity.class)
                                .putExtra(UpdateActivity.DOWNLOAD_URL, json.getString("downloadUrl")));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Wrapped because onResponse may throw only IOException.
                    throw new IOException(e);
                }
            }
        });
    }

    /**
     * cursor must sit on the picked contact's row with its display name and _id columns. A second
     * query fetches that contact's phone numbers, and only the first is kept. The result is {name,
     * number}, or just {name} when the contact has no number.
     */
    public static String[] getContactPhone(Cursor cursor, Context context) {
        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        Cursor phones = context.getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.NUMBER},
                Phone.CONTACT_ID + " = ?", new String[] {id}, null);
        String[] contact = phones.moveToFirst() ? new String[] {name, phones.getString(0)} : new String[] {name};
        // The phone cursor is closed here, but the caller's cursor is left open.
        phones.close();
        return contact;
    }

    public static String removeNotNumber(String text) {
        // Example: "+86 138-0013-8000" becomes "8613800138000".
        return text == null ? null : text.replaceAll("\\D", "");
    }

    public static void showAlertDialog(Intent intent, Activity activity) {
        // Expects the intent from JPushReceiver, whose extras bundle is stored under
        // jpush_comming. For example, title 还款 and alert 明天到期 fill the dialog.
        Bundle bundle = intent.getBundleExtra("jpush_comming");
        new AlertDialog.Builder(activity).setTitle(bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"))
                .setMessage(bundle.getString("cn.jpush.android.ALERT"))
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
