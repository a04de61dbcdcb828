package com.callerix.cloudclassroom_xjgb.ui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3 of issue 9: SetActivity's btn1 opens the identity check, whose success shows the change-password form. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoConfirmationActivityTest {
    private UserInfoConfirmationActivity screen;

    @Before
    public void openFromSettings() throws Exception {
        StubServer.start();
        StubServer.reset();
        SetActivity set = SetActivityTest.openSettings();
        set.findViewById(R.id.btn1).performClick();
        screen = Screens.start(UserInfoConfirmationActivity.class, shadowOf(set).getNextStartedActivity());
        Screens.waitFor(() -> !screen.loadingDialog.isShowing());
    }

    /** Taps a picker field and submits the option with that label. */
    private void pick(int field, String label) {
        screen.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        NumberPicker wheel = find(root, NumberPicker.class, null);
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(label));
        find(root, Button.class, "完成").performClick();
        Screens.idle();
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void fillIdentity(String zzmm) {
        screen.usernameInput.setText(Screens.USER);
        screen.realnameInput.setText("张明");
        pick(R.id.et_nation, "汉族");
        pick(R.id.et_zzmm, zzmm);
        pick(R.id.et_position_class, "县处级");
        screen.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void confirmedIdentityOpensTheChangePasswordForm() throws Exception {
        assertEquals("修改密码", screen.titleView.getText().toString());
        fillIdentity("中共党员");
        assertEquals("中共党员", screen.zzmmInput.getText().toString());
        Screens.waitFor(() -> screen.changePasswordLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.changePasswordLayout.getVisibility());
        assertEquals(View.GONE, screen.infoLayout.getVisibility());

        screen.oldPasswordInput.setText("secret");
        screen.newPasswordInput.setText("new1");
        screen.againPasswordInput.setText("new2");
        screen.findViewById(R.id.Change_password).performClick();
        assertEquals(screen.getString(R.string.new_again_disaffinity),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Without the DES key the passwords can't be encrypted: the form waits and nothing is sent or stored.
        String stored = screen.preferences.getString("password", null);
        screen.againPasswordInput.setText("new1");
        screen.findViewById(R.id.Change_password).performClick();
        assertTrue(screen.loadingDialog.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(stored, screen.preferences.getString("password", null));

        screen.findViewById(R.id.iv_back).performClick();
        assertEquals(View.VISIBLE, screen.infoLayout.getVisibility());
    }

    @Test
    public void emptyOrWrongIdentityKeepsTheInfoForm() throws Exception {
        screen.findViewById(R.id.tv_confirm).performClick();
        assertEquals(screen.getString(R.string.change_password),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        fillIdentity("群众");
        Screens.waitFor(() -> "填写的信息与档案不符".equals(Screens.toast()));
        assertEquals("填写的信息与档案不符", Screens.toast());
        assertEquals(View.VISIBLE, screen.infoLayout.getVisibility());
        assertEquals(View.GONE, screen.changePasswordLayout.getVisibility());

        SetActivityTest.unreachable(true);
        try {
            screen.zzmmInput.setText("中共党员");
            screen.findViewById(R.id.tv_confirm).performClick();
            Screens.waitFor(() -> !screen.loadingDialog.isShowing());
        } finally {
            SetActivityTest.unreachable(false);
        }
        assertEquals(screen.getString(R.string.network_not_available), Screens.toast());
        assertEquals(View.VISIBLE, screen.infoLayout.getVisibility());
    }
}
