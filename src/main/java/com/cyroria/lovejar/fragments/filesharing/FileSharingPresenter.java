package com.cyroria.lovejar.fragments.filesharing;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import com.cyroria.lovejar.R;
import com.cyroria.lovejar.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads metadata for a picked document, copies it into the app cache, and hands name, size and an
 * optional thumbnail to the view.
 */
public class FileSharingPresenter implements FileSharingContract.Presenter {

    private static final String TAG = "FileSharingPresenter";

    private FileSharingContract.View filesharingView;

    /**
     * Package-private; the fragment creates it with itself as the view.
     */
    FileSharingPresenter(final FileSharingContract.View view) {
        this.filesharingView = view;
    }

    @Override
    public void getFileInfo(final Context context, final Uri uri) {

        // The query, since it only applies to a single document, will only return
        // one row. There's no need to filter, sort, or select fields, since we want
        // all fields for one document.
        try (Cursor cursor = context.getContentResolver()
                .query(uri, null, null, null, null, null)) {

            // moveToFirst() returns false if the cursor has 0 rows.  Very handy for
            // "if there's anything to look at, look at it" conditionals.
            if (cursor != null && cursor.moveToFirst()) {

                // Note it's called "Display Name". This is
                // provider-specific, and might not necessarily be the file name.
                String displayName = cursor.getString(
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                // If the size is unknown, the value stored is null.  But since an
                // int can't be null in Java, the behavior is implementation-specific,
                // which is just a fancy term for "unpredictable".  So as
                // a rule, check if it's null before assigning to an int.  This will
                // happen often:  The storage API allows for remote files, whose
                // size might not be locally known.
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // May be null, which also skips the thumbnail step below.
                String type = context.getContentResolver().getType(uri);


                // Copy the file into the cache directory so the app has access to it;
                // if it can't be opened, no file info is shown
                try {
                    InputStream input = context.getContentResolver().openInputStream(uri);
                    // Throws FileNotFoundException for names that would leave the cache directory.
                    // The catch below then returns, so the view is never updated.
                    File file = cacheFile(context, displayName);
                    OutputStream output = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[4 * 1024]; // or other buffer size
                        int read;

                        // read returns -1 at end of stream; only the bytes actually read are
                        // written.
                        while ((read = input.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                        }

                        output.flush();
                    } catch (IOException e) {
                        // A failed copy is ignored
                    } finally {
                        if (input != null)
                            try {
                                input.close();
                            } catch (IOException e) {
                                // Ignored
                            }
                    }
                } catch (FileNotFoundException e) {
                    // No showFileInfo call happens on this path.
                    return;
                }


                Bitmap bm = null;
                // Audio files get no thumbnail
                Point p = new Point();
                // Requested thumbnail size in pixels; the provider may return a different size.
                p.set(200, 200);
                File file = null;
                // Substring match, so any type containing "audio" (for example "audio/mpeg") gets
                // no thumbnail.
                if (type != null && !type.contains("audio")) {
                    try {
                        CancellationSignal c = new CancellationSignal();
                        // Returns null when the provider has no thumbnail; bm then stays null and
                        // file is not set.
                        bm = DocumentsContract.getDocumentThumbnail(context.getContentResolver(),
                                uri, p, c);

                        // Save the new image, if the provider gave one
                        if (bm != null) {
                            file = cacheFile(context, displayName);
                            file.createNewFile();
                            //Convert bitmap to byte array
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bm.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                            byte[] bitmapdata = bos.toByteArray();

                            //write the bytes in file
                            FileOutputStream fos = new FileOutputStream(file);
                            fos.write(bitmapdata);
                            fos.flush();
                            fos.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                // Falls back to a localized "unknown" when the provider reports no size.
                String size = null;
                if (!cursor.isNull(sizeIndex)) {
                    // Technically the column stores an int, but cursor.getString()
                    // will do the conversion automatically.
                    size = StringUtil.getReadableSize(cursor.getString(sizeIndex));
                } else {
                    size = context.getString(R.string.unknown);
                }


                // file is non-null only when a thumbnail bitmap was written.
                filesharingView.showFileInfo(displayName,
                        size,
                        file,
                        bm);
            }
        }
    }

    /**
     * Keeps the copy inside the cache directory. getName drops directory parts ("a/b.png" becomes
     * "b.png"). The canonical check rejects names like "..", whose canonical path is the cache
     * directory's parent.
     */
    private static File cacheFile(final Context context, final String displayName) throws FileNotFoundException {
        File cacheDir = context.getCacheDir();
        File file = new File(cacheDir, new File(displayName).getName());
        try {
            String base = cacheDir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(base)) {
                throw new FileNotFoundException(displayName);
            }
        } catch (IOException e) {
            // Failure to resolve paths is reported like a rejected name, so callers handle one
            // exception type.
            throw new FileNotFoundException(displayName);
        }
        return file;
    }
}
