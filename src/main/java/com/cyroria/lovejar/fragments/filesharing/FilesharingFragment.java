/*
 * Lets the user pick an image, video or audio document and send it for upload. The chosen URI
 * comes back in onActivityResult, is kept in a field and passed to the presenter. When the
 * presenter can read the document, it calls showFileInfo with the name, readable size, thumbnail
 * file and bitmap. Upload requires that URI and a stored token, starts an upload service, then
 * opens the main activity.
 */
package com.cyroria.lovejar.fragments.filesharing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyroria.lovejar.MainActivity;
import com.cyroria.lovejar.R;
import com.cyroria.lovejar.dialogs.ShowDialog;
import com.cyroria.lovejar.fragments.designpatterns.BaseFragment;
import com.cyroria.lovejar.services.UploadService;
import com.cyroria.lovejar.util.FileUtils;
import com.cyroria.lovejar.util.UserUtil;

import java.io.File;

public class FilesharingFragment extends BaseFragment<FileSharingContract.Presenter> implements FileSharingContract.View {

    private static final String TAG = "FileSharingFragment";
    /**
     * Identifies the picker request so onActivityResult handles only its own result.
     */
    private static final int READ_REQUEST_CODE = 42;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 121;

    /**
     * Null until a document is picked; onUploadClicked refuses to upload while it is null.
     */
    private Uri uri = null;
    /**
     * Thumbnail image cached by the presenter, or null when the provider gave none or the view was
     * gone when the info arrived.
     */
    private File thumbnailFile = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the presenter exists before BaseFragment.onCreateView
        // checks it, which would otherwise throw.
        setPresenter(new FileSharingPresenter(this));
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called for its presenter check and options-menu flag; its returned view is replaced by
        // the inflated layout.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_filesharing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initButtons();
    }

    private void initButtons() {
        if (getView() != null) {
            Button file_picker_btn = getView().findViewById(R.id.file_picker_btn);
            file_picker_btn.setOnClickListener((View view) -> {
                onChooseFileClicked();
            });
            Button uploadBtn = getView().findViewById(R.id.upload_btn);
            uploadBtn.setOnClickListener((View view) -> {
                onUploadClicked();
            });
        }
    }

    @Override
    public void onUploadClicked() {
        // Read before the URI check; getView is non-null here because the call comes from the
        // upload button.
        String message = ((EditText) getView().findViewById(R.id.message)).getText().toString();

        if (uri == null) {
            ShowDialog.errorDialog(getCurrentContext(), getString(R.string.choose_file_to_continue));
            return;
        }

        String token = UserUtil.getToken(getCurrentContext());
        // Without a stored token the upload is dropped silently, with no dialog.
        if (token == null) {
            return;
        }

        // The service receives a file-system path resolved from the content URI, not the URI
        // itself.
        String path = FileUtils.getPath(getCurrentContext(), uri);
        Intent uploadServiceIntent = new Intent(getCurrentAcivity(), UploadService.class);
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("file_path", path);
        bundle.putString("token", token);
        bundle.putString("thumbnailFilePath", thumbnailFile != null ? thumbnailFile.getPath() : null);
        uploadServiceIntent.putExtras(bundle);
        getCurrentContext().startService(uploadServiceIntent);

        //Intent follows back to MainActivity to go to View
        Intent intent = new Intent(getCurrentContext(), MainActivity.class);
        // Opens the main activity right after starting the service, without waiting for the
        // upload.
        getCurrentContext().startActivity(intent);
    }

    /**
     * In case the permission has not been granted, this method asks for the
     * given permission.
     *
     * @param permission the permission to request
     * @param requestCode the request code passed with the request
     */
    private void askForPermission(String permission, Integer requestCode) {

        // When not yet granted, the permission is requested again whether or not a rationale would
        // apply; no explanation is shown.
        if (ContextCompat.checkSelfPermission(getCurrentContext(), permission) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {

                //This is called if user has denied the permission before
                //In this case I am just asking the permission again
                ActivityCompat.requestPermissions(getCurrentAcivity(), new String[]{permission}, requestCode);

            } else {

                ActivityCompat.requestPermissions(getCurrentAcivity(), new String[]{permission}, requestCode);
            }
        } else {
            Toast.makeText(getCurrentContext(), permission + " is already granted.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onChooseFileClicked() {
        if (ContextCompat.checkSelfPermission(getCurrentContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // This click ends after asking; the picker opens on a later click once access is
            // granted.
            askForPermission(Manifest.permission.READ_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The wildcard type is narrowed by EXTRA_MIME_TYPES to images, video and audio, and
        // CATEGORY_OPENABLE limits results to documents that can be opened as a stream, which the
        // presenter needs to copy the file.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*", "audio/*"});
        startActivityForResult(intent, READ_REQUEST_CODE);

    }

    @Override
    public void showFileInfo(String filename, String filesize, File file, Bitmap thumbnail) {
        // If the view is gone, nothing is shown and the thumbnail file is not kept, so a later
        // upload sends no thumbnail path.
        if (getView() != null) {
            View fileInfoView = getView().findViewById(R.id.file_info_container);
            fileInfoView.setVisibility(View.VISIBLE);
            TextView filenameTextView = fileInfoView.findViewById(R.id.filename);
            TextView filesizeTextView = fileInfoView.findViewById(R.id.filesize);
            ImageView thumbnailImageView = fileInfoView.findViewById(R.id.thumbnail);

            filenameTextView.setText(filename);
            filesizeTextView.setText(filesize);
            // A null bitmap, as for audio, clears the image view.
            thumbnailImageView.setImageBitmap(thumbnail);

            this.thumbnailFile = file;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other requests and cancelled picks, keeping any earlier URI.
        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            // Pull that URI using data.getData().
            if (data != null) {
                uri = data.getData();
                // The URI is stored before the presenter runs, so upload is possible even if the
                // presenter shows no info for it.
                presenter.getFileInfo(getCurrentContext(), uri);
            }
        }
    }
}
