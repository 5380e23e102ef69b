/*
 * Shows an upgrade notice whose only action opens the download link passed in the DOWNLOAD_URL
 * extra.
 */
package net.bralavex.lldapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import net.bralavex.lldapp.R;
import net.bralavex.lldapp.utils.UpdateLayout;

public class UpdateActivity extends Activity {

    /**
     * Intent extra key holding the link that the upgrade button opens.
     */
    public static final String DOWNLOAD_URL = "download_url";

    UpdateLayout layout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_activity);

        layout = findViewById(R.id.update_layout);
        layout.setContent("检测到新的版本，您的版本不再被支持，请更新版本");
        layout.showBtnGone();
        // The cancel button is relabelled as the upgrade action, so the listener's cancel method
        // is what opens the download link.
        layout.setCancelBtnText("马上升级");
        layout.setListener(new UpdateLayout.MessageButtonListener() {
            @Override
            public void show(View view) {

            }

            @Override
            public void cancel(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra(DOWNLOAD_URL))));
            }
        });

    }

}
