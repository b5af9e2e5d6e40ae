/*
 * Hosts one of three sharing fragments, chosen by the "type" string extra ("file", "link" or
 * "note"), and sets the toolbar title to match. For notes it reads a "color" extra that defaults
 * to white, hands it to the fragment in its arguments, and shows a toolbar done button wired to
 * that fragment. It also loads a banner ad into the layout's ad view, plus an interstitial that is
 * shown as soon as it finishes loading.
 */
package com.cyroria.lovejar.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cyroria.lovejar.R;
import com.cyroria.lovejar.fragments.filesharing.FilesharingFragment;
import com.cyroria.lovejar.fragments.linksharing.LinksharingFragment;
import com.cyroria.lovejar.fragments.noticesharing.NoteSharingFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class ShareActivity extends AppCompatActivity {
    Toolbar toolbar;

    /**
     * Stays white unless the type is "note" and the intent carries a color.
     */
    int noteSelectedColor=Color.WHITE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initAdView();



        String type = getIntent().getStringExtra("type");
        if(type.equals("note")){
            // Read before checkTypeAndViewLayout, because the note case copies this field into the
            // fragment's arguments.
            noteSelectedColor= getIntent().getIntExtra("color",Color.WHITE);

        }
        checkTypeAndViewLayout(type);

        showBigPicAd();
    }

    private void replaceFragment(Fragment fragment) {
        // The transaction is not added to the back stack, so back leaves the activity instead of
        // going to an empty container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private InterstitialAd mInterstitialAd;

    private void showBigPicAd() {
        MobileAds.initialize(this,
                "YOUR_ADMOB_APP_ID");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.photo_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // onAdLoaded shows the interstitial as soon as loading ends; the other callbacks are
        // empty, so a failed load leaves the screen as it is.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    AdView mAdView;
    private void initAdView() {
        mAdView=findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
    }

    private void checkTypeAndViewLayout(String type) {
        // A type that matches no case adds no fragment and keeps the layout's own toolbar title.
        switch (type) {
            case "file": {
                ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.toolbar_title_share_file));
                replaceFragment(new FilesharingFragment());
                break;
            }
            case "link": {
                ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.toolbar_title_share_link));
                replaceFragment(new LinksharingFragment());
                break;
            }
            case "note": {

                ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.toolbar_title_share_note));
                TextView done = toolbar.findViewById(R.id.done_btn);
                done.setVisibility(View.VISIBLE);
                NoteSharingFragment noteSharingFragment = new NoteSharingFragment();
                Bundle bundle = new Bundle();
                // The color reaches the fragment under its own COLOR_KEY, which the fragment reads
                // from its arguments.
                bundle.putInt(NoteSharingFragment.COLOR_KEY, noteSelectedColor);
                noteSharingFragment.setArguments(bundle);

                // The fragment is itself a View.OnClickListener, so done taps go straight to it;
                // the listener is attached before the fragment is committed.
                done.setOnClickListener(noteSharingFragment);
                replaceFragment(noteSharingFragment);
                break;
            }
        }
    }


    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

    }
}
