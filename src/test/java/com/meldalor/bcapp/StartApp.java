/*
 * Resets the app driver, optionally seeds a logged-in user in the preference store, and only then
 * starts the app, so the launch sees that user. It prints each returned screen's class, title and
 * texts, then draws the last screen's decor view into an ARGB bitmap and writes it as a PNG.
 */
package com.meldalor.bcapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ks.myutils.utils.GSONUtils;
import com.meldalor.bcapp.beans.models.User;
import com.meldalor.bcapp.helper.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (see README): launches the app from its launcher activity under Robolectric,
 * prints each screen it reaches and saves the last one as target/start-screen.png.
 * With -Dstart.user=EMAIL the device holds that user as a previous log-in left it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.reset();
        // An empty default means no user is seeded and the app starts as on a fresh device.
        String email = System.getProperty("start.user", "");
        if (!email.isEmpty()) {
            User user = new User();
            user._ID = "start-user";
            user._Email = email;
            // The name is the text before the first '@'; an address without '@' gives the whole
            // string.
            user._Name = email.split("@")[0];
            PreferenceHelper.getInstance().setLoggedInUser(GSONUtils.createStringFromObj(user));
        }
        List<Activity> screens = AppDriver.startApp();
        for (Activity screen : screens) {
            System.out.println("== " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
            for (String text : AppDriver.texts(screen.getWindow().getDecorView())) {
                System.out.println("   " + text);
            }
        }
        // Takes the last activity reached; an empty list from startApp throws
        // IndexOutOfBoundsException here.
        View root = screens.get(screens.size() - 1).getWindow().getDecorView();
        // A view that was never laid out reports 0 by 0, and createBitmap rejects a zero size, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is resolved against the working directory; if the target folder does not exist,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen saved to " + png.getAbsolutePath());
    }
}
