package com.callerix.cloudclassroom_xjgb;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: runs the app from its manifest's launcher under Robolectric, against the stand-in server, and prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity screen = Screens.launch();
        System.out.println(Screens.dump(screen));
    }
}
