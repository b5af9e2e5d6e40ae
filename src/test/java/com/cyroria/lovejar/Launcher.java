package com.cyroria.lovejar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The phone's launcher, played in Robolectric: starts the activity that the manifest names for
 * MAIN/LAUNCHER, lets the splash delay pass and prints which activity the app reached.
 * Run: mvn -q test -Dtest=Launcher [-Dlovejar.base_url=http://127.0.0.1:8080/]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        System.out.println("Launcher: starting " + start.getSimpleName());
        Robolectric.buildActivity(start, main).setup();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        Intent reached = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(reached.getComponent().getClassName()), reached).setup();
        System.out.println("Launcher: the app reached " + reached.getComponent().getShortClassName());
    }
}
