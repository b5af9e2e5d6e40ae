/*
 * Defines the two roles for the list of items shared with the user. The presenter loads the list,
 * and the view shows a loading state, the items, or an empty-state message.
 */
package com.cyroria.lovejar.fragments.sharedwithme;

import android.content.Context;

import com.cyroria.lovejar.fragments.designpatterns.BasePresenter;
import com.cyroria.lovejar.fragments.designpatterns.BaseView;
import com.cyroria.lovejar.net.Media;

import java.util.List;

public interface SharedWithMeContract {
    interface View extends BaseView<SharedWithMeContract.Presenter> {
        void showLoading();

        void hideLoading();

        void onNoMediaFound();

        void showMediaList(List<Media> mediaList);

    }

    interface Presenter extends BasePresenter {
        void loadMediaList(Context context);

    }
}
