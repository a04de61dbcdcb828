/*
 * Robolectric tests for UserInfoConfirmationActivity, opened before each test by clicking btn1 on
 * the settings screen. fillIdentity fills the identity form and confirms it. It sets the two text
 * fields directly and uses pick for the three picker fields, which opens the field's dialog, sets
 * the NumberPicker to the label's position and presses the 完成 button. Depending on the server's
 * answer, the screen either swaps the info form for the change-password form or keeps the info
 * form and shows a toast.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SetActivity's btn1 opens the identity check, whose success shows the change-password form. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoConfirmationActivityTest {
    private UserInfoConfirmationActivity screen;

    @Before
    public void openFromSettings() throws Exception {
        SetActivity set = HomeScreens.settings();
        set.findViewById(R.id.btn1).performClick();
        // next returns the UserInfoConfirmationActivity started by the btn1 click.
        screen = HomeScreens.next(set, UserInfoConfirmationActivity.class);
    }

    /** Taps a picker field and submits the option with that label. */
    private void pick(int field, String label) {
        screen.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        NumberPicker wheel = (NumberPicker) Screens.views(root, v -> v instanceof NumberPicker).get(0);
        // Selects by position in the displayed values, so the label must match one of them
        // exactly.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(label));
        // Presses the first Button in the dialog's views whose text is 完成, and idle lets the
        // choice reach the field.
        Screens.views(root, v -> v instanceof Button && "完成".equals(Screens.text(v))).get(0).performClick();
        Screens.idle();
    }

    /**
     * Username and real name match the logged-in user. Only the political status varies between
     * tests.
     */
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
        // The wait's result is not asserted. The line after it checks the visibility directly.
        Screens.waitFor(() -> screen.changePasswordLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.changePasswordLayout.getVisibility());
        assertEquals(View.GONE, screen.infoLayout.getVisibility());

        screen.oldPasswordInput.setText("secret");
        screen.newPasswordInput.setText("new1");
        screen.againPasswordInput.setText("new2");
        screen.findViewById(R.id.Change_password).performClick();
        // Different new passwords raise the mismatch alert before any request is built.
        assertEquals(screen.getString(R.string.new_again_disaffinity), Screens.alert());

        // Without the DES key the passwords can't be encrypted: the form waits and nothing is sent or stored.
        String stored = screen.preferences.getString("password", null);
        screen.againPasswordInput.setText("new1");
        screen.findViewById(R.id.Change_password).performClick();
        assertTrue(screen.loadingDialog.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(stored, screen.preferences.getString("password", null));

        // Back from the password form shows the info form again.
        screen.findViewById(R.id.iv_back).performClick();
        assertEquals(View.VISIBLE, screen.infoLayout.getVisibility());
    }

    @Test
    public void emptyOrWrongIdentityKeepsTheInfoForm() throws Exception {
        // Confirming with every field empty raises an alert.
        screen.findViewById(R.id.tv_confirm).performClick();
        assertEquals(screen.getString(R.string.change_password), Screens.alert());

        // A status that differs from the record keeps the info form and shows a mismatch toast.
        fillIdentity("群众");
        Screens.waitFor(() -> "填写的信息与档案不符".equals(Screens.toast()));
        assertEquals("填写的信息与档案不符", Screens.toast());
        assertEquals(View.VISIBLE, screen.infoLayout.getVisibility());
        assertEquals(View.GONE, screen.changePasswordLayout.getVisibility());

        // finally switches reachability back even if the wait throws, so the remaining steps run
        // with the network restored.
        Screens.unreachable(true);
        try {
            screen.zzmmInput.setText("中共党员");
            screen.findViewById(R.id.tv_confirm).performClick();
            Screens.waitFor(() -> !screen.loadingDialog.isShowing());
        } finally {
            Screens.unreachable(false);
        }
        // With the server unreachable, the network toast appears and the info form stays visible.
        assertEquals(screen.getString(R.string.network_not_available), Screens.toast());
        assertEquals(View.VISIBLE, screen.infoLayout.getVisibility());
    }
}
