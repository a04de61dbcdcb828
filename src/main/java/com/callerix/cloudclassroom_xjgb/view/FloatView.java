/*
 * Image view that the user drags as a floating window. Touch positions become x/y values on the
 * application's shared WindowManager.LayoutParams; on release, the view snaps to one side of the
 * screen. A tap with no movement goes to the listener stored by setOnClickListener, not through
 * normal View click handling. The view must already be added to the window manager with those
 * params, since each move calls updateViewLayout.
 */
package com.callerix.cloudclassroom_xjgb.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.callerix.cloudclassroom_xjgb.MyApplication;

public class FloatView extends ImageView {
    /**
     * 手指触摸的位置
     */
    private float currentY;
    private float currentX;
    /**
     * 手指按下的位置
     */
    private float downY;
    private float downX;
    /**
     * SmallView被触摸时座标位置
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * 浮动小窗口的参数
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * 用于更新小悬浮窗的位置
     */
    private WindowManager windowManager;

    private int screenWidth;

    private View.OnClickListener clickListener;


    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutParams = ((MyApplication) getContext().getApplicationContext()).getWindowParams();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public FloatView(Context context) {
        super(context);
        layoutParams = ((MyApplication) getContext().getApplicationContext()).getWindowParams();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect frame = new Rect();
        this.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        // x is the finger's distance from the right side of the screen: on a 1080 px screen, rawX
        // 900 gives 180. y is measured from below the status bar.
        currentX = screenWidth - event.getRawX();
        currentY = event.getRawY() - statusBarHeight;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The finger's offset inside the view is subtracted on later moves so the view
                // does not jump under the finger.
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downX = currentX;
                downY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only x is set here; updatePosition sets y from the same offsets.
                layoutParams.x = (int) (currentX - touchOffsetX);
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                snapToEdge();

                touchOffsetX = touchOffsetY = 0;

                // Counts as a click only if the release point equals the press point exactly; any
                // pixel of movement makes it a drag.
                if (currentX - downX == 0 && currentY - downY == 0) {
                    // isClick
                    if (clickListener != null) {
                        clickListener.onClick(FloatView.this);
                    }
                }
                break;
        }
        // Consumes every event so the whole gesture stays with this view.
        return true;
    }

    private void snapToEdge() {
        int newPosX;
        // Snaps to x = screenWidth if the view has been dragged at least half the screen away,
        // else to 0. For example, on 1080 px, 700 - 50 = 650 ≥ 540 gives 1080.
        newPosX = (int) (currentX - touchOffsetX) >= screenWidth / 2 ? screenWidth
                : 0;
        layoutParams.x = newPosX;
        updatePosition();
    }

    /**
     * Stores the listener instead of passing it to super, so it runs only from ACTION_UP in
     * onTouchEvent.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    private void updatePosition() {
        layoutParams.y = (int) (currentY - touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }
}
