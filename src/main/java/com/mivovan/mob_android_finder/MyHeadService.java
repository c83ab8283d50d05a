/*
 * Shows a tappable head image over other apps and pauses the shared ring when it is tapped.
 * onCreate builds the image and adds it to the window manager, and onDestroy removes it again, so
 * starting and stopping the service shows and hides the head.
 */
package com.mivovan.mob_android_finder;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * The floating head shown over other apps while the ring plays. A tap on it pauses the ring.
 */
public class MyHeadService extends Service {
    /**
     * Kept from onCreate so that onDestroy removes the head from the same window manager.
     */
    private WindowManager windowManager;
    private ImageView head;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        head = new ImageView(this);
        head.setImageResource(R.drawable.android_head);
        // Any exception, such as from a ring that does not exist yet, is only logged.
        head.setOnClickListener(v -> {
            try {
                MainActivity.ring.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Android 8.0 and later accept only TYPE_APPLICATION_OVERLAY for app overlays.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath, and WRAP_CONTENT sizes the
        // window to the image.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        try {
            // Without the overlay permission the head cannot be shown.
            windowManager.addView(head, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If addView failed, removeView throws, and that is only logged.
            windowManager.removeView(head);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
