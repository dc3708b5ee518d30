package com.lorberia.talkingtimerplus;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the time buttons. A press clicks once; held, the click repeats after
 * initialInterval ms and then every normalInterval ms until the finger is lifted.
 */
public class RepeatListener implements View.OnTouchListener {
    private final Handler handler = new Handler();
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View touchedView;

    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // A button that was disabled while held (the timer started, say) stops repeating.
            if (touchedView != null && touchedView.isEnabled()) {
                handler.postDelayed(this, normalInterval);
                clickListener.onClick(touchedView);
            }
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, initialInterval);
                touchedView = view;
                touchedView.setPressed(true);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                view.setPressed(false);
                touchedView = null;
                return true;
        }
        return false;
    }
}
