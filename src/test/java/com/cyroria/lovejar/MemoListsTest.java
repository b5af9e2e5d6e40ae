/*
 * Robolectric tests of SharedActivity's two lists: memos the user shared, and memos shared with
 * the user. Before each test, bob, linked with ann, shares a note, a link and a video with a PNG
 * thumbnail through the app's own API client, so each list starts from three rows on the backend.
 * Each test checks the rows, then the empty-list text for a user with nothing shared or with no
 * partner. Last comes the message shown once the backend is stopped; it has to be last because it
 * stops the backend.
 */
package com.cyroria.lovejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyroria.lovejar.dialogs.NoteDialog;
import com.cyroria.lovejar.net.APIUtils;
import com.cyroria.lovejar.net.IEndpoints;
import com.cyroria.lovejar.net.User;
import com.cyroria.lovejar.ui.SharedActivity;
import com.cyroria.lovejar.util.UserUtil;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Native graphics: the thumbnails are decoded from the bytes that the backend serves. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoListsTest extends AppTestBase {

    /**
     * Kept so the setup can pass bob's token to each API call.
     */
    private User bob;

    /** Bob, linked with ann, shares a note, a link and a video with its thumbnail through the app's API, in that order. */
    @Before
    public void bobShares() throws Exception {
        // Registers Picasso's provider, from which Picasso takes its context, before any list asks
        // it for an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        register("ann");
        bob = loggedIn("bob");
        link(bob, "ann@love.jar");
        IEndpoints api = APIUtils.getAPIService();
        // The note's colour is sent as an ARGB int.
        api.saveNote(bob.getToken(), "Dinner at eight?", 0xFFFF80C0).execute();
        // The link points at the test backend's own port.
        api.saveLink(bob.getToken(), "http://127.0.0.1:" + backend.port() + "/song", "Listen!").execute();
        // The video is 1536 zero bytes, which the row shows as "1.5 KB" (1536 / 1024).
        RequestBody video = RequestBody.create(MediaType.parse("video/mp4"), new byte[1536]);
        BufferedImage thumbnail = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        // Only the top-left pixel is coloured, so reading pixel (0,0) in the list proves the shown
        // bitmap came from this thumbnail.
        thumbnail.setRGB(0, 0, 0xFF3366);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(thumbnail, "png", png);
        // Token and message go as form parts. The message is empty, which the video row shows as
        // "no message".
        api.mediauploader(RequestBody.create(MultipartBody.FORM, bob.getToken()), RequestBody.create(MultipartBody.FORM, ""),
                MultipartBody.Part.createFormData("media", "us.mp4", video), MultipartBody.Part.createFormData("thumbnail",
                        "us.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()))).execute();
    }

    private RecyclerView list(String type, int id) throws Exception {
        SharedActivity shared = start(SharedActivity.class, new Intent(app, SharedActivity.class).putExtra("type", type));
        RecyclerView list = shared.findViewById(id);
        // The await ends on three rows or on the no-content view, so one helper serves both full
        // and empty lists.
        await(() -> list.getChildCount() == 3 || shared.findViewById(R.id.no_content_container).getVisibility() == View.VISIBLE);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Newest first: the video, the link, then the note, which opens whole in a NoteDialog. */
    private static void assertRows(RecyclerView list) throws InterruptedException {
        View video = list.getChildAt(0), link = list.getChildAt(1), note = list.getChildAt(2);
        ImageView thumbnail = video.findViewById(R.id.thumbnail);
        await(() -> thumbnail.getDrawable() != null);
        // 0xFF3366 was written without alpha but reads back as 0xFFFF3366, because the RGB image
        // is opaque.
        assertEquals(0xFFFF3366, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(0, 0));
        assertEquals("1.5 KB", text(video, R.id.filesize));
        assertEquals("no message", text(video, R.id.message));
        assertEquals(View.VISIBLE, video.findViewById(R.id.play_button).getVisibility());
        assertEquals("Listen!", text(link, R.id.message));
        assertEquals("Dinner at eight?", text(note, R.id.note_content));
        note.performClick();
        assertTrue(latestDialog() instanceof NoteDialog && latestDialog().isShowing());
    }

    @Test
    public void mySharedMemos() throws Exception {
        assertRows(list("my_memos", R.id.my_memos_reyclerview));

        // Saving ann's login swaps the stored user, so the same "my_memos" list now shows hers,
        // which is empty.
        UserUtil.saveUserInfo(app, gson(post("login_validation.php", "username", "ann", "password", "secret")));
        RecyclerView empty = list("my_memos", R.id.my_memos_reyclerview);
        assertEquals("You have not shared any media yet.", text((View) empty.getParent(), R.id.no_media_txt));
        assertUnreachable("my_memos");
    }

    @Test
    public void memosSharedWithMe() throws Exception {
        UserUtil.saveUserInfo(app, gson(post("login_validation.php", "username", "ann", "password", "secret")));
        assertRows(list("shared_with_me_memos", R.id.shared_with_me_reyclerview));

        // Bob shared but received nothing, so his text names his partner's nickname. Cat has no
        // partner, which gives a different text.
        UserUtil.saveUserInfo(app, gson(post("login_validation.php", "username", "bob", "password", "secret")));
        RecyclerView empty = list("shared_with_me_memos", R.id.shared_with_me_reyclerview);
        assertEquals("anny has not shared any media with you yet.", text((View) empty.getParent(), R.id.no_media_txt));
        loggedIn("cat");
        empty = list("shared_with_me_memos", R.id.shared_with_me_reyclerview);
        assertEquals("You are not linked with a partner yet.", text((View) empty.getParent(), R.id.no_media_txt));
        assertUnreachable("shared_with_me_memos");
    }

    /** With the backend gone, the loading overlay goes and the failure is said. */
    private void assertUnreachable(String type) throws Exception {
        // The stop lasts for the rest of the test, which is why this helper runs last.
        backend.stop();
        // The dialog from before the start is kept so the await only accepts a new one.
        Dialog before = latestDialog();
        SharedActivity shared = start(SharedActivity.class, new Intent(app, SharedActivity.class).putExtra("type", type));
        await(() -> latestDialog() != before && shared.findViewById(R.id.progress_overlay).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.no_internet), message(latestDialog()));
    }
}
