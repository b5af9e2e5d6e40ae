/*
 * Sends a link and its note to the server under the stored user token, then turns the reply into a
 * dialog. The request goes through Retrofit's enqueue, so shareLink returns at once and the
 * callbacks run later. Only the success dialog's button leads back to the view, through
 * onSharedSuccessful. Error bodies are read as Result JSON for their message, and a body that
 * can't be read ends in the same no-connection dialog as a network failure.
 */
package com.cyroria.lovejar.fragments.linksharing;

import android.content.Context;
import android.view.View;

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

public class LinkSharingPresenter implements LinkSharingContract.Presenter {
    LinkSharingContract.View mView;
   public LinkSharingPresenter(LinkSharingContract.View linkSharingView){
       mView=linkSharingView;
   }

    @Override
    public void shareLink(Context context,String text, String link) {
       // The service takes the link before the text, the reverse of the order of this method's
       // parameters.
       APIUtils.getAPIService().saveLink(UserUtil.getToken(context),link,text)
               .enqueue(new Callback<Result>() {
                   @Override
                   public void onResponse(Call<Result> call, Response<Result> response) {
                       if(response.isSuccessful()){
                           // The partner's nickname is formatted into the shared-link message, and
                           // tapping the button calls onSharedSuccessful, which the fragment
                           // answers by opening the main activity.
                           ShowDialog.InfoDialogWithCustomeListener(context,
                                   String.format(context.getString(R.string.you_have_shared_link_with), UserUtil.getUser(context).getPartner_nickname()),
                                   context.getString(R.string.great),true,(View view)->mView.onSharedSuccessful());
                       }else{
                           Gson gson =new Gson();
                           Result result;
                           try {
                               result = gson.fromJson(response.errorBody().string(), Result.class);
                               // Gson gives null for an empty body, so that case is raised as an
                               // IOException to reach the same fallback as unreadable JSON.
                               if (result == null) throw new IOException("empty error body");
                               ShowDialog.InfoDialogWithCustomeListener(context,
                                       result.getMessage(),
                                       context.getString(R.string.ok),true,null);
                           } catch (IOException | JsonParseException e) {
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
