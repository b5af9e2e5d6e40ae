/*
 * Pairs the file-sharing view and presenter: the view reacts to the choose-file and upload
 * buttons, and the presenter reads a picked document's details and hands them back through
 * showFileInfo.
 */
package com.cyroria.lovejar.fragments.filesharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cyroria.lovejar.fragments.designpatterns.BasePresenter;
import com.cyroria.lovejar.fragments.designpatterns.BaseView;

import java.io.File;

public interface FileSharingContract {

    interface View extends BaseView<Presenter> {

        void onChooseFileClicked();

        void onUploadClicked();

        void showFileInfo(String filename, String filesize, File file, Bitmap thumbnail);
    }

    interface Presenter extends BasePresenter {

        void getFileInfo(Context context, Uri uri);
    }
}
