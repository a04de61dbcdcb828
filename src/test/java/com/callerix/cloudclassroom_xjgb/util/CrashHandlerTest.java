package com.callerix.cloudclassroom_xjgb.util;

import android.app.Activity;

import com.callerix.cloudclassroom_xjgb.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The crash handler that MyApplication installs, called as Android calls it for an uncaught
 * exception. Its exit goes through ActivityStack.exit -> Process.killProcess, which Robolectric's
 * ShadowProcess records instead of ending the JVM (the code calls no System.exit).
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionToastsWritesCrashLogAndEndsTheApp() throws Exception {
        Activity main = Screens.loggedIn();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);

        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom", new RuntimeException("cause")));

        File log = new File(StorageUtil.getCacheRootDir(), "crashlog/crash.log");
        String text = FileUtil.readFile(log.getAbsolutePath());
        assertTrue(text, text.startsWith("FINGERPRINT="));
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));
        assertTrue(text, text.contains("java.lang.RuntimeException: cause"));
        assertTrue(Screens.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals("很抱歉,程序出现异常,即将退出.", ShadowToast.getTextOfLatestToast());
        // every open screen is finished, then the process is killed
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
