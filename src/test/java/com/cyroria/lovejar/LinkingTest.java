/*
 * Robolectric tests of linking two accounts through a shared link. Ann's link button yields text
 * that is shared through a chooser, and opening that link as a VIEW intent reaches SplashActivity.
 * In the first test bob, with no login, opens the link, registers, and ends up linked, with both
 * nicknames checked in the app and on the backend. The second test checks that opening one's own
 * link, or a link whose p value is unknown, is refused with a message and leaves no pending link.
 */
package com.cyroria.lovejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cyroria.lovejar.net.User;
import com.cyroria.lovejar.ui.RegisterActivity;
import com.cyroria.lovejar.util.UserUtil;

import org.junit.Test;

public class LinkingTest extends AppTestBase {

    /** The link that ann shares from her link button. */
    private String sharedLink(MainActivity main) throws Exception {
        // Asserting the button is visible confirms ann is shown the linking option before she
        // shares.
        View linkingButton = main.findViewById(R.id.linking_btn);
        assertEquals(View.VISIBLE, linkingButton.getVisibility());
        linkingButton.performClick();
        await(() -> latestDialog() != null);
        // button1 is the confirm dialog's positive button. Accepting starts a chooser that wraps
        // the ACTION_SEND intent.
        latestDialog().findViewById(android.R.id.button1).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The partner taps the link: the manifest sends it to SplashActivity. */
    private void openLink(String link) {
        // setPackage limits the query to this app, so get(0) is the activity whose intent filter
        // the manifest gives for the link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name);
        start(SplashActivity.class, view);
    }

    @Test
    public void partnersLinkThroughTheSharedLink() throws Exception {
        loggedIn("ann");
        String link = sharedLink(start(MainActivity.class, new Intent()));

        // Bob, with no login on his phone, opens the link: it is checked, then he registers
        UserUtil.deleteUserData(app);
        openLink(link);
        await(() -> RegisterActivity.class.getName().equals(nextActivity()));
        loggedIn("bob");
        MainActivity main = start(MainActivity.class, new Intent());
        // The pending link is expected to be used once bob reaches MainActivity, and cleared
        // afterwards.
        await(() -> UserUtil.isUserLinked(app));
        assertEquals("You are now linked with anny.", message(latestDialog()));
        assertEquals(View.GONE, main.findViewById(R.id.linking_btn).getVisibility());
        assertNull(UserUtil.getLoverLinker(app));

        // Both see each other after the next start
        start(SplashActivity.class, new Intent());
        await(() -> MainActivity.class.getName().equals(nextActivity()));
        TextView relationship = start(MainActivity.class, new Intent()).findViewById(R.id.relationship_txt);
        assertEquals("In relationship with anny", relationship.getText().toString());
        // Ann's own backend record confirms the link from her side, with bob's nickname.
        User ann = gson(post("login_validation.php", "username", "ann", "password", "secret"));
        assertEquals("true", ann.getIs_linked());
        assertEquals("boby", ann.getPartner_nickname());
    }

    @Test
    public void ownOrUnknownLinkIsRefused() throws Exception {
        loggedIn("ann");
        String link = sharedLink(start(MainActivity.class, new Intent()));
        openLink(link);
        await(() -> MainActivity.class.getName().equals(nextActivity()));
        start(MainActivity.class, new Intent());
        await(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("You can't link your profile with itself.", message(latestDialog()));
        assertFalse(UserUtil.isUserLinked(app));

        UserUtil.deleteUserData(app);
        // replaceAll cuts everything from "p=" to the end, so the value becomes "unknown" whatever
        // followed it.
        openLink(link.replaceAll("p=.*", "p=unknown"));
        await(() -> latestDialog().isShowing() && message(latestDialog()).equals("This link is not valid anymore."));
        assertNull(UserUtil.getLoverLinker(app));
    }
}
