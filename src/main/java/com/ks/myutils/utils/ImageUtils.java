package com.ks.myutils.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageUtils {
    /**
     * Largest width or height a loaded image is decoded at; bigger images are downsampled.
     */
    private static final int MAX_SIZE = 1024;

    /**
     * The URL each view should show last, so a late download does not overwrite a newer request
     * (views recycled by adapters).
     */
    private static final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

    /**
     * Shows the placeholder, then the image at url: "file:" URIs, plain paths and "content:" URIs
     * are read right away, "http(s):" URLs on a background thread. A null target does nothing; a
     * null or empty url, or any failure, leaves the placeholder.
     */
    public static void MapImageUrlIntoIV(Context context, final String url, int placeholderRes, final ImageView target) {
        if (target == null) {
            return;
        }
        target.setImageResource(placeholderRes);
        synchronized (requests) {
            requests.put(target, url);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (context == null) {
            context = target.getContext();
        }
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        download(url, target);
                    }
                }).start();
            } else if ("content".equalsIgnoreCase(scheme)) {
                setBitmap(decode(context.getContentResolver().openInputStream(uri)), target);
            } else {
                String path = "file".equalsIgnoreCase(scheme) ? uri.getPath() : url;
                setBitmap(decode(new FileInputStream(path)), target);
            }
        } catch (Exception e) {
            DebugUtils.log(e);
        }
    }

    private static void download(final String url, final ImageView target) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            final Bitmap bitmap = decode(connection.getInputStream());
            target.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (requests) {
                        if (!url.equals(requests.get(target))) {
                            return;
                        }
                    }
                    setBitmap(bitmap, target);
                }
            });
        } catch (Exception e) {
            DebugUtils.log(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void setBitmap(Bitmap bitmap, ImageView target) {
        if (bitmap != null) {
            target.setImageBitmap(bitmap);
        }
    }

    /**
     * Reads and closes the stream; returns null when it holds no decodable image.
     */
    private static Bitmap decode(InputStream in) throws IOException {
        byte[] bytes;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            bytes = out.toByteArray();
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
