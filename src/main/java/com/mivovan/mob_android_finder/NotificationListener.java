package com.mivovan.mob_android_finder;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Each posted notification is told to MainActivity through the local "Msg" broadcast, which
 * pauses detection while the notification option is on.
 */
public class NotificationListener extends NotificationListenerService {
    @Override
    public void onListenerConnected() {
        MyBoolean.isNotificationAccessEnabled = true;
    }

    @Override
    public void onListenerDisconnected() {
        MyBoolean.isNotificationAccessEnabled = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("Msg"));
    }
}
