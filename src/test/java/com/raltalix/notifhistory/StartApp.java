package com.raltalix.notifhistory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app as a phone's launcher does (Robolectric is the phone), opens each screen
 * that the app starts and saves a picture of each one it shows to target/screens/. On the app picker
 * of a first launch it chooses "next", as a first-time user would. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.raltalix.notifhistory", Splash_Activity.class.getName());
        int shown = 0;
        while (intent != null) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Thread.sleep(500); // lets a screen's background loading finish
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // and its layout
            if (!screen.isFinishing()) {
                View view = screen.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                File file = new File(screens, ++shown + "-" + screen.getClass().getSimpleName() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("shown: " + file);
            }
            if (screen instanceof BlockListActivity) {
                ((Toolbar) screen.findViewById(R.id.toolBar)).getMenu().performIdentifierAction(R.id.next, 0);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // the splash's clock
            intent = shadowOf(screen).getNextStartedActivity();
        }
    }
}
