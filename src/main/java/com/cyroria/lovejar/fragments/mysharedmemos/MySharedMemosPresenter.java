/*
 * Fetches the memos the user has shared and drives the view's loading, list and empty states.
 * loadMediaList shows loading synchronously; the Retrofit callback then hides it on every outcome
 * before showing the list, the empty state for an unsuccessful status, or a no-connection dialog
 * on failure.
 */
package com.cyroria.lovejar.fragments.mysharedmemos;

import android.content.Context;

import com.cyroria.lovejar.R;
import com.cyroria.lovejar.dialogs.ShowDialog;
import com.cyroria.lovejar.net.APIUtils;
import com.cyroria.lovejar.net.MediaList;
import com.cyroria.lovejar.util.UserUtil;

import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MySharedMemosPresenter implements MySharedMemosContract.Presenter {
    MySharedMemosContract.View mMySharedMemosView;
    public MySharedMemosPresenter(MySharedMemosContract.View mySharedMemosView){
        mMySharedMemosView=mySharedMemosView;
    }

    @Override
    public void loadMediaList(Context context) {
        mMySharedMemosView.showLoading();

        APIUtils.getAPIService().getMySharedMemos(UserUtil.getToken(context))
                .enqueue(new Callback<MediaList>() {
                    @Override
                    public void onResponse(Call<MediaList> call, Response<MediaList> response) {
                        if (response.isSuccessful()) {
                            MediaList mediaList = response.body();
                            // Reverses the returned list in place, so the adapter gets the items
                            // in the opposite of the server's order.
                            Collections.reverse( mediaList.getMediaList());
                            mMySharedMemosView.hideLoading();
                            mMySharedMemosView.showMediaList(mediaList.getMediaList());

                        } else {
                            mMySharedMemosView.hideLoading();
                            // Any unsuccessful status, not only an empty result, ends in the
                            // empty-state view.
                            mMySharedMemosView.onNoMediaFound();
                        }
                    }

                    @Override
                    public void onFailure(Call<MediaList> call, Throwable t) {
                        mMySharedMemosView.hideLoading();
                        ShowDialog.errorDialog(context, context.getString(R.string.no_internet));
                    }
                });
    }
}
