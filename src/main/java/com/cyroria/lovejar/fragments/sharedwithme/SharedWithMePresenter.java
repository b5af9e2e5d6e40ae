/*
 * Fetches the items shared with the user using the stored token and passes the result to the view.
 * The loading state is shown before the request and hidden on every outcome. A successful reply is
 * shown in reverse of the server's order, an unsuccessful one is treated as no items, and a
 * network failure shows the no-internet dialog.
 */
package com.cyroria.lovejar.fragments.sharedwithme;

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

public class SharedWithMePresenter implements SharedWithMeContract.Presenter {
    SharedWithMeContract.View mView;
    public SharedWithMePresenter(SharedWithMeContract.View view){
        this.mView = view;

    }

    @Override
    public void loadMediaList(Context context){
        mView.showLoading();
        APIUtils.getAPIService().getSharedWirhMe(UserUtil.getToken(context)).enqueue(new Callback<MediaList>() {
            @Override
            public void onResponse(Call<MediaList> call, Response<MediaList> response) {
                if(response.isSuccessful()){
                    MediaList mediaList = response.body();
                    // Reverses the server's list in place, so the last entry it sent appears
                    // first.
                    Collections.reverse(mediaList.getMediaList());
                    mView.hideLoading();
                    mView.showMediaList(mediaList.getMediaList());

                }else{
                    mView.hideLoading();

                    mView.onNoMediaFound();
                }
            }

            @Override
            public void onFailure(Call<MediaList> call, Throwable t) {
                mView.hideLoading();
                ShowDialog.errorDialog(context, context.getString(R.string.no_internet));
            }
        });
    }
}
