/*
 * Full-screen picker for video quality with three rows, each carrying a tick image. Tapping a row
 * moves the tick and records a code: 1 for the undamage row, 2 for standard, 3 for superb. The
 * confirm icon saves that code to preferences under "key" and closes the screen. A tap on the
 * dialog layout, or a touch that no child view takes, closes the screen without saving.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;

public class VideoClarityActivity extends BaseActivity implements View.OnClickListener {
    private TextView undamageQualityText;
    private TextView superbQualityText;
    private TextView standardQualityText;
    private RelativeLayout undamageLayout;
    private RelativeLayout superbLayout;
    private RelativeLayout standardLayout;
    private ImageView confirmIcon;
    private LinearLayout dialogLayout;
    private ImageView undamageTick;
    private ImageView standardTick;
    private ImageView superbTick;
    /**
     * Created once in onCreate and reused when confirm is tapped.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Holds the pick that confirm will save; onCreate sets it from the stored value, which
     * defaults to 2.
     */
    private int selectedQuality = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_clarity);
        // Hides the status bar so the picker covers the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        prefsEditor = preferences.edit();
        // All ticks are hidden first so that only the stored choice shows. A stored value outside
        // 1–3 leaves no tick visible while selectedQuality keeps that value.
        resetTicks();
        int sv = preferences.getInt("key", 2);
        selectedQuality = sv;
        if (sv == 1) {
            undamageTick.setVisibility(View.VISIBLE);
        } else if (sv == 2) {
            standardTick.setVisibility(View.VISIBLE);
        } else if (sv == 3) {
            superbTick.setVisibility(View.VISIBLE);
        }
    }

    public void initViews() {
        dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
        undamageQualityText = (TextView) findViewById(R.id.tv_undamage_quality);
        superbQualityText = (TextView) findViewById(R.id.tv_superb_quality);
        standardQualityText = (TextView) findViewById(R.id.tv_standard_quality);

        undamageLayout = (RelativeLayout) findViewById(R.id.rl_undamage);
        superbLayout = (RelativeLayout) findViewById(R.id.rl_superb);
        standardLayout = (RelativeLayout) findViewById(R.id.rl_standard);
        confirmIcon = (ImageView) findViewById(R.id.iv_confirm);

        undamageTick = (ImageView) findViewById(R.id.iv_tick01);
        standardTick = (ImageView) findViewById(R.id.iv_tick02);
        superbTick = (ImageView) findViewById(R.id.iv_tick03);

        undamageLayout.setOnClickListener(this);
        superbLayout.setOnClickListener(this);
        standardLayout.setOnClickListener(this);
        confirmIcon.setOnClickListener(this);
        dialogLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_undamage:
                resetTicks();
                undamageTick.setVisibility(View.VISIBLE);
                selectedQuality = 1;
                break;
            case R.id.rl_superb:
                resetTicks();
                superbTick.setVisibility(View.VISIBLE);
                selectedQuality = 3;
                break;
            case R.id.rl_standard:
                resetTicks();
                standardTick.setVisibility(View.VISIBLE);
                selectedQuality = 2;
                break;

            case R.id.iv_confirm:
                // commit writes synchronously before finish, so the new code is stored by the time
                // the screen closes; its boolean result is not checked.
                prefsEditor.putInt("key", selectedQuality);
                prefsEditor.commit();
                finish();
                break;

            // Tapping the dialog's own layout dismisses the screen without saving the current
            // pick.
            case R.id.dialog_layout:
                finish();
                break;

            default:
                finish();
                break;
        }

    }

    /**
     * Uses INVISIBLE rather than GONE, so the ticks keep their space and the rows do not shift
     * when a tick moves.
     */
    public void resetTicks() {
        undamageTick.setVisibility(View.INVISIBLE);
        standardTick.setVisibility(View.INVISIBLE);
        superbTick.setVisibility(View.INVISIBLE);
    }

    /**
     * Any touch that reaches the activity unconsumed by a view closes it without saving.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }
}
