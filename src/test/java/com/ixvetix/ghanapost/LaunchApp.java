package com.ixvetix.ghanapost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone's launcher does (run on request: mvn -q test -Dtest=LaunchApp): the
 * stand-in server up, the launcher activity started with the launcher intent, then each activity
 * it starts in turn. Prints each screen reached and saves target/screenshots/launch.png of the last.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    /**
     * Follows the app from its launch intent through each activity it starts, then saves a picture
     * of the last screen reached.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        TestSupport.server();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // The loop stops once an activity starts nothing, or starts an implicit intent whose class
        // cannot be loaded.
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Runs work already due on the main looper, so an activity started from a posted task
            // is still seen as the next start.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen: " + screen.getSimpleName());
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        // The qualifiers give a 360x640 dp screen at xhdpi (2x), so the bitmap is about 720x1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/launch.png");
        // FileOutputStream fails if the directory is missing, as it is on a first run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
