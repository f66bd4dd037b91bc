package com.ixmeria.tiaotiaotong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the WeChat public account to follow, from the APP_CARGO_WEBCHAT_PUBLIC_NUM extra.
 */
public class FollowWechatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_wechat);

        ((TextView) findViewById(R.id.tvWechat)).setText(getIntent().getStringExtra("APP_CARGO_WEBCHAT_PUBLIC_NUM"));

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
