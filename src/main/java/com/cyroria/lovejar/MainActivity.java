/*
 * Home screen that sets up the navigation drawer, the three floating share buttons and the banner
 * ad, then settles the partner-linking state. On creation it either shows a button that asks the
 * server for a new linker or, when a nickname is stored, a line naming the partner. A linker saved
 * by the splash screen is sent as a linking request when the stored user is not linked. Network
 * results come back through the IResponse callbacks, each of which updates the overlay, dialogs or
 * stored linking state. The FCM token is resent when a flag asks for it or the stored user's token
 * differs.
 */
package com.cyroria.lovejar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cyroria.lovejar.dialogs.ShowDialog;
import com.cyroria.lovejar.net.APIUtils;
import com.cyroria.lovejar.net.Endpoints;
import com.cyroria.lovejar.net.IResponse;
import com.cyroria.lovejar.net.Result;
import com.cyroria.lovejar.net.User;
import com.cyroria.lovejar.ui.LoginActivity;
import com.cyroria.lovejar.ui.ShareActivity;
import com.cyroria.lovejar.ui.SharedActivity;
import com.cyroria.lovejar.util.FCMRegisterationTokenUtil;
import com.cyroria.lovejar.util.ProgressbarUtil;
import com.cyroria.lovejar.util.UserUtil;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import yuku.ambilwarna.AmbilWarnaDialog;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, IResponse {

    private static final String TAG = "MainActivity";

    private FloatingActionButton shareFileFab;
    private FloatingActionButton shareLinkFab;
    private FloatingActionButton shareNoteFab;
    private AdView mAdView;
    private FrameLayout progressbarContainer;

    /**
     * Made visible only for an unlinked user; onSuccess(Result) hides it once linking succeeds.
     */
    private Button linkingButton;
    /**
     * Looked up only in the linked branch of initLinkingButton, so it stays null for an unlinked
     * user.
     */
    private TextView relationshipTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initAdView();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The overlay must be found before loverLinkerExists and the linking button can start
        // requests, because the failure and linker callbacks animate it.
        initProgressbarContainer();

        initLinkingButton();

        initFabItems();

        // Runs after the linking button is set up and may start a linking request for a linker
        // that came in through a link.
        loverLinkerExists();

        updateFCMRegisterationToken();
    }


    /**
     * Does nothing without a stored user or a stored token. Otherwise it sends the current token
     * with the user's email when the needUpdate flag is set or the stored token no longer matches
     * the current one.
     */
    private void updateFCMRegisterationToken()
    {
        User user = UserUtil.getUser(this);
        if (user == null) return;

        // If the FCM token changed or still needs to be sent to the server
        if (user.getFcmRegisterationToken() != null) {
            if (FCMRegisterationTokenUtil.needUpdate(this) ||
                    !user.getFcmRegisterationToken().equals(FCMRegisterationTokenUtil.getToken(this))) {
                APIUtils.getAPIService().updateFCMRegisterationToken(
                        FCMRegisterationTokenUtil.getToken(this),
                        user.getEmail()).enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Retrofit calls onResponse for any HTTP reply, whatever its status code,
                        // so any reply clears the flag.
                        FCMRegisterationTokenUtil.setNeedUpdate(MainActivity.this, false);
                    }

                    // A network failure leaves the flag as it was, so the check in the next
                    // onCreate can send the token again.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            }
        }

    }


    /**
     * Each button opens ShareActivity with a "type" extra of "file", "link" or "note". The note
     * button first asks for a colour and passes it as the int extra "color"; cancelling the picker
     * opens nothing.
     */
    private void initFabItems() {
        shareFileFab = findViewById(R.id.share_file_fab);
        shareLinkFab = findViewById(R.id.share_link_fab);
        shareNoteFab = findViewById(R.id.share_note_fab);

        // Kept in a local because inside the anonymous colour listener "this" would mean the
        // listener, not the activity.
        final MainActivity activity = this;
        shareFileFab.setOnClickListener(v -> {
            Intent shareFileIntent = new Intent(activity, ShareActivity.class);
            shareFileIntent.putExtra("type", "file");
            activity.startActivity(shareFileIntent);
        });

        shareLinkFab.setOnClickListener(v -> {
            Intent shareLinkIntent = new Intent(activity, ShareActivity.class);
            shareLinkIntent.putExtra("type", "link");
            activity.startActivity(shareLinkIntent);
        });

        shareNoteFab.setOnClickListener(v -> {
            ShowDialog.showColorPickerDialog(activity, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    Intent shareNoteIntent = new Intent(activity, ShareActivity.class);
                    shareNoteIntent.putExtra("type", "note");
                    shareNoteIntent.putExtra("color", color);
                    activity.startActivity(shareNoteIntent);
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {

                }
            });
        });
    }

    private void initAdView() {
        mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void initProgressbarContainer() {
        progressbarContainer = findViewById(R.id.progress_overlay);
    }

    /**
     * Acts only when a linker is stored, reading is_linked as a string. With "false" it sends a
     * linking request built from the stored linker and the user's email, and the linker stays
     * stored until onSuccess(Result) clears it. With "true" the linker is dropped because the user
     * is already linked. With no stored user, or any other value, the linker is kept for a later
     * start.
     */
    private void loverLinkerExists() {
        String loverLinker = UserUtil.getLoverLinker(MainActivity.this);
        User user = UserUtil.getUser(MainActivity.this);

        // Lover linker exists
        if (loverLinker != null) {
            // If user has account and is not linked
            if (user != null && user.getIs_linked() != null
                    && user.getIs_linked().equals("false")) {
                Endpoints.sendLinkingRequest(MainActivity.this,
                        loverLinker, user.getEmail());
                return;
            }
            // User is already linked
            else if (user != null && user.getIs_linked() != null
                    && user.getIs_linked().equals("true")) {
                UserUtil.saveLoverLinker(MainActivity.this, null);
                return;
            }

        }
    }

    /**
     * Branches on UserUtil.isUserLinked. When unlinked, a click shows the overlay and requests a
     * linker with the stored token. When linked, the relationship text is filled only if a user
     * and a partner nickname are stored.
     */
    private void initLinkingButton() {
        linkingButton = findViewById(R.id.linking_btn);
        // User is not linked with anyone
        if (!UserUtil.isUserLinked(this)) {
            linkingButton.setVisibility(View.VISIBLE);
            MainActivity activity = this;
            linkingButton.setOnClickListener(view -> {
                // The overlay (alpha 0.4, 200 ms) goes up before the request because
                // onSuccess(String) and both failure callbacks are what hide it again.
                ProgressbarUtil.animateView(progressbarContainer, View.VISIBLE, 0.4f, 200);
                Endpoints.getLinker(activity, UserUtil.getToken(activity));
            });
        }
        // User is linked already
        else {

            relationshipTextView = findViewById(R.id.relationship_txt);
            User user = UserUtil.getUser(this);

            if (user != null && user.getPartner_nickname() != null) {
                String inRelationshipWith = String.format(getString(R.string.in_relationship_with),
                        user.getPartner_nickname());

                relationshipTextView.setVisibility(View.VISIBLE);
                relationshipTextView.setText(inRelationshipWith);
            }

        }
    }


    /**
     * Back closes an open drawer; otherwise the task moves to the background instead of finishing
     * this activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            moveTaskToBack(true);
    }


    /**
     * Returns true for every item so it shows as selected, and the drawer closes after any choice.
     * Rating and sharing the app both open the store listing. Logout deletes the stored user data
     * before opening the login screen.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            // Stay in the same activity
        } else if (id == R.id.nav_my_shared_memos) {
            Intent openMyMemosIntent = new Intent(this, SharedActivity.class);
            openMyMemosIntent.putExtra("type", "my_memos");
            startActivity(openMyMemosIntent);

        } else if (id == R.id.nav_memos_shared_with_me) {
            Intent openSharedWithYouMemosIntent = new Intent(this, SharedActivity.class);
            openSharedWithYouMemosIntent.putExtra("type", "shared_with_me_memos");
            startActivity(openSharedWithYouMemosIntent);

        } else if (id == R.id.nav_rate) {
            openGooglePlay();

        } else if (id == R.id.nav_share_app) {
            openGooglePlay();

        } else if (id == R.id.nav_send_feedback) {
            sendFeedbackPerEmail();

        } else if (id == R.id.action_logout) {
            UserUtil.deleteUserData(this);
            startActivity(new Intent(this, LoginActivity.class));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens the store app's page for this package. NO_HISTORY keeps the store out of the back
     * stack, while MULTIPLE_TASK and NEW_DOCUMENT (API 21 and up) open it as its own task. If no
     * app handles the market scheme, the web store page is opened instead.
     */
    private void openGooglePlay() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    private void sendFeedbackPerEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app-support.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Love jar Feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        // The message/rfc822 type narrows the chooser to apps that handle mail.
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, getString(R.string.chooser_choose_email_client)));
    }


    /**
     * Linking succeeded. It hides the button, shows the server's message, and marks the user as
     * linked. It then clears the pending linker so loverLinkerExists does not send it again on the
     * next start.
     */
    @Override
    public void onSuccess(Result result) {
        if (linkingButton != null)
            linkingButton.setVisibility(View.GONE);

        String message = result.getMessage();
        ShowDialog.InfoDialogWithCustomeListener(MainActivity.this,
                message, getString(R.string.ok), true, null);
        UserUtil.setUserLinked(this, true);
        UserUtil.saveLoverLinker(this, null);
    }

    /**
     * This callback and the next three are IResponse callbacks that this screen leaves empty.
     */
    @Override
    public void onSuccess(Result result, boolean linked) {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onSuccess(User user) {

    }

    @Override
    public void onSuccess(String linker) {
        ProgressbarUtil.animateView(progressbarContainer, View.GONE, 0.0f, 200);

        // Saved before the null check, so a null result is stored as well.
        UserUtil.saveLastGeneratedLinker(this, linker);
        if (linker == null)
            ShowDialog.errorDialog(MainActivity.this, getString(R.string.couldnot_generate_link));
        else
            ShowDialog.linkingDialog(MainActivity.this, getString(R.string.click_share_to_share_with_partner), linker);
    }

    /**
     * Hides the overlay and shows the server's message as an error.
     */
    @Override
    public void onServerFailure(Result result) {
        ProgressbarUtil.animateView(progressbarContainer, View.GONE, 0.0f, 200);

        ShowDialog.errorDialog(MainActivity.this, result.getMessage());
    }

    /**
     * Hides the overlay and reports that there is no internet connection.
     */
    @Override
    public void onConnectionFailer() {
        ProgressbarUtil.animateView(progressbarContainer, View.GONE, 0.0f, 200);

        ShowDialog.errorDialog(MainActivity.this, getString(R.string.no_internet));
    }
}
