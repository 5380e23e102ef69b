/*
 * Handles two push broadcasts. A registration broadcast saves its id in shared preferences for
 * JPushModule to return. An opened notification starts the main activity with every extra of the
 * broadcast. Any other action is ignored.
 */
package net.bralavex.lldapp.modules.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.bralavex.lldapp.activity.SecondMainAcitivity;
import net.bralavex.lldapp.utils.SharedPrefenceHelper;

public class JPushReceiver extends BroadcastReceiver {

    /**
     * This one string serves both as the broadcast extra name and as the preference key.
     */
    public static final String REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            SharedPrefenceHelper.save(REGISTRATION_ID, intent.getStringExtra(REGISTRATION_ID));
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            // NEW_TASK is required because a receiver's Context is not an activity.
            // CommonsUtils.showAlertDialog later reads the title and alert out of the bundle
            // stored under "jpush_comming".
            context.startActivity(new Intent(context, SecondMainAcitivity.class)
                    .putExtra("jpush_comming", intent.getExtras())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
