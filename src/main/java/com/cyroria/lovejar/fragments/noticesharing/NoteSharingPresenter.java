/*
 * Sends a note with its color to the server through the shared API service and turns the
 * asynchronous reply into dialogs. A successful reply shows a dialog naming the partner, and
 * closing it tells the view to navigate on. A failed reply shows the server's message, parsed from
 * the error body. A network or parse failure ends in the no-internet error dialog.
 */
package com.cyroria.lovejar.fragments.noticesharing;

import android.content.Context;

import com.cyroria.lovejar.R;
import com.cyroria.lovejar.dialogs.ShowDialog;
import com.cyroria.lovejar.net.APIUtils;
import com.cyroria.lovejar.net.Result;
import com.cyroria.lovejar.util.UserUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoteSharingPresenter implements NoteSharingContract.Presenter {

    NoteSharingContract.View mView;
    public NoteSharingPresenter(NoteSharingContract.View view){
        this.mView = view;
    }


    @Override
    public void onDoneClicked(Context context,String token, String note, int color) {
        // The call is queued, so this method returns at once and the callbacks run later, after
        // the request completes.
        APIUtils.getAPIService().saveNote(token, note,color).enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                if (response.isSuccessful()) {
                    ShowDialog.InfoDialogWithCustomeListener(context, String.format(context.getString(R.string.you_have_shared_note_with),UserUtil.getUser(context).getPartner_nickname()),
                            context.getString(R.string.great),true,(v-> {
                                mView.onSharedSuccessful();
                            }));
                } else {
                    Gson gson = new Gson();
                    try {
                        // Gson yields null for an empty error body, and the next line turns that
                        // into an IOException. That sends it down the same path as an unreadable
                        // or malformed body.
                        Result result = gson.fromJson(response.errorBody().string(), Result.class);
                        if (result == null) throw new IOException("empty error body");
                        ShowDialog.InfoDialogWithCustomeListener(context, result.getMessage(), context.getString(R.string.ok), true, null);

                    } catch (IOException | JsonParseException e) {
                        // Reuses the failure handler, so a bad error body shows the same
                        // no-internet dialog as a network failure.
                        onFailure(call, e);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                ShowDialog.errorDialog(context, context.getString(R.string.no_internet));
            }
        });
    }
}
