/*
 * Reads each view's current click listener through reflection and sets it again wrapped in
 * Guarded, which times taps against its own last accepted one. guard must run after the listener
 * is set, and a later setOnClickListener drops the wrapper.
 */
package com.fennotro.data;

import android.os.SystemClock;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Debounces taps: wraps the click listener a view already has, so a second tap within
 * INTERVAL ms of the last accepted one is dropped.
 */
public class ClickGuard {
    private static final long INTERVAL = 1000;

    public static void guard(View... views) {
        for (View view : views) {
            View.OnClickListener listener = getListener(view);
            // A view with no listener, or one whose listener could not be read, is left as it is;
            // a listener that is already wrapped is not wrapped twice.
            if (listener != null && !(listener instanceof Guarded)) {
                view.setOnClickListener(new Guarded(listener));
            }
        }
    }

    /**
     * Reaches the listener through View's non-public listener info; any failure, such as a missing
     * member, returns null.
     */
    private static View.OnClickListener getListener(View view) {
        try {
            Method getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
            Object info = getListenerInfo.invoke(view);
            Field field = info.getClass().getDeclaredField("mOnClickListener");
            field.setAccessible(true);
            return (View.OnClickListener) field.get(info);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static class Guarded implements View.OnClickListener {
        private final View.OnClickListener listener;
        /**
         * The starting value of -1 lets the first tap through.
         */
        private long lastClick = -1;

        Guarded(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            // Taps at 5000 and 5600 ms: the second is dropped because 600 < 1000 and lastClick is
            // not moved, so a tap at 6000 passes, since 1000 is not below INTERVAL.
            if (lastClick >= 0 && now - lastClick < INTERVAL) {
                return;
            }
            lastClick = now;
            listener.onClick(v);
        }
    }
}
