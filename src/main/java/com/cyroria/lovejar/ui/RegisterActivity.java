/*
 * Shows a registration form with email, username, password and nickname fields and sends them
 * through Endpoints.sendRegisterRequest, taking the reply as an IResponse. On creation it reads
 * the stored UserUtil state, and if a user is saved and the last generated linker equals the lover
 * linker, it blocks the screen with a dialog that closes the app's activities. A successful
 * registration shows a dialog that leads to LoginActivity. Server errors 47 and 48 get a quit-only
 * dialog and other errors a plain one. The progress overlay is shown before the request and hidden
 * in each result callback.
 */
package com.cyroria.lovejar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyroria.lovejar.R;
import com.cyroria.lovejar.dialogs.ShowDialog;
import com.cyroria.lovejar.net.Endpoints;
import com.cyroria.lovejar.net.IResponse;
import com.cyroria.lovejar.net.Result;
import com.cyroria.lovejar.net.User;
import com.cyroria.lovejar.util.ProgressbarUtil;
import com.cyroria.lovejar.util.UserUtil;

public class RegisterActivity extends AppCompatActivity implements IResponse, View.OnClickListener {


    private EditText username, email, password, nickname;
    private FrameLayout progressbarContainer;

    Button registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initRegisterControls();

        progressbarContainer = findViewById(R.id.progress_overlay);


        // Must run after progressbarContainer is assigned, because every branch animates the
        // overlay.
        isLoggedIn();

    }

    /**
     * Shows the overlay and hides it on every branch; only a saved user whose last generated
     * linker equals its lover linker gets the blocking dialog.
     */
    private void isLoggedIn() {
        ProgressbarUtil.animateView(progressbarContainer, View.VISIBLE, 0.4f, 200);
        if (UserUtil.getUser(this) != null) {
            // The last linker is null-checked before equals; a null lover linker simply makes
            // equals false.
            if (UserUtil.getLastGeneratedLinker(this) != null && UserUtil.getLastGeneratedLinker(this).equals(UserUtil.getLoverLinker(this))) {
                ProgressbarUtil.animateView(progressbarContainer, View.GONE, 0, 200);
                final RegisterActivity activity = this;
                ShowDialog.errorDialog(this, "You can't link your profile with it self !", "Quit", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // finishAffinity closes this activity and the ones below it in the task
                        // that share its affinity.
                        activity.finishAffinity();
                    }
                });
            } else {
                ProgressbarUtil.animateView(progressbarContainer, View.GONE, 0, 200);
            }
        } else {
            ProgressbarUtil.animateView(progressbarContainer, View.GONE, 0, 200);
        }
    }


    private void initRegisterControls() {

        email = findViewById(R.id.email);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        nickname = findViewById(R.id.nickname);

        registerButton = findViewById(R.id.action_register);
        // The activity itself is the click listener; onClick dispatches on the view id.
        registerButton.setOnClickListener(this);
        // The "done" key on the keyboard triggers the register button
        nickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            boolean handled = false;

            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    // Reuses the register button's click path, so DONE on the last field submits
                    // the form.
                    registerButton.callOnClick();
                    handled = true;
                }
                return handled;
            }
        });


    }

    private void justRegisterUser() {
        ProgressbarUtil.animateView(progressbarContainer, View.VISIBLE, 0.4f, 200);
        // All four fields are sent as typed; the final false is passed through to Endpoints
        // unchanged.
        Endpoints.sendRegisterRequest(RegisterActivity.this, email.getText().toString(), username.getText().toString(), password.getText().toString(), nickname.getText().toString(), false);
    }


    @Override
    public void onSuccess(User user) {
        // Not used here
    }

    @Override
    public void onSuccess(Result result) {
        ProgressbarUtil.animateView(progressbarContainer, View.GONE, 0, 200);
        final RegisterActivity activity = this;
        ShowDialog.InfoDialogWithCustomeListener(this, getString(R.string.registeration_complete), getString(R.string.go_to_login), false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens LoginActivity without finishing this screen, so back returns to the
                // registration form.
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        });

    }

    @Override
    public void onSuccess(String message) {
        // Not used here
    }

    @Override
    public void onSuccess(Result result, boolean followedByLinker) {
        ProgressbarUtil.animateView(progressbarContainer, View.GONE, 0, 200);
        // With followedByLinker true only the overlay is hidden; otherwise the single-argument
        // onSuccess shows the completion dialog, and hiding the overlay twice does no harm.
        if (!followedByLinker) onSuccess(result);

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onServerFailure(Result result) {
        ProgressbarUtil.animateView(progressbarContainer, View.GONE, 0, 200);
        // The error field is parsed as an integer; 47 and 48 share a dialog whose only button
        // calls finishAffinity, and any other code gets a plain error dialog.
        switch (Integer.parseInt(result.getError())) {
            case 47:
            case 48: {
                final RegisterActivity activity = this;
                ShowDialog.errorDialog(this, result.getMessage(), "Quit", false, view -> activity.finishAffinity());
                break;
            }
            default: {
                ShowDialog.errorDialog(this, result.getMessage());
            }
        }
    }

    @Override
    public void onConnectionFailer() {
        ProgressbarUtil.animateView(progressbarContainer, View.GONE, 0, 200);
        ShowDialog.errorDialog(this, getString(R.string.no_internet));
    }

    @Override
    public void onClick(View view) {
        // Only the register button has this listener, so its id is the only case handled.
        switch (view.getId()) {
            case R.id.action_register: {
                justRegisterUser();
            }
        }
    }
}
