/*
 * Robolectric tests of the main screen's navigation drawer and of logging out, built on
 * AppTestBase's logged-in user and activity starter. The drawer test opens and closes the drawer
 * through the toolbar button and the back key. It then picks each drawer item through the
 * NavigationView menu and checks the intent that item started. The logout test checks that the
 * stored user and token are cleared, that the splash then heads to LoginActivity, and that
 * declining the exit dialog leaves the login screen running.
 */
package com.cyroria.lovejar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cyroria.lovejar.ui.LoginActivity;
import com.cyroria.lovejar.util.UserUtil;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.time.Duration;

public class DrawerTest extends AppTestBase {

    /**
     * Performs the item's action as a tap would, then takes the next activity the application
     * started. The result is null if the item started nothing, so callers that read it expect a
     * started activity.
     */
    private static Intent select(MainActivity main, int item) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(item, 0);
        return shadowOf(main.getApplication()).getNextStartedActivity();
    }

    /** The drawer slides on draw passes, which Robolectric does not run: the host's part. */
    private static void settle(DrawerLayout drawer) {
        // Advancing the clock a second lets the drawer's scheduled animation steps run.
        // computeScroll then moves the drawer to where its scroller ended, and the last idle runs
        // what that step posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void drawerItems() throws Exception {
        loggedIn("ann");
        MainActivity main = start(MainActivity.class, new Intent());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The navigation button is found by type among the toolbar's children, not by id, so every
        // ImageButton child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back while the drawer is open is expected to close the drawer, not leave the activity.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // With the default resolver the rate item is expected to target the store app's market
        // URI.
        assertEquals("market://details?id=com.cyroria.lovejar", select(main, R.id.nav_rate).getDataString());
        // No store on this phone: the store's web page, in a browser
        String web = "http://play.google.com/store/apps/details?id=com.cyroria.lovejar";
        // The shadow package manager resolves nothing until told. Registering a browser for the
        // web URI, with checkActivities on, makes starting an unresolvable intent throw. The
        // market intent then fails and the app is expected to fall back to the web address.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        assertEquals(web, select(main, R.id.nav_share_app).getDataString());
        // Turned back off so the later items start their intents without needing a resolver.
        shadowOf(app).checkActivities(false);

        // The feedback item starts a chooser, so the email intent is read from inside it through
        // EXTRA_INTENT.
        Intent feedback = select(main, R.id.nav_send_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", feedback.getType());
        assertEquals("Love jar Feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"feedback@app-support.example"}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The two memo items are told apart only by their "type" extra in what is asserted.
        assertEquals("my_memos", select(main, R.id.nav_my_shared_memos).getStringExtra("type"));
        assertEquals("shared_with_me_memos", select(main, R.id.nav_memos_shared_with_me).getStringExtra("type"));
    }

    @Test
    public void logOutAndExit() throws Exception {
        loggedIn("ann");
        MainActivity main = start(MainActivity.class, new Intent());
        // Logout is expected to start LoginActivity and clear the stored user and token before
        // returning.
        assertEquals(LoginActivity.class.getName(), select(main, R.id.action_logout).getComponent().getClassName());
        assertNull(UserUtil.getUser(app));
        assertNull(UserUtil.getToken(app));
        assertTrue(UserUtil.userLoggedOut(app));
        // A fresh splash start after logout must lead to LoginActivity. The await covers the
        // splash's delay.
        start(SplashActivity.class, new Intent());
        await(() -> LoginActivity.class.getName().equals(nextActivity()));

        LoginActivity login = start(LoginActivity.class, new Intent());
        // Back on the login screen asks for confirmation instead of finishing at once.
        login.onBackPressed();
        assertEquals(login.getString(R.string.really_exiting_app), message(latestDialog()));
        // button2 is the dialog's negative button. Declining must dismiss the dialog and leave the
        // activity unfinished.
        latestDialog().findViewById(android.R.id.button2).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(latestDialog().isShowing());
        assertFalse(login.isFinishing());
    }
}
