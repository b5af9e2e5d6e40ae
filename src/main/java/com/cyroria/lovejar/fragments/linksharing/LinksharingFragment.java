/*
 * Lets the user type a link and a note, previews the link while it is typed, and sends both
 * through the presenter when the share button is tapped. The fragment makes its own
 * LinkSharingPresenter in onCreate, and the layout fields are looked up in onViewCreated, so
 * onShareClicked does nothing until they exist. The previewable flag ties two listeners together:
 * the preview's data-ready callback sets it, and the text watcher's afterTextChanged reads it and
 * clears it to decide whether the preview is shown. A successful share ends by opening the main
 * activity.
 */
package com.cyroria.lovejar.fragments.linksharing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyroria.lovejar.MainActivity;
import com.cyroria.lovejar.R;
import com.cyroria.lovejar.customes.CustomLinkEditText;
import com.cyroria.lovejar.dialogs.ShowDialog;
import com.cyroria.lovejar.fragments.designpatterns.BaseFragment;
import com.freesoulapps.preview.android.Preview;

import java.net.MalformedURLException;
import java.net.URL;

public class LinksharingFragment extends BaseFragment<LinkSharingContract.Presenter> implements LinkSharingContract.View, Preview.PreviewListener {

    private CustomLinkEditText linkTV;
    private EditText note;
    private Preview mPreview;
    /**
     * Set when the preview reports loaded data, and read and reset after each text edit.
     */
    private boolean previewable =false;
    private Button shareBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter gets this fragment as its view and is in place before the base onCreate
        // runs.
        setPresenter(new LinkSharingPresenter(LinksharingFragment.this));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        return inflater.inflate(R.layout.fragment_linksharing, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayoutItems();
    }

    private void initLayoutItems() {
        if (getView()!=null){
            linkTV = getView().findViewById(R.id.link);
            mPreview=getView().findViewById(R.id.preview);
            // This listener passes on only text that parses as a URL; text such as "abc" throws
            // MalformedURLException, which is swallowed, and the preview is left as it was.
            linkTV.addListener(new CustomLinkEditText.CustomEditTextListener() {

                @Override
                public void onUpdate() {
                    try{
                        mPreview.setData(new URL(linkTV.getText().toString()).toString());
                        mPreview.setVisibility(View.VISIBLE);

                    }catch (MalformedURLException e){
                    }

                }
            });
            mPreview.setListener(new Preview.PreviewListener() {
                @Override
                public void onDataReady(Preview preview) {
                    previewable=true;
                    mPreview.setMessage(preview.getLink());
                }
            });
            // Every edit hides the preview first; it comes back only through afterTextChanged or
            // the custom listener above.
            linkTV.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    mPreview.setVisibility(View.GONE);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mPreview.setVisibility(View.GONE);
                    // Unlike the custom listener, this path hands the raw text to the preview, not
                    // only text that parses as a URL.
                    if(!linkTV.getText().toString().isEmpty()){
                        mPreview.setData(linkTV.getText().toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The preview reappears only if a data-ready callback came in before this edit
                    // finished, and the flag is cleared so the next edit starts unset.
                    if(previewable)
                     mPreview.setVisibility(View.VISIBLE);
                    previewable =false;
                }
            });
            note=getView().findViewById(R.id.note);
            shareBtn = getView().findViewById(R.id.share_link_btn);
            shareBtn.setOnClickListener(v -> onShareClicked());
        }
    }

    @Override
    public void onDataReady(Preview preview) { }

    @Override
    public void onShareClicked() {
        // linkTV stays null until onViewCreated has run initLayoutItems, so a tap before then is
        // ignored.
        if (linkTV!=null){
            if (linkTV.getText().toString().isEmpty()) {
                ShowDialog.errorDialog(getCurrentContext(), "Please add a link first !", getString(R.string.ok),true,null);

            } else {
                // The note text goes first and the link second, matching the presenter's
                // parameters.
                presenter.shareLink(getCurrentContext(),note.getText().toString(),linkTV.getText().toString());
            }
        }
    }

    @Override
    public void onSharedSuccessful() {
        startActivity(new Intent(getActivity(), MainActivity.class));
    }
}
