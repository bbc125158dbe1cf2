/*
 * Runs as a started foreground service with a low-importance notification and asks the system to
 * restart it after it is killed.
 */
package com.midavia.ehospital.user.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.midavia.ehospital.user.R;

/** Keeps the app in the foreground while the home screen lives, so pushes and chat keep arriving. */
public class ForegroundService extends Service {

    private static final String CHANNEL_ID = "foreground";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only from Android 8.0; creating a channel id that already
        // exists does not duplicate it, so doing this on every start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.foreground_service_text))
                .build();
        // The notification id must be non-zero; 1 is used for this single notification.
        startForeground(1, notification);
        // With START_STICKY the system recreates the service after killing it and calls
        // onStartCommand with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
