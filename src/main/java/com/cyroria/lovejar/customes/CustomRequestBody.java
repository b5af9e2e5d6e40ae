package com.cyroria.lovejar.customes;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/** A request body over a file that reports, on the main thread, the percentage sent. */
public class CustomRequestBody extends RequestBody {

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }

    private static final int CHUNK_SIZE = 2048;

    private final File file;
    private final UploadCallbacks listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CustomRequestBody(File file, UploadCallbacks listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return MediaType.parse(type != null ? type : "application/octet-stream");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long length = file.length();
        long uploaded = 0;
        byte[] buffer = new byte[CHUNK_SIZE];
        try (FileInputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                int percentage = (int) (100 * uploaded / Math.max(length, 1));
                post(() -> listener.onProgressUpdate(percentage));
            }
        } catch (IOException e) {
            post(() -> listener.onError());
            throw e;
        }
        post(() -> listener.onFinish());
    }

    private void post(Runnable callback) {
        if (listener != null) handler.post(callback);
    }
}
