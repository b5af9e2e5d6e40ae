/*
 * Defines the two roles for writing and sharing a note. The view reports the done action, the
 * presenter sends the note, and the presenter then tells the view that sharing succeeded.
 */
package com.cyroria.lovejar.fragments.noticesharing;

import android.content.Context;

import com.cyroria.lovejar.fragments.designpatterns.BasePresenter;
import com.cyroria.lovejar.fragments.designpatterns.BaseView;

public interface NoteSharingContract {
    interface View extends BaseView<NoteSharingContract.Presenter> {
        void onDoneClicked();

        void onSharedSuccessful();
    }

    interface Presenter extends BasePresenter {
        void onDoneClicked(Context context, String token, String note, int color);
    }
}
