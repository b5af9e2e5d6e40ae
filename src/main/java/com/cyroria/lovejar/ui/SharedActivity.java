package com.cyroria.lovejar.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cyroria.lovejar.R;
import com.cyroria.lovejar.fragments.mysharedmemos.MySharedMemosFragment;
import com.cyroria.lovejar.fragments.sharedwithme.SharedWithMeFragment;

public class SharedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String type = getIntent().getStringExtra("type");
        if ("my_memos".equals(type)) {
            getSupportActionBar().setTitle(R.string.my_shared_memos);
            replaceFragment(new MySharedMemosFragment());
        } else if ("shared_with_me_memos".equals(type)) {
            getSupportActionBar().setTitle(R.string.memos_shared_with_me);
            replaceFragment(new SharedWithMeFragment());
        }
    }

    private void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
