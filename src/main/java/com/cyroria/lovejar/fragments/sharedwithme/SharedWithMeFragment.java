/*
 * Shows the items shared with the user in a vertical list. Once its view exists, it finds the list
 * and the progress overlay, then asks the presenter to load. The presenter drives the loading
 * overlay and then either hands over a list, which becomes a new adapter, or reports that nothing
 * was found, which reveals an empty-state message. The views found in onViewCreated must be set
 * before any of these callbacks run.
 */
package com.cyroria.lovejar.fragments.sharedwithme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyroria.lovejar.R;
import com.cyroria.lovejar.fragments.designpatterns.BaseFragment;
import com.cyroria.lovejar.net.Media;
import com.cyroria.lovejar.net.User;
import com.cyroria.lovejar.util.ProgressbarUtil;
import com.cyroria.lovejar.util.UserUtil;

import java.util.List;

public class SharedWithMeFragment extends BaseFragment<SharedWithMeContract.Presenter> implements SharedWithMeContract.View{

    private SharedWithMeAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager ;
    private FrameLayout progressbarContainer;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The presenter is attached in onCreate, before onViewCreated calls loadMediaList on it.
        setPresenter(new SharedWithMePresenter(this));
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        initProgressbar();

        // Loading starts only after both views are found, because the presenter calls showLoading
        // straight away.
        presenter.loadMediaList(getCurrentContext());

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_shared_with_me, container, false);
    }
    //to initialize RecyclerView
    private void initRecyclerView(){
        if(getView()!=null) {
            recyclerView = getView().findViewById(R.id.shared_with_me_reyclerview);
            // Fixed size lets RecyclerView skip re-measuring itself when the items change.
            recyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(getCurrentContext());
            recyclerView.setLayoutManager(mLayoutManager);

        }
    }

    //to initialize progress bar
    private void initProgressbar(){
        if(getView()!=null)
            progressbarContainer = getView().findViewById(R.id.progress_overlay);
    }

    @Override
    public void showLoading(){
         ProgressbarUtil.animateView(progressbarContainer, View.VISIBLE, 0.4f, 200);

    }

    @Override
    public void hideLoading(){
        ProgressbarUtil.animateView(progressbarContainer, View.GONE, 0f, 200);
    }

    //if there is no media to display
    @Override
    public void onNoMediaFound(){
        if(getView() !=null){
            RelativeLayout relativeLayout = getView().findViewById(R.id.no_content_container);
            TextView textView = relativeLayout.findViewById(R.id.no_media_txt);
            User user = UserUtil.getUser(getCurrentContext());
            if(user!=null){
                // With a linked partner, the message includes the partner's nickname; otherwise a
                // text about not being linked is used. If no user is stored, the layout's default
                // text stays.
                String text = UserUtil.isUserLinked(getCurrentContext())?
                        String.format(getString(R.string.no_media_shared_for_you_yet),user.getPartner_nickname())
                        :getString(R.string.no_media_shared_for_you_yet_and_not_linked);
                textView.setText(text);
            }
            // The empty-state container is shown whether or not its text was replaced.
            relativeLayout.setVisibility(View.VISIBLE);

        }
    }

    //to show media
    @Override
    public void showMediaList(List<Media> mediaList){
        // Hides the overlay here as well, so the list is uncovered even when this is called
        // without hideLoading.
        ProgressbarUtil.animateView(progressbarContainer, View.GONE, 0f, 200);
        // A new adapter is built for each list it receives, and the list object is passed without
        // copying.
        adapter = new SharedWithMeAdapter(getCurrentContext(),mediaList);
        recyclerView.setAdapter(adapter);
    }
}
