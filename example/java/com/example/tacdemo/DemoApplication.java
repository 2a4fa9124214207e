package com.example.tacdemo;

import android.app.Application;

import com.tencent.tac.TACApplication;
import com.tencent.tac.analytics.TACAnalyticsService;

/** The example app: loads the service settings from assets, then starts analytics. */
public class DemoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TACApplication.configure(this);
        TACAnalyticsService.getInstance().start(this);
    }
}
