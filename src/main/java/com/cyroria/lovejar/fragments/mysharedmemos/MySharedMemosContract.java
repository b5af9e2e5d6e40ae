/*
 * Defines how the shared-memos screen and its presenter talk: the presenter loads the list given a
 * context, and the view shows loading, the resulting items or an empty state.
 */
package com.cyroria.lovejar.fragments.mysharedmemos;

import android.content.Context;

import com.cyroria.lovejar.fragments.designpatterns.BasePresenter;
import com.cyroria.lovejar.fragments.designpatterns.BaseView;
import com.cyroria.lovejar.net.Media;

import java.util.List;

public interface MySharedMemosContract {
    interface View  extends BaseView<MySharedMemosContract.Presenter>{
        void onNoMediaFound();

        void showLoading();

        void hideLoading();

        void showMediaList(List<Media> allMemos);
    }
    interface Presenter extends BasePresenter{
        void loadMediaList(Context context);

    }
}
