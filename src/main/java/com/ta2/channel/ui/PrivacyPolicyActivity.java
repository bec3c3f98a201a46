package com.ta2.channel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ta2.channel.tools.IdentifyUtil;

/**
 * The privacy policy, opened from the login screen's policy link. The back button closes it.
 */
public class PrivacyPolicyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("ta2_page_privacy_policy", "layout", getPackageName()));

        IdentifyUtil.getButton(this, "ta2_btn_back_privacy_policy").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
