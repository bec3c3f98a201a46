package com.ta2.channel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ta2.channel.tools.IdentifyUtil;

/**
 * The help page, opened from the float menu. The back button closes it.
 */
public class HelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("ta2_page_help", "layout", getPackageName()));

        IdentifyUtil.getButton(this, "ta2_btn_back_help").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
