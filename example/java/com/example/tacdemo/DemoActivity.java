package com.example.tacdemo;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tac.TACApplication;
import com.tencent.tac.analytics.TACAnalyticsEvent;
import com.tencent.tac.analytics.TACAnalyticsService;

/** The example screen: page views are tracked automatically; it signs a user in and reports a click. */
public class DemoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TACApplication.setUserId("demo-user");
        TACAnalyticsService.getInstance().trackEvent(this, new TACAnalyticsEvent("open", "from-launcher"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            TACAnalyticsService.getInstance().sendEvents(this, 100);
        }
    }
}
