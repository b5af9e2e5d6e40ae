/*
 * Presents an email and password sign-in screen and sends the typed credentials through Endpoints,
 * with this activity acting as the IResponse callback for the reply. Before a login request the
 * progress overlay is shown, and the success and failure callbacks hide it again. A successful
 * login stores the returned user through UserUtil and swaps this screen for MainActivity. The
 * forgot-password link opens a dialog that checks the email before a reset is requested. Pressing
 * back asks for confirmation and then ends the whole process.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyroria.lovejar.MainActivity;
import com.cyroria.lovejar.R;
import com.cyroria.lovejar.dialogs.ShowDialog;
import com.cyroria.lovejar.net.Endpoints;
import com.cyroria.lovejar.net.IResponse;
import com.cyroria.lovejar.net.Result;
import com.cyroria.lovejar.net.User;
import com.cyroria.lovejar.util.ProgressbarUtil;
import com.cyroria.lovejar.util.UserUtil;
import com.google.android.material.snackbar.Snackbar;

public class LoginActivity extends AppCompatActivity implements IResponse {


    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    View mProgressView;
    View mLoginFormView;

    TextView startRegisterActivity;

    /**
     * Overlay animated with VISIBLE and 0.4f before a request and with GONE and 0 once a result
     * arrives.
     */
    private FrameLayout progressBarContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        progressBarContainer = findViewById(R.id.progress_overlay);

        mEmailView = findViewById(R.id.email);

        mPasswordView = findViewById(R.id.password);

        mLoginFormView = findViewById(R.id.email_login_form);
        Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);

        // The "done" key on the keyboard triggers the sign-in button
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the DONE action is consumed; returning false for any other action leaves it
                // to the default editor handling.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    // Runs the same click listener as a tap, so keyboard and button submissions
                    // take one path.
                    mEmailSignInButton.callOnClick();
                    return true;
                }
                return false;
            }
        });

        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgressbarUtil.animateView(progressBarContainer, View.VISIBLE, 0.4f, 200);
                // Field text is sent as typed with no local checks; the outcome arrives through
                // this activity's IResponse methods.
                Endpoints.sendLoginReuqest(LoginActivity.this, mEmailView.getText().toString(), mPasswordView.getText().toString());
            }
        });

        startRegisterActivity = findViewById(R.id.start_register_activity);
        startRegisterActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });


        TextView forgotPassword = findViewById(R.id.forgot_password);
        // Kept as a named reference because inside the anonymous EmailValidationListener "this"
        // would mean the listener, not the activity.
        final LoginActivity activity = this;
        forgotPassword.setOnClickListener(v -> ShowDialog.resetPasswordDialog(activity, new ShowDialog.EmailValidationListener() {
            @Override
            public void onEmailValid(String email) {
                Endpoints.resetPassword(activity, email);
            }

            @Override
            public void onEmailInvalid() {
                // The dialog's validation failed, so no request is sent and only the snackbar is
                // shown.
                showSnakbarForInvalidEmail();

            }
        }));

        mProgressView = findViewById(R.id.login_progress);
    }


    @Override
    public void onSuccess(Result result) {
        ProgressbarUtil.animateView(progressBarContainer, View.GONE, 0, 200);
        // Finishing before starting MainActivity removes the login screen from the back stack, so
        // back from MainActivity does not return here.
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onSuccess(User user) {
        ProgressbarUtil.animateView(progressBarContainer, View.GONE, 0, 200);
        // The returned user is stored before leaving, while this activity is still alive.
        UserUtil.saveUserInfo(this, user);
        finish();
        startActivity(new Intent(this, MainActivity.class));


    }

    @Override
    public void onSuccess(String message) {
        // Not used here
    }

    @Override
    public void onSuccess(Result message, boolean openConversation) {
        // Not used here
    }

    /**
     * Overlay is not touched here, since the reset path never shows it; the dialog only tells the
     * user to check their mail.
     */
    @Override
    public void onSuccess() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(R.string.check_your_email);
        builder.setMessage(R.string.link_to_reset_is_sent);
        // The empty handler gives an OK button that just dismisses the dialog.
        builder.setNeutralButton(getString(R.string.ok), (dialogInterface, i) -> {

        });
        builder.show();
    }

    public void showSnakbarForInvalidEmail() {
        // Anchored to android.R.id.content, the root view holding this activity's layout.
        Snackbar snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.you_have_entered_invalid_email), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void onServerFailure(Result result) {
        // A null result is reported as an invalid email, and in this branch the overlay is left as
        // it is.
        if (result == null) {
            showSnakbarForInvalidEmail();
        } else {
            ProgressbarUtil.animateView(progressBarContainer, View.GONE, 0, 200);
            ShowDialog.errorDialog(this, result.getMessage());
        }
    }

    @Override
    public void onConnectionFailer() {
        ProgressbarUtil.animateView(progressBarContainer, View.GONE, 0, 200);
        ShowDialog.errorDialog(this, getString(R.string.no_internet));
    }

    @Override
    public void onBackPressed() {
        // "Yes" sends the task to the background, kills this process and exits the VM; "No" has a
        // null listener and only closes the dialog.
        new AlertDialog.Builder(this).setMessage(getString(R.string.really_exiting_app)).setPositiveButton(getString(R.string.yes), (dialog, arg1) -> {
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }).setNegativeButton(getString(R.string.no), null).show();
    }


}
