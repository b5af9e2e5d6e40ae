/*
 * Shows the user's shared memos in a vertical list, with a progress overlay while they load and an
 * empty-state message when none come back. onViewCreated finds the list and the overlay before
 * asking the presenter to load, because the presenter calls showLoading straight away and that
 * uses the overlay. Each list delivered through showMediaList gets a new adapter.
 */
package com.cyroria.lovejar.fragments.mysharedmemos;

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
import com.cyroria.lovejar.util.ProgressbarUtil;

import java.util.List;

public class MySharedMemosFragment extends BaseFragment<MySharedMemosContract.Presenter> implements MySharedMemosContract.View {
    private RecyclerView recyclerView;
    private MySharedMemosAdapter adapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private FrameLayout progressbarContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPresenter(new MySharedMemosPresenter(MySharedMemosFragment.this));
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        return inflater.inflate(R.layout.fragment_my_shared_memos, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initRecyclerView();
        initProgressbar();
        presenter.loadMediaList(getCurrentContext());
    }
    private void initRecyclerView() {
        if (getView()!=null){
            recyclerView = getView().findViewById(R.id.my_memos_reyclerview);
            // A fixed size tells the RecyclerView that adapter changes don't alter its own size,
            // so it can skip a full relayout on them.
            recyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(getCurrentContext());
            recyclerView.setLayoutManager(mLayoutManager);
        }
    }

    private void initProgressbar() {
        if(getView()!=null){
            progressbarContainer=getView().findViewById(R.id.progress_overlay);
        }
    }

    @Override
    public void onNoMediaFound() {
        if (getView()!=null){
            // The empty-state container is hidden until this call, which sets its text and makes
            // it visible.
            RelativeLayout noContentContainer= getView().findViewById(R.id.no_content_container);
            ((TextView)noContentContainer.findViewById(R.id.no_media_txt)).setText(getString(R.string.no_media_shared_yet));
            noContentContainer.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void showLoading() {
        ProgressbarUtil.animateView(progressbarContainer, View.VISIBLE, 0.4f, 200);
    }

    @Override
    public void hideLoading() {
        ProgressbarUtil.animateView(progressbarContainer, View.GONE, 0, 200);
    }

    @Override
    public void showMediaList(List<Media> allMemos) {
        adapter = new MySharedMemosAdapter(getCurrentContext(), allMemos);
        recyclerView.setAdapter(adapter);
    }
}
