/*
 * Hosts the app's web page in one WebView and bridges it to native features. onCreate builds the
 * views, listeners and broadcast receivers, loads the start page, then exposes Java objects to
 * page scripts. Native results go back to the page through webViewClient.callHandler, under
 * handler names such as getContact, getImg and getCredit. Four receivers, registered with a
 * permission in initBroadcastReceiver and unregistered in onDestroy, take captured ID card or face
 * images, send each one to yituValidateUtils and report the outcome to the page on the UI thread.
 * Back navigation depends on the entity held by webViewClient and on whether binding.back is
 * visible.
 */
package net.bralavex.lldapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import net.bralavex.lldapp.R;
import net.bralavex.lldapp.commons.CustomSwipeRefreshLayout;
import net.bralavex.lldapp.commons.LldWebView;
import net.bralavex.lldapp.commons.WVWebViewClient2;
import net.bralavex.lldapp.databinding.ActivityMainSecondBinding;
import net.bralavex.lldapp.main.LldApplication;
import net.bralavex.lldapp.modules.DeviceModule;
import net.bralavex.lldapp.modules.SplashScreen;
import net.bralavex.lldapp.modules.javascript.ChannelModule;
import net.bralavex.lldapp.modules.javascript.ShareModule;
import net.bralavex.lldapp.modules.jpush.JPushModule;
import net.bralavex.lldapp.modules.yitu.IDCardUtil;
import net.bralavex.lldapp.modules.yitu.YituModule;
import net.bralavex.lldapp.modules.yitu.YituValidateUtils;
import net.bralavex.lldapp.modules.yitu.yituCallbackData;
import net.bralavex.lldapp.utils.CommonsUtils;
import net.bralavex.lldapp.utils.SharedPrefenceHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Acts as the swipe layout's refresh listener and as its scroll-up check, so a pull-down reloads
 * the page only when the page sits at its top.
 */
public class SecondMainAcitivity extends BaseAcitivity implements SwipeRefreshLayout.OnRefreshListener,
                                                                  CustomSwipeRefreshLayout.CanChildScrollUpCallback {

    public static final String TAG = SecondMainAcitivity.class.getName();

    /**
     * Request code that onActivityResult matches to recognise the contact picker's result.
     */
    private static final int REQUEST_CODE_OPEN_CONTACT = 10;
    /**
     * Request code for the contacts permission prompt; onRequestPermissionsResult reopens the
     * picker when a result arrives with this code.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 21;
    /**
     * Permission a sender must hold before any of the four receivers registered in
     * initBroadcastReceiver will accept its broadcast.
     */
    public static final String RESULT_PERMISSION = "net.bralavex.permission.RESULT";

    private LldWebView mWebView;
    private Button reloadBtn;
    private LinearLayout networkErrorLinearLayout;
    private ShareModule shareModule;
    WVWebViewClient2 webViewClient;
    private YituModule yituModule;
    private DeviceModule deviceModule;
    private ChannelModule channelModule;
    private JPushModule jPushModule;
    private CustomSwipeRefreshLayout mSwipeLayout;// 下拉刷新
    private ActivityMainSecondBinding binding;
    /**
     * Shared by all three image receivers; each call passes a mode string and a callback, and
     * results reach the page through yituCallbackH5.
     */
    private YituValidateUtils yituValidateUtils = new YituValidateUtils();
    /**
     * Never set to true in this class, so canSwipeRefreshChildScrollUp depends only on the
     * WebView's scroll offset.
     */
    private boolean canScroll = false;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views inflated below.
        super.setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        SplashScreen.show(SecondMainAcitivity.this);
        binding = DataBindingUtil.setContentView(SecondMainAcitivity.this, R.layout.activity_main_second);
        // initViews must run first, because initListener uses reloadBtn and webViewClient and the
        // page load below needs mWebView.
        initViews();
        initSdk();
        initListener();
        initBroadcastReceiver();
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl("https://loan.example");
        registModule();

        CommonsUtils.autoCheckVersion(this);
        checkPermission(needPermissions);
    }

    private void initSdk() {

    }

    @Override
    public void initViews() {
        // Only this activity is passed to initialze; the client below is created after it.
        mWebView = findViewById(R.id.main_webview);
        mWebView.initialze(SecondMainAcitivity.this);

        mSwipeLayout = findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeLayout.setOnRefreshListener(this);
        // Lets the layout ask canSwipeRefreshChildScrollUp before it starts a pull-to-refresh.
        mSwipeLayout.setCanChildScrollUpCallback(this);

        // The client keeps the binding, and initListener and onKeyDown read back-navigation state
        // from its entity.
        webViewClient = new WVWebViewClient2(mWebView, binding);
        webViewClient.enableLogging();
        mWebView.setWebViewClient(webViewClient);

        reloadBtn = findViewById(R.id.btn_reload);
        networkErrorLinearLayout = findViewById(R.id.ll_network_error);
    }

    @Override
    public void initListener() {
        // 刷新按钮
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE, so the error panel keeps its space in the layout
                    // while the page is shown again.
                    networkErrorLinearLayout.setVisibility(View.INVISIBLE);
                    mWebView.loadUrl("https://loan.example");
                }
            }
        });
        // 返回
        binding.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the entity's base URL, clears its go-back flag and hides the button;
                // onKeyDown follows the same path while this button is visible.
                binding.mainWebview.loadUrl(webViewClient.getEntity().getBaseUrl());
                webViewClient.getEntity().setGoBack(false);
                binding.back.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 注册广播
     */
    @Override
    public void initBroadcastReceiver() {
        // Each receiver is registered with RESULT_PERMISSION and a null handler, so onReceive runs
        // on the main thread; all four must also be unregistered in onDestroy.
        super.initBroadcastReceiver();
        registerReceiver(idCardCapturedFrontReceiver,
                new IntentFilter("net.bralavex.action.ACTION_IDCARD_IMAGE_CAPTURED_FRONT"), RESULT_PERMISSION, null);
        registerReceiver(idCardCapturedBackReceiver,
                new IntentFilter("net.bralavex.action.ACTION_IDCARD_IMAGE_CAPTURED_BACKGROUND"), RESULT_PERMISSION, null);
        IntentFilter livenessCapturedFilter = new IntentFilter("net.bralavex.action.ACTION_LIVENESS_CAPTURED");
        registerReceiver(livenessImageReceiver, livenessCapturedFilter, RESULT_PERMISSION, null);
        IntentFilter zhimaFilter = new IntentFilter("net.bralavex.action.ACTION_ZHIMA_SUCCESS");
        registerReceiver(zhimaAuthResultReceiver, zhimaFilter, RESULT_PERMISSION, null);
    }

    @Override
    public void checkPermission(String... permissions) {
        if (permissions != null) {
            ArrayList<String> needGrant = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                // Only permissions not yet granted on Android 6.0 or later are collected; on older
                // versions the list stays empty and nothing is requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    needGrant.add(permissions[i]);
                }
            }
            String[] needGrantPs = needGrant.toArray(new String[] {});
            if (needGrantPs.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(needGrantPs, PERMISSION_REQUEST_CODE);
            }

            // The flag is saved whether or not anything was granted or even requested; only a null
            // argument skips it.
            SharedPrefenceHelper.save("HAS_AUTHORIED", "TRUE");

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_CODE_OPEN_CONTACT:
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri contactUri = data.getData();
                    // managedQuery ties the cursor's lifetime to this activity.
                    Cursor cursor = managedQuery(contactUri, null, null, null, null);

                    cursor.moveToFirst();

                    String[] contact = CommonsUtils.getContactPhone(cursor, this);
                    // Any result other than a name and number pair shows a toast, and the break
                    // leaves the switch without telling the page.
                    if (contact.length != 2) {
                        Toast.makeText(LldApplication.getInstance(), "联系人选择失败", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", contact[0]);
                    String receivedPhNum = CommonsUtils.removeNotNumber(contact[1]);
                    // If the cleaned number starts with 86, those two digits are cut; for example,
                    // 8613800000000 becomes 13800000000.
                    if (receivedPhNum != null && receivedPhNum.startsWith("86"))
                        receivedPhNum = receivedPhNum.substring(2);

                    jsonObject.put("phoneNum", receivedPhNum);

                    // The page receives name and phoneNum as JSON text through the getContact
                    // handler.
                    this.webViewClient.callHandler("getContact", jsonObject.toJSONString());
                } catch (Exception e) {
                    // Any exception in the steps above is only printed, and the page gets no
                    // reply.
                    e.printStackTrace();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * 注册模块
     */
    public void registModule() {
        // Five modules are created, but yituModule is the only one not exposed to page scripts.
        yituModule = new YituModule(this);
        channelModule = new ChannelModule(this);
        jPushModule = new JPushModule(this);
        shareModule = new ShareModule(this);
        deviceModule = new DeviceModule(this);

        // Page scripts reach each object by the name given here.
        mWebView.addJavascriptInterface(channelModule, "channelModule");
        mWebView.addJavascriptInterface(jPushModule, "jpushModule");
        mWebView.addJavascriptInterface(shareModule, "shareModule");
        mWebView.addJavascriptInterface(deviceModule, "deviceModule");
    }

    public void openContact() {
        // Without the contacts permission on Android 6.0 or later, this asks for it and returns;
        // once it is granted, onRequestPermissionsResult calls back here and the picker opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {"android.permission.READ_CONTACTS"},
                    MY_PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                    REQUEST_CODE_OPEN_CONTACT);
        }

    }

    public boolean hasReadContactPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission("android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
            // Checks the live permission state rather than grantResults; if the permission was
            // denied, nothing more happens.
            if (hasReadContactPermission())
                openContact();
            break;
        }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Reloads the current URL only at scroll offset 0; otherwise the spinner is stopped at
        // once.
        if (mWebView != null && mWebView.getScrollY() == 0)
            mWebView.loadUrl(mWebView.getUrl());
        else {
            mSwipeLayout.setRefreshing(false);
        }
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        return mWebView.getScrollY() > 0 || canScroll;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying the jpush_comming bundle open a dialog.
        if (intent.getBundleExtra("jpush_comming") != null)
            CommonsUtils.showAlertDialog(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Must match the registrations in initBroadcastReceiver; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(idCardCapturedFrontReceiver);
        unregisterReceiver(idCardCapturedBackReceiver);
        unregisterReceiver(livenessImageReceiver);
        unregisterReceiver(zhimaAuthResultReceiver);
    }

    BroadcastReceiver idCardCapturedFrontReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentExtra = intent.getStringExtra("key_idcard_image_data");
            // The capture screen sends the literal text cancel when the user cancels; any other
            // extra is parsed as JSON holding imageData.
            if ("cancel".equals(intentExtra)) {
                yituCallbackH5("cancel", "身份证识别取消");
            } else {
                final String imageData = JSONObject.parseObject(intentExtra).getString("imageData");
                Log.e("target------", "length " + imageData.length());

                // OCR_FRONT request; every outcome reaches the page through yituCallbackH5, which
                // posts to the UI thread.
                yituValidateUtils.yituValidate("OCR_FRONT", imageData, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        yituCallbackH5("error", "网络错误，请稍后再试");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject jsonResult = JSONObject.parseObject(response.body().string());
                        Log.e("cc", "jsonResult::::::" + (jsonResult == null ? null : jsonResult.get("rtn")));
                        // Rejects a null body, an rtn other than 0, a missing idcard_ocr_result or
                        // an idcard_type other than 1; the back receiver requires 2 here.
                        if (jsonResult == null || jsonResult.getInteger("rtn") != 0
                                || jsonResult.getJSONObject("idcard_ocr_result") == null
                                || jsonResult.getJSONObject("idcard_ocr_result").getInteger("idcard_type") != 1) {
                            yituCallbackH5("error", "图片识别失败，请重新拍照");
                        } else {
                            // A card that is recognised but whose citizen_id fails
                            // IDCardUtil.isIDCard is reported as a blurry photo.
                            if (!IDCardUtil
                                    .isIDCard(jsonResult.getJSONObject("idcard_ocr_result").getString("citizen_id"))) {
                                yituCallbackH5("error", "图片模糊，识别失败，请重新拍照");
                            } else {
                                // Stores the front image in a static field of YituModule; only the
                                // front receiver does this.
                                YituModule.firstImageData = imageData;
                                yituCallbackH5("success", "身份证识别成功", imageData, JSONObject.toJSONString(jsonResult));
                            }
                        }
                    }
                });
            }
        }
    };

    BroadcastReceiver idCardCapturedBackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentExtra = intent.getStringExtra("key_idcard_image_data");
            if ("cancel".equals(intentExtra)) {
                yituCallbackH5("cancel", "身份证识别取消");
            } else {
                final String imageData = JSONObject.parseObject(intentExtra).getString("imageData");
                Log.e("target------", "length " + imageData.length());

                // Same flow as the front receiver, but with OCR_BACK and idcard_type 2, no ID
                // number check and no stored image.
                yituValidateUtils.yituValidate("OCR_BACK", imageData, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        yituCallbackH5("error", "网络错误，请稍后再试");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject jsonResult = JSONObject.parseObject(response.body().string());
                        Log.e("idCardBackground",
                                "jsonResult::::::" + (jsonResult == null ? null : jsonResult.get("rtn")));
                        if (jsonResult == null || jsonResult.getInteger("rtn") != 0
                                || jsonResult.getJSONObject("idcard_ocr_result") == null
                                || jsonResult.getJSONObject("idcard_ocr_result").getInteger("idcard_type") != 2) {
                            yituCallbackH5("error", "图片识别失败，请重新拍照");
                        } else {
                            yituCallbackH5("success", "身份证识别成功", imageData, JSONObject.toJSONString(jsonResult));
                        }
                    }
                });
            }
        }
    };

    BroadcastReceiver livenessImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentExtra = intent.getStringExtra("key_liveness_image_data");
            if ("cancel".equals(intentExtra)) {
                yituCallbackH5("cancel", "人脸识别取消");
            } else {
                final String imageData = JSONObject.parseObject(intentExtra).getString("imageData");

                // LIVENESS request; the reply is logged whole instead of just its rtn.
                yituValidateUtils.yituValidate("LIVENESS", imageData, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        yituCallbackH5("error", "网络错误,请稍后再试");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject jsonResult = JSONObject.parseObject(response.body().string());
                        Log.e("yitu", jsonResult == null ? "null" : jsonResult.toJSONString());
                        // A pair_verify_result of 1 counts as a mismatch between the face and the
                        // ID card; rtn 0 with any other value is a success.
                        if (jsonResult == null || jsonResult.getInteger("rtn") != 0
                                || jsonResult.getInteger("pair_verify_result") == 1) {
                            yituCallbackH5("error", "人脸与身份证不符，请重新拍照");
                        } else {
                            // A success sends the image back with empty decodeData.
                            yituCallbackH5("success", "人脸与身份证比对成功", imageData, "");
                        }
                    }
                });
            }
        }
    };

    BroadcastReceiver zhimaAuthResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            // Passes the broadcast's data extra unchanged to the page's getCredit handler.
            webViewClient.callHandler("getCredit", data);
        }
    };

    private void yituCallbackH5(final String status, final String message) {
        // Short form for cancel and error replies, which send empty imageData and decodeData.
        yituCallbackH5(status, message, "", "");
    }

    private void yituCallbackH5(final String status, final String message,
                                final String imageData, final String decodeData) {
        // Posting to the UI thread lets this method be called both from the network callbacks and
        // from onReceive.
        SecondMainAcitivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every image result, whether success, error or cancel, reaches the page through
                // the single getImg handler as yituCallbackData JSON.
                webViewClient.callHandler("getImg", new yituCallbackData(status, message, imageData, decodeData).toJson());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so back presses go to the page's checkIsRootPage handler instead of
        // finishing the activity.
        webViewClient.callHandler("checkIsRootPage");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the go-back flag set, a visible back button means jumping to the base URL and
            // clearing the flag, as the button itself does; a hidden button means stepping one
            // page back in history.
            if (webViewClient.getEntity() != null && webViewClient.getEntity().isGoBack()
                    && binding.back.isShown()) {
                mWebView.loadUrl(webViewClient.getEntity().getBaseUrl());
                binding.back.setVisibility(View.GONE);
                webViewClient.getEntity().setGoBack(false);
            } else if (webViewClient.getEntity() != null && webViewClient.getEntity().isGoBack()
                    && !binding.back.isShown()) {
                mWebView.goBackOrForward(-1);
            }
        }
        // The key event is passed to super in every case, including after the handling above.
        return super.onKeyDown(keyCode, event);
    }

}
