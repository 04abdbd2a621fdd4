/*
 * Builds one notification and posts it. Tapping it opens the url in a viewer when the url starts
 * with http, and opens SplashActivity otherwise. When imageUrl can be downloaded and decoded, the
 * image is shown as a big picture with the message as its summary. The download runs on the
 * calling thread, and every post uses notification id 0.
 */
package com.meldalor.bcapp.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base_operations.SplashActivity;

import java.io.InputStream;
import java.net.URL;

public class NotificationUtils {
    public static void PostNotification(Context context, String title, String message, String url, String imageUrl) {
        Intent intent;
        // The case-insensitive check also matches https. A url that does not match, or one that
        // throws while the intent is built, leads to SplashActivity instead.
        if (!TextUtils.isEmpty(url) && url.toUpperCase().startsWith("HTTP"))
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
            } catch (Exception e) {
                e.printStackTrace();
                intent = new Intent(context, SplashActivity.class);
            }
        else
            intent = new Intent(context, SplashActivity.class);
        // The request code is the current time cut to an int, so calls made at different times get
        // separate PendingIntents instead of updating one shared intent.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        mBuilder.setSmallIcon(R.drawable.ic_noti);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setTicker(title);
        mBuilder.setAutoCancel(true);
        mBuilder.setColor(context.getResources().getColor(R.color.colorAccent));

        Bitmap bitmap = null;
        try {
            // The image download runs on the calling thread. A null or bad imageUrl is caught, and
            // then no big picture is shown. The stream is closed once read.
            URL imageURL = new URL(imageUrl);
            try (InputStream in = imageURL.openConnection().getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a bitmap, the notification keeps the plain title and text style.
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
            s.setSummaryText(message);
            mBuilder.setStyle(s);
        }

        mBuilder.setContentIntent(pIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 0, a new notification replaces the one currently shown instead of
        // adding another.
        notificationManager.notify(0, mBuilder.build());
    }
}
