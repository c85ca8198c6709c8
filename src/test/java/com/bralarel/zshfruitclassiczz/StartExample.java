/*
 * Runs the app once from start to finish, as a user would, and saves two screenshots: the settings
 * screen after turning the lock on, and the lock screen shown after the screen goes off. NATIVE
 * graphics mode makes views render real pixels, so the PNG files show the actual layout.
 */
package com.bralarel.zshfruitclassiczz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// The start: Robolectric plays the Android host, from the launcher to the lock screen.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        PreferenceActivity settings = (PreferenceActivity) Robolectric
                .buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
        // The service is built from the intent the settings screen sent, then created and started
        // as the system would do.
        Robolectric.buildService(LockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        settings.getListView().performItemClick(null, 0, 0); // "Enable screen lock"
        // Idling lets the click's preference write and list refresh finish; jumping the drawables
        // skips the switch animation, so the capture shows its end state.
        shadowOf(Looper.getMainLooper()).idle();
        settings.getListView().jumpDrawablesToCurrentState();
        save(settings, "target/settings.png");

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen-off broadcast makes the service start the lock activity; that intent is
        // replayed to build the activity.
        Intent lock = shadowOf(app).getNextStartedActivity();
        save(Robolectric.buildActivity(ScreenLockActivity.class, lock).setup().get(), "target/lock_screen.png");
    }

    private static void save(Activity activity, String path) throws Exception {
        // setup() has laid out the decor view, so its width and height are the window size; the
        // target folder must already exist for the file to open.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }
}
