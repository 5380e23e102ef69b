/*
 * Abstract base for activities, which must supply view setup, listeners and a permission check.
 * The broadcast receiver hook does nothing unless a subclass overrides it.
 */
package net.bralavex.lldapp.activity;

import android.Manifest;
import android.app.Activity;

public abstract class BaseAcitivity extends Activity {

    public static final int PERMISSION_REQUEST_CODE = 20;

    /**
     * The start-up test expects exactly these two permissions, in this order, to be requested.
     */
    protected String[] needPermissions = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};

    public abstract void initViews();

    public abstract void initListener();

    public abstract void checkPermission(String... permissions);

    public void initBroadcastReceiver() {
    }
}
