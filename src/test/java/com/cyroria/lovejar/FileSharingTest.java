/*
 * Robolectric tests of sharing a file. The user picks it through the document picker,
 * ShareActivity shows its name, size and thumbnail, and its path goes to UploadService, which
 * reports progress and the result in notifications. A ContentProvider under the "documents"
 * authority answers the picker's URIs. Its static fields choose the file, the MIME type and
 * whether a path column is given, and the first test changes them between cases, so the order of
 * its steps matters. Uploads go to AppTestBase's backend, whose media and thumb folders are
 * checked afterwards. Failures come from a stopped or failing backend.
 */
package com.cyroria.lovejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroria.lovejar.net.User;
import com.cyroria.lovejar.services.UploadService;
import com.cyroria.lovejar.ui.ShareActivity;
import com.cyroria.lovejar.ui.SharedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Native graphics: Robolectric's legacy ImageDecoder can't read the provider's thumbnail. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileSharingTest extends AppTestBase {

    /** The phone's document provider: one image, its name, size and path. */
    public static class Documents extends ContentProvider {
        /**
         * The file that every URI of this provider resolves to, whatever the URI's path. It is
         * static so the test can set it before the provider is created, and it must be set before
         * any query or openFile, which dereference it.
         */
        static File image;
        /**
         * getType returns this for every URI. The image, audio and PDF cases switch it.
         */
        static String type = "image/png";
        /**
         * When false, query leaves out the DATA column, so the app gets no file path for the
         * document.
         */
        static boolean withPath = true;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Arrays.copyOf trims the column names and the row to the same count, so the two
            // always line up. A count of 3 keeps DISPLAY_NAME, SIZE and DATA; a count of 2 drops
            // DATA.
            int columns = withPath ? 3 : 2;
            MatrixCursor cursor = new MatrixCursor(Arrays.copyOf(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.DATA}, columns));
            // image.length() gives SIZE as a long. For the padded PNG that is 12288.
            cursor.addRow(Arrays.copyOf(new Object[]{image.getName(), image.length(), image.getPath()}, columns));
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return type;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens read-only, whatever mode is asked for.
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * The remaining operations do nothing; these tests only query, ask the type and open the
         * file.
         */
        public boolean onCreate() { return true; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Every file share starts ShareActivity with type "file". Each call gives a new activity
     * instance.
     */
    private ShareActivity shareFile() {
        return start(ShareActivity.class, new Intent(app, ShareActivity.class).putExtra("type", "file"));
    }

    @Test
    public void pickAndUploadAnImage() throws Exception {
        User bob = loggedIn("bob");
        register("ann");
        // Linking gives bob a partner. Without one the backend refuses the upload, as
        // uploadWithoutFileOrPartner shows.
        link(bob, "ann@love.jar");
        // Placed in the app's data directory, the parent of its cache directory.
        Documents.image = new File(app.getCacheDir().getParentFile(), "photo.png");
        // A real PNG, padded to 12 KB after its end
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        // copyOf pads with zero bytes up to 12288, which is 12 × 1024 and shows as "12.0 KB". The
        // zeros sit after the PNG's end, so the image still decodes.
        Files.write(Documents.image.toPath(), Arrays.copyOf(png.toByteArray(), 12288));
        Robolectric.setupContentProvider(Documents.class, "documents");

        ShareActivity share = shareFile();
        // Without the storage permission, the first click only requests it. After the grant, the
        // second click starts the picker.
        share.findViewById(R.id.file_picker_btn).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(share).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        share.findViewById(R.id.file_picker_btn).performClick();
        Intent picker = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(share).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents/photo")));

        assertEquals(View.VISIBLE, share.findViewById(R.id.file_info_container).getVisibility());
        assertEquals("photo.png", ((TextView) share.findViewById(R.id.filename)).getText().toString());
        assertEquals("12.0 KB", ((TextView) share.findViewById(R.id.filesize)).getText().toString());
        // A non-null bitmap means a thumbnail was decoded from the provider's file, which needs
        // native graphics mode.
        assertNotNull(((BitmapDrawable) ((ImageView) share.findViewById(R.id.thumbnail)).getDrawable()).getBitmap());

        share.findViewById(R.id.upload_btn).performClick();
        Intent upload = shadowOf(app).getNextStartedService();
        // The path handed to the service comes from the provider's DATA column.
        assertEquals(Documents.image.getPath(), upload.getStringExtra("file_path"));
        // Once the upload starts, the share screen returns the user to MainActivity.
        assertEquals(MainActivity.class.getName(), nextActivity());

        // The commands use start ids 1 and 2. The second arrives while the first upload runs and
        // is expected to be turned away with a toast, not to start a second upload.
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        assertEquals("File is uploading", shadowOf(shadowOf(service.get()).getLastForegroundNotification()).getContentTitle());
        service.withIntent(upload).startCommand(0, 2);
        assertEquals(app.getString(R.string.wait_till_upload_finishes), ShadowToast.getTextOfLatestToast());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 3 ends an upload. Notification 2 carries the progress, which reaches 100 on
        // success.
        await(() -> shadowOf(notifications).getNotification(3) != null);
        Notification done = shadowOf(notifications).getNotification(3);
        assertEquals("File uploaded successfully", shadowOf(done).getContentTitle());
        assertEquals(100, shadowOf(shadowOf(notifications).getNotification(2)).getProgress());
        // The success notification opens SharedActivity on the user's own memos.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(SharedActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("my_memos", open.getStringExtra("type"));

        // The backend stores exactly one upload, under a name ending in "_photo.png", with all
        // 12288 bytes kept, padding included. A thumbnail is also written to the thumb folder.
        File[] media = new File(backendFolder, "media").listFiles();
        assertEquals(1, media.length);
        assertTrue(media[0].getName().endsWith("_photo.png"));
        assertEquals(12288, media[0].length());
        assertNotNull(new File(backendFolder, "thumb").listFiles()[0]);

        // An audio file gets no thumbnail
        Documents.type = "audio/mpeg";
        // Documents.image is still the padded PNG and only the type changes, so the size stays
        // "12.0 KB" and the missing thumbnail follows from the MIME type alone.
        ShareActivity audio = shareFile();
        audio.findViewById(R.id.file_picker_btn).performClick();
        shadowOf(audio).receiveResult(shadowOf(audio).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://documents/song")));
        assertEquals("12.0 KB", ((TextView) audio.findViewById(R.id.filesize)).getText().toString());
        // The view is expected to hold a BitmapDrawable whose bitmap is null, not to have no
        // drawable at all.
        assertNull(((BitmapDrawable) ((ImageView) audio.findViewById(R.id.thumbnail)).getDrawable()).getBitmap());

        // A document with no thumbnail and no path (a cloud provider's): none shown, a copy uploaded
        Documents.type = "application/pdf";
        // Without the DATA column, the file_path given to the service must be a copy, named after
        // the document and holding the same bytes.
        Documents.withPath = false;
        Documents.image = new File(app.getCacheDir().getParentFile(), "letter.pdf");
        Files.write(Documents.image.toPath(), "%PDF-1.4 Dear Ann".getBytes());
        ShareActivity pdf = shareFile();
        pdf.findViewById(R.id.file_picker_btn).performClick();
        shadowOf(pdf).receiveResult(shadowOf(pdf).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://documents/letter")));
        assertNull(((BitmapDrawable) ((ImageView) pdf.findViewById(R.id.thumbnail)).getDrawable()).getBitmap());
        pdf.findViewById(R.id.upload_btn).performClick();
        File copy = new File(shadowOf(app).getNextStartedService().getStringExtra("file_path"));
        assertEquals("letter.pdf", copy.getName());
        assertEquals("%PDF-1.4 Dear Ann", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void uploadWithoutFileOrPartner() throws Exception {
        loggedIn("bob");
        ShareActivity share = shareFile();
        // With no file chosen, upload shows a dialog and starts no service.
        share.findViewById(R.id.upload_btn).performClick();
        assertEquals(app.getString(R.string.choose_file_to_continue), message(latestDialog()));
        assertNull(shadowOf(app).getNextStartedService());

        // The backend refuses an upload from a user with no partner: its answer in the notification
        File file = new File(app.getCacheDir(), "song.mp3");
        Files.write(file.toPath(), new byte[100]);
        // The service is started directly here, with the file path, bob's token and an empty
        // message as extras, with no ShareActivity involved.
        Intent upload = new Intent(app, UploadService.class).putExtra("file_path", file.getPath())
                .putExtra("token", bob().getToken()).putExtra("message", "");
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getNotification(3) != null);
        // The backend's refusal text becomes the notification's content text, under the title
        // "error".
        assertEquals("error", shadowOf(shadowOf(notifications).getNotification(3)).getContentTitle());
        assertEquals("You are not linked with a partner yet.", shadowOf(shadowOf(notifications).getNotification(3)).getContentText());

        // No backend, then an error page: the upload is said to have failed
        backend.stop();
        // Each failure case runs a fresh service through lastTitle. Both a stopped backend and an
        // HTML 500 page must end in the same "failed" title.
        assertEquals(app.getString(R.string.file_upload_failed), lastTitle(upload, notifications));
        failingBackend(500, "<html><body>Bad Gateway</body></html>", 1000);
        assertEquals(app.getString(R.string.file_upload_failed), lastTitle(upload, notifications));

        // Stopped while an upload waits on the server: it is cancelled, and its progress notification stays gone
        Files.write(file.toPath(), new byte[16 << 20]);
        // Clears the last result so the await below sees only this upload's end.
        notifications.cancel(3);
        ServiceController<UploadService> slow = Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        // Waits until progress is above zero, so the stop reaches an upload already under way.
        await(() -> shadowOf(notifications).getNotification(2) != null && shadowOf(shadowOf(notifications).getNotification(2)).getProgress() > 0);
        // The stop comes as a second command with "stop" set to true, and then the service is
        // destroyed.
        slow.withIntent(new Intent().putExtra("stop", true)).startCommand(0, 2).destroy();
        await(() -> shadowOf(notifications).getNotification(3) != null);
        // Notification 3 still arrives, but the progress notification must not come back after the
        // cancel.
        assertNull(shadowOf(notifications).getNotification(2));
    }

    /** Runs the upload in a new UploadService and gives the title of the notification that ends it. */
    private static String lastTitle(Intent upload, NotificationManager notifications) throws InterruptedException {
        // Cancelling 3 first keeps an earlier run's notification from satisfying the await.
        notifications.cancel(3);
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        await(() -> shadowOf(notifications).getNotification(3) != null);
        return shadowOf(shadowOf(notifications).getNotification(3)).getContentTitle().toString();
    }

    private User bob() {
        // Reads the logged-in user from storage, because this test does not keep loggedIn's
        // result.
        return com.cyroria.lovejar.util.UserUtil.getUser(app);
    }
}
