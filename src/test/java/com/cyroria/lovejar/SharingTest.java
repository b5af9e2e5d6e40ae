/*
 * Robolectric tests of ShareActivity's note and link sharing between linked partners, checked
 * against what the backend then lists as shared with ann. linkedCouple logs bob in, links him to
 * ann and lets the splash pass to MainActivity. share starts ShareActivity with a type and a
 * colour. A local HttpServer serves the page whose title the link preview shows. The last test
 * covers a user with no partner and a stopped or failing backend, each expected to end in a dialog
 * message.
 */
package com.cyroria.lovejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.cyroria.lovejar.customes.CustomLinkEditText;
import com.cyroria.lovejar.net.User;
import com.cyroria.lovejar.ui.ShareActivity;
import com.freesoulapps.preview.android.Preview;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SharingTest extends AppTestBase {

    private void linkedCouple() throws Exception {
        User bob = loggedIn("bob");
        register("ann");
        link(bob, "ann@love.jar");
        start(SplashActivity.class, new Intent());
        await(() -> MainActivity.class.getName().equals(nextActivity()));
    }

    private ShareActivity share(String type, int color) {
        return start(ShareActivity.class, new Intent(app, ShareActivity.class).putExtra("type", type).putExtra("color", color));
    }

    private String sharedWithAnn() throws Exception {
        // Logs in as ann on the backend directly, so her token can fetch what bob shared.
        User ann = gson(post("login_validation.php", "username", "ann", "password", "secret"));
        return post("getsharedwithme.php", "token", ann.getToken());
    }

    @Test
    public void shareAColouredNote() throws Exception {
        linkedCouple();
        MainActivity main = start(MainActivity.class, new Intent());
        // The first note dialog is declined, and the negative button must start nothing. The
        // second is accepted and must start a share with type "note" and some colour.
        main.findViewById(R.id.share_note_fab).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(nextActivity());
        main.findViewById(R.id.share_note_fab).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent picked = shadowOf(app).getNextStartedActivity();
        assertEquals("note", picked.getStringExtra("type"));
        assertTrue(picked.hasExtra("color"));

        // The colour that the picker gave, here a pink one
        ShareActivity note = share("note", 0xFFFF80C0);
        EditText paper = note.findViewById(R.id.editable_note);
        assertTrue(paper.getHeight() > 0); // on screen, below the toolbar and the ad view
        assertEquals(0xFFFF80C0, ((ColorDrawable) paper.getBackground()).getColor());
        paper.setText("Dinner at eight?");
        note.findViewById(R.id.done_btn).performClick();
        await(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("You have shared a note with anny", message(latestDialog()));
        latestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity());
        // The backend reports a note's size as "0" and keeps its text in media_file_note. The
        // colour is stored as the int's signed decimal, which is why the int is concatenated into
        // the expected string.
        assertTrue(sharedWithAnn().contains("\"media_file_type\":\"note\",\"media_file_size\":\"0\","
                + "\"media_file_note\":\"Dinner at eight?\""));
        assertTrue(sharedWithAnn().contains("\"media_color\":\"" + 0xFFFF80C0 + "\""));
    }

    @Test
    public void shareALinkWithItsPreview() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back to build the URL.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", exchange -> {
            byte[] page = "<html><head><title>Our song</title></head></html>".getBytes(StandardCharsets.UTF_8);
            // The declared length matches the body, so the response is sent with a fixed length
            // rather than chunked.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/song";
        linkedCouple();
        ShareActivity share = share("link", 0);
        share.findViewById(R.id.share_link_btn).performClick();
        // Sharing with an empty link field is refused with a dialog.
        assertEquals("Please add a link first !", message(latestDialog()));

        // Pasting the link refreshes the preview
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", url));
        CustomLinkEditText link = share.findViewById(R.id.link);
        // The link is pasted through the text context menu, the path this test relies on to
        // refresh the preview.
        link.onTextContextMenuItem(android.R.id.paste);
        Preview preview = share.findViewById(R.id.preview);
        // The preview's first child shows the fetched page title.
        await(() -> url.equals(preview.getLink()) && ((TextView) preview.getChildAt(0)).getText().toString().equals("Our song"));
        // The site is stopped once the preview has loaded, and the share below still succeeds
        // without it.
        site.stop(0);

        ((EditText) share.findViewById(R.id.note)).setText("Listen!");
        share.findViewById(R.id.share_link_btn).performClick();
        await(() -> message(latestDialog()).startsWith("You have shared a link"));
        assertEquals("You have shared a link with anny", message(latestDialog()));
        latestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertTrue(sharedWithAnn().contains("\"media_link\":\"" + url + "\""));
    }

    @Test
    public void unlinkedUserSharesNothing() throws Exception {
        loggedIn("bob");
        ShareActivity note = share("note", 0);
        note.findViewById(R.id.done_btn).performClick();
        await(() -> latestDialog() != null);
        assertEquals("You are not linked with a partner yet.", message(latestDialog()));
        // The refusal must leave nothing stored on the backend for bob.
        assertFalse(backendHolds("bob"));

        // No backend, then an error with an empty body: said, for a note and a link
        ShareActivity link = share("link", 0);
        ((EditText) link.findViewById(R.id.link)).setText("http://love.jar/song");
        // The link field is filled before the backend stops, so the link share gets past its
        // empty-field check.
        backend.stop();
        assertEquals(app.getString(R.string.no_internet), said(note, R.id.done_btn));
        assertEquals(app.getString(R.string.no_internet), said(link, R.id.share_link_btn));
        // A 500 with an empty body is expected to be reported as no internet, the same as no
        // backend at all.
        failingBackend(500, "", 0);
        assertEquals(app.getString(R.string.no_internet), said(note, R.id.done_btn));
        assertEquals(app.getString(R.string.no_internet), said(link, R.id.share_link_btn));

        // The up arrow goes back to MainActivity (Robolectric's navigateUpTo goes nowhere: its target is checked)
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(note).getComponent().getClassName());
    }

    /** Presses the button and gives the message of the dialog that follows. */
    private static String said(ShareActivity share, int button) throws InterruptedException {
        // said compares dialog identity, so a dialog left over from an earlier step does not
        // count.
        Dialog before = latestDialog();
        share.findViewById(button).performClick();
        await(() -> latestDialog() != before);
        return message(latestDialog());
    }

    private boolean backendHolds(String name) throws Exception {
        User user = gson(post("login_validation.php", "username", name, "password", "secret"));
        // A "media" key in bob's shared-memos answer is taken as the sign that something was
        // stored.
        return post("getmysharedmemos.php", "token", user.getToken()).contains("\"media\"");
    }
}
