/*
 * Shows an editable lined note whose background takes the color passed in the fragment arguments.
 * On the done action it hands the note text, the stored user token and that color to the
 * presenter, which sends them off. When the presenter reports success, the fragment opens the main
 * activity.
 */
package com.cyroria.lovejar.fragments.noticesharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyroria.lovejar.MainActivity;
import com.cyroria.lovejar.R;
import com.cyroria.lovejar.customes.LinedEditText;
import com.cyroria.lovejar.fragments.designpatterns.BaseFragment;
import com.cyroria.lovejar.util.UserUtil;

public class NoteSharingFragment extends BaseFragment<NoteSharingContract.Presenter> implements NoteSharingContract.View , View.OnClickListener {


    LinedEditText noteEdittext;
    /**
     * Static, so every instance of this fragment shares one value, the last color read from
     * arguments. White is the default and means no background color is applied.
     */
    private static int selectedColor = Color.WHITE;

    public static final String COLOR_KEY = "color";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPresenter(new NoteSharingPresenter(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //the color passed in the fragment arguments
        if(getArguments()!=null)selectedColor = getArguments().getInt(COLOR_KEY,Color.WHITE);
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_note_sharing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noteEdittext= view.findViewById(R.id.editable_note);
        // White is skipped so the layout's own background stays. Any other color, such as one
        // passed under COLOR_KEY, replaces it.
        if (selectedColor!= Color.WHITE)
            noteEdittext.setBackgroundColor(selectedColor);
    }

    @Override
    public void onDoneClicked() {
        // The text is read at click time, and an empty note is sent as is.
        String note = noteEdittext.getText().toString();
        presenter.onDoneClicked(getCurrentContext(), UserUtil.getToken(getCurrentContext()), note,selectedColor);
    }

    @Override
    public void onSharedSuccessful() {
        startActivity(new Intent(getActivity(), MainActivity.class));
    }

    @Nullable
    @Override
    public Context getCurrentContext() {
        return getContext();
    }

    @Override
    public Activity getCurrentAcivity() {
        return  getActivity();
    }


    @Override
    public void onClick(View view) {
        // Only the done button is handled, and any other id does nothing.
        switch (view.getId()){
            case R.id.done_btn:
                onDoneClicked();
        }
    }
}
