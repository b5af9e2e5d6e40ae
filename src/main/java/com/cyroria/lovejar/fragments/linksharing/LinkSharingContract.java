/*
 * Pairs the link-sharing screen with its presenter: the view reports the share tap and hears of
 * success, and the presenter sends the text and link with a context.
 */
package com.cyroria.lovejar.fragments.linksharing;

import android.content.Context;

import com.cyroria.lovejar.fragments.designpatterns.BasePresenter;
import com.cyroria.lovejar.fragments.designpatterns.BaseView;

public interface LinkSharingContract {
    interface View extends BaseView<LinkSharingContract.Presenter> {
        void onShareClicked();

        void onSharedSuccessful();
    }
    interface Presenter extends BasePresenter {

        void shareLink(Context context, String text, String link);
    }
}
