package com.example.tacdemo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The host's part only: Robolectric creates DemoApplication, then the screen runs through its lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() {
        ActivityController<DemoActivity> screen = Robolectric.buildActivity(DemoActivity.class).setup();
        screen.get().finish();
        screen.pause().stop().destroy();
    }
}
