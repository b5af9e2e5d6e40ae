/*
 * Launch screen that waits two seconds and then sends the user to login, register or the home
 * screen. A launching URI with a "p" query parameter is taken as a partner linker, kept in a field
 * and also stored so MainActivity can act on it later. With a stored token, the token is checked
 * first and onSuccess(User) chooses the next screen. Without a token, a linker from a link is
 * validated and onSuccess(Result, boolean) opens register or main; otherwise login opens. Server
 * and connection failures show a dialog that cannot be dismissed.
 */
package com.cyroria.lovejar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.cyroria.lovejar.dialogs.ShowDialog;
import com.cyroria.lovejar.net.Endpoints;
import com.cyroria.lovejar.net.IResponse;
import com.cyroria.lovejar.net.Result;
import com.cyroria.lovejar.net.User;
import com.cyroria.lovejar.ui.LoginActivity;
import com.cyroria.lovejar.ui.RegisterActivity;
import com.cyroria.lovejar.util.ProgressbarUtil;
import com.cyroria.lovejar.util.UserUtil;
import com.google.android.gms.ads.MobileAds;

public class SplashActivity extends AppCompatActivity implements Runnable, IResponse {

    private static final String TAG = "Splash";

    private FrameLayout progressbarContainer;

    /**
     * Runs this activity's run() as a delayed Runnable on the main thread.
     */
    private Handler handler = new Handler();
    private String loverLinker = null;
    /**
     * True only when the launch URI carried a "p" parameter; it decides between validating the
     * linker and going straight on.
     */
    private boolean userCameWithLinkerLink = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        // A linking link carries the partner's linker in the "p" query parameter
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {

            loverLinker = data.getQueryParameter("p");
            if (loverLinker != null) {
                userCameWithLinkerLink = true;
                UserUtil.saveLoverLinker(SplashActivity.this, loverLinker);
            }
        }

        progressbarContainer = findViewById(R.id.progress_overlay);


        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
    }


    /**
     * Shows the overlay, then asks the server whether the stored linker is valid.
     */
    private void isLinkerValid() {
        ProgressbarUtil.animateView(progressbarContainer, View.VISIBLE, 0.4f, 200);

        Endpoints.checkLinker(SplashActivity.this, loverLinker, false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a fresh two-second wait before routing.
        handler.postDelayed(this, 2000);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback means leaving the screen before the delay ends cancels routing
        // until the next resume.
        handler.removeCallbacks(this);
    }


    /**
     * A stored token takes priority over any link; only without one does the link decide between
     * validating the linker and going to login.
     */
    @Override
    public void run() {


        String myToken = UserUtil.getToken(SplashActivity.this);
        if (myToken != null) {
            ProgressbarUtil.animateView(progressbarContainer, View.GONE, 0.0f, 200);
            Endpoints.checkToken(SplashActivity.this, myToken);

        } else {
            // User came with linking link
            if (userCameWithLinkerLink) {
                isLinkerValid();
            }
            // User came normally
            else {
                finish();
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            }
        }
    }


    /**
     * When the server reports the linker as not linked, a user with a token goes to the home
     * screen and one without a token goes to register. A linked result does nothing here.
     */
    @Override
    public void onSuccess(Result result, boolean linked) {
        if (!linked) {
            finish();
            if (UserUtil.getToken(SplashActivity.this) != null)
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            else
                startActivity(new Intent(SplashActivity.this, RegisterActivity.class));
        }
    }


    /**
     * Saves the returned user first. With a link, an already linked user goes to the home screen
     * and an unlinked one has the linker validated. Without a link, the user goes straight to the
     * home screen.
     */
    @Override
    public void onSuccess(User user) {
        ProgressbarUtil.animateView(progressbarContainer, View.GONE, 0.0f, 200);

        // Save user info locally
        UserUtil.saveUserInfo(SplashActivity.this, user);

        // User came with linking link
        if (userCameWithLinkerLink) {

            // User came with linking link but already linked
            if (user.getIs_linked().equals("true")) {
                finish();
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }

            // User came with linking link and is not linked yet
            else {
                isLinkerValid();
            }
        } else {
            finish();
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }
    }

    @Override
    public void onSuccess(Result result) {

        finish();
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onSuccess(String linker) {

    }

    /**
     * Error "6" shows the session-expired dialog, whose button opens login and keeps the stored
     * linker. Any other error offers only "Quit", which closes every activity in the task, and
     * drops the stored linker.
     */
    @Override
    public void onServerFailure(Result result) {
        ProgressbarUtil.animateView(progressbarContainer, View.GONE, 0.0f, 200);

        String error = result.getError();
        switch (error) {
            case "6":
                ShowDialog.errorDialog(SplashActivity.this, "Your session has been expired, please login to continue.",
                        "Go to login", false, view -> {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        });
                break;
            default:
                ShowDialog.errorDialog(SplashActivity.this, result.getMessage(),
                        "Quit", false, view -> {
                            SplashActivity.this.finishAffinity();
                        });
                UserUtil.saveLoverLinker(SplashActivity.this, null);
                break;
        }
    }


    /**
     * Like the default server error: the dialog offers only "Quit", and the stored linker is
     * dropped.
     */
    @Override
    public void onConnectionFailer() {
        ProgressbarUtil.animateView(progressbarContainer, View.GONE, 0.0f, 200);

        ShowDialog.errorDialog(SplashActivity.this, getString(R.string.no_internet),
                "Quit", false, view -> {
                    SplashActivity.this.finishAffinity();
                });
        UserUtil.saveLoverLinker(SplashActivity.this, null);
    }
}
