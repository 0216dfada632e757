package com.raltalix.notifhistory;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.raltalix.notifhistory.Database.DatabaseHandler;
import com.raltalix.notifhistory.Model.NotificationModel;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Opens the app's screens as the app does, installs the apps a test needs, and closes all at the end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public abstract class AppTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    final DatabaseHandler db = new DatabaseHandler(app);
    private final List<ActivityController<?>> opened = new ArrayList<>();

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    /** Opens the screen that the given one started. */
    Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    @After
    public void closeAll() {
        // Destroying unregisters the screens' EventBus subscribers, which outlive a test.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
    }

    /** Runs what is due on the main thread, the next frame's layout included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Opens the main screen of a launch after the first one. */
    Activity openMain() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LanchedApp", false).commit();
        return open(MainActivity.class, null);
    }

    /** An installed app with a label, an icon and a launcher activity. */
    void install(String packageName, CharSequence label) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        packages.setApplicationIcon(packageName, new ColorDrawable());
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    /** Opens the app picker once its apps, loaded in the background, are listed. */
    RecyclerView openPicker() throws InterruptedException {
        RecyclerView apps = open(BlockListActivity.class, null).findViewById(R.id.appList);
        for (int i = 0; i < 500 && apps.getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
        return apps;
    }

    NotificationModel save(String packageName, String title, String message, long time) {
        NotificationModel model = new NotificationModel();
        model.setPackage_name(packageName);
        model.setApp_name(packageName);
        model.setTitle(title);
        model.setMessage(message);
        model.setReceived_time(time);
        model.set_id((int) db.save(app, model));
        return model;
    }

    /** The titles of the saved notifications, in the order they were saved. */
    String savedTitles() {
        ArrayList<String> titles = new ArrayList<>();
        for (NotificationModel model : db.getNotification()) titles.add(model.getTitle());
        return titles.toString();
    }

    /** Dates a saved notification to the given day, as if it had been saved then. */
    void dated(String title, String day) {
        db.getWritableDatabase().execSQL("UPDATE NOTIFICATION_HISTORY_TABLE SET RECEIVED_TIME1 = ? WHERE TITLE = ?", new Object[]{day, title});
    }

    static void choose(Activity screen, int menuItem) {
        ((Toolbar) screen.findViewById(R.id.toolBar)).getMenu().performIdentifierAction(menuItem, 0);
        idle();
    }

    static RecyclerView list(Activity screen, int id) {
        idle();
        return screen.findViewById(id);
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
