/*
 * Runs one media upload at a time as a started foreground service. onStartCommand does one of
 * three things: it stops the service, refuses a second upload while isUploading is set, or reads
 * the message, file path, token and thumbnail path from the extras. In that last case it enqueues
 * a multipart Retrofit call and shows an ongoing progress notification under id 2. Progress
 * arrives through the CustomRequestBody.UploadCallbacks methods, and the Retrofit callback stops
 * the service and posts the outcome under id 3. onDestroy clears the flag, cancels any pending
 * call and removes notification 2, which leaves the outcome visible.
 */
package com.cyroria.lovejar.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.cyroria.lovejar.R;
import com.cyroria.lovejar.application.App;
import com.cyroria.lovejar.customes.CustomRequestBody;
import com.cyroria.lovejar.net.APIUtils;
import com.cyroria.lovejar.net.Result;
import com.cyroria.lovejar.ui.SharedActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadService extends Service implements CustomRequestBody.UploadCallbacks {
    /**
     * Shared by startNotification, onProgressUpdate and both Retrofit callbacks. The outcome text
     * is written into this same builder, so the result notification keeps the channel, icon and
     * other settings of the progress notification.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * True from startUpload until onDestroy; it blocks a second upload and gates progress updates.
     */
    private boolean isUploading = false;

    /**
     * Kept so that onDestroy can cancel an upload still in flight, e.g. after a stop request.
     */
    private Call<Result> resultCall;


    public UploadService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        if (intent != null) {
            // A start intent with stop=true ends the service, and onDestroy then cancels the
            // running call.
            if (intent.getBooleanExtra("stop", false)) {
                stopSelf();
            }else {
                if (isUploading) {
                    Toast.makeText(this, getString(R.string.wait_till_upload_finishes), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.file_is_uploading), Toast.LENGTH_LONG).show();
                    Bundle extras = intent.getExtras();
                    String message, filePath, token, thumbnailFilePath;
                    // Without extras, nothing is uploaded and no foreground notification is
                    // started.
                    if (extras != null) {
                        message = extras.getString("message");
                        filePath = extras.getString("file_path");
                        token = extras.getString("token");
                        thumbnailFilePath = extras.getString("thumbnailFilePath");
                        startUpload(message, filePath, token, thumbnailFilePath);
                        startNotification(filePath);
                    }
                }
            }
        }
        // START_NOT_STICKY means that if the process is killed, the service is not recreated, so
        // an interrupted upload does not restart.
        return Service.START_NOT_STICKY;
    }

    private void startUpload(String message, String filePath, String token, String thumbnailFilePath) {
        isUploading = true;
        File file = new File(filePath);
        // The media body gets this service as its UploadCallbacks listener while the thumbnail
        // body gets null, so only the main file drives onProgressUpdate.
        CustomRequestBody fileBody = new CustomRequestBody(file, this);
        MultipartBody.Part thumbnailFileBodyPart = null;
        File thumbnailFile = null;
        if (thumbnailFilePath != null) {
            thumbnailFile = new File(thumbnailFilePath);
        }
        CustomRequestBody thumbnailBody = new CustomRequestBody(thumbnailFile, null);
        // The thumbnail part exists only when a thumbnail path was given; otherwise null is passed
        // in its place.
        if (thumbnailFile != null) {
            thumbnailFileBodyPart = MultipartBody.Part.createFormData("thumbnail", thumbnailFile.getName(), thumbnailBody);
        }

        // The file goes in the form part named media, and the token and message are sent as plain
        // form fields beside it.
        MultipartBody.Part body = MultipartBody.Part.createFormData("media", file.getName(), fileBody);
        RequestBody tokenBody = RequestBody.create(MultipartBody.FORM, token);
        RequestBody messageBody = RequestBody.create(MultipartBody.FORM, message);
        resultCall = APIUtils.getAPIService().mediauploader(
                tokenBody,
                messageBody,
                body,
                thumbnailFileBodyPart
        );
        resultCall.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                // The service is stopped on every response. onDestroy cancels only notification 2,
                // while outcomes are posted under id 3, so the outcome stays visible.
                stopSelf();

                if (response.isSuccessful()) {
                    Intent notificationIntent = new Intent(UploadService.this, SharedActivity.class);
                    notificationIntent.setAction(Intent.ACTION_VIEW);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    notificationIntent.putExtra("type", "my_memos");
                    // Fixed request code 12 with FLAG_ONE_SHOT; a tap opens SharedActivity on the
                    // my_memos view.
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            UploadService.this, 12, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

                    notificationBuilder
                            .setContentTitle(getString(R.string.file_uploaded_successfully))
                            .setContentText(String.format(
                                    getString(R.string.the_file_has_been_successfully_uploaded), file.getName()
                            ))
                            .setProgress(0, 0, false)
                            .setContentIntent(pendingIntent)
                            .setOngoing(false)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .setBigContentTitle(getString(R.string.file_uploaded_successfully))
                                    .setSummaryText(String.format(
                                            getString(R.string.the_file_has_been_successfully_uploaded),
                                            file.getName()
                                    )));
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(3, notificationBuilder.build());
                } else {
                    Gson gson = new Gson();
                    Result errorResponse;
                    try {
                        // A non-2xx body is read as a JSON Result whose result and message fields
                        // become the title and text. An empty body parses to null and is turned
                        // into an IOException.
                        errorResponse = gson.fromJson(response.errorBody().string(), Result.class);
                        if (errorResponse == null) throw new IOException("empty error body");
                        notificationBuilder
                                .setContentTitle(errorResponse.getResult())
                                .setContentText(errorResponse.getMessage())
                                .setOngoing(false)
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .setBigContentTitle(errorResponse.getResult())
                                        .setSummaryText(errorResponse.getMessage()));
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(3, notificationBuilder.build());
                    } catch (IOException | JsonParseException e) {
                        // Unreadable or malformed error bodies fall through to onFailure, which
                        // shows the generic failure notification.
                        onFailure(call, e);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                // Both network failures and errors forwarded from onResponse end here, always with
                // the no_internet text.
                stopSelf();
                notificationBuilder
                        .setContentTitle(getString(R.string.file_upload_failed))
                        .setContentText(getString(R.string.no_internet))
                        .setProgress(0, 0, false)
                        .setOngoing(false)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .setBigContentTitle(getString(R.string.file_upload_failed))
                                .setSummaryText(getString(R.string.no_internet)));
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(3, notificationBuilder.build());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a later start command is accepted again.
        isUploading = false;
        if (resultCall != null) resultCall.cancel();
        stopNotification();
    }

    private void stopNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id 2 is the foreground progress notification created in startNotification.
        notificationManager.cancel(2);
    }

    private void startNotification(String filePath) {
        File file = new File(filePath);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder = new NotificationCompat.Builder(this, App.NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.upload)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentTitle(getString(R.string.file_is_uploading))
                .setContentText(String.format(getString(R.string.filename_is_uploading), file.getName()))
                .setSound(defaultSoundUri)
                .setOnlyAlertOnce(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(getString(R.string.file_is_uploading))
                        .setSummaryText(String.format(getString(R.string.filename_is_uploading), file.getName())));
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        // startForeground with id 2 keeps the service in the foreground during the upload;
        // setOnlyAlertOnce stops later progress updates from replaying the sound.
        startForeground(2, notificationBuilder.build());
    }

    @Override
    public void onProgressUpdate(int progressValue) {
        // Throttles redraws so that only values with an even tens digit are posted, e.g. 25 gives
        // progress 2 and updates while 35 gives 3 and is skipped. Updates therefore come in the
        // bands 0–9, 20–29, 40–49 and so on, drawn against a maximum of 100.
        int progress = progressValue / 10;
        if (isUploading && (progress % 2) < 1) {
            notificationBuilder.setProgress(100, progressValue, false);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(2, notificationBuilder.build());
        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onError() {

    }


}
