package com.cyroria.lovejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cyroria.lovejar.ui.LoginActivity;
import com.cyroria.lovejar.ui.RegisterActivity;
import com.cyroria.lovejar.util.UserUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class AccountTest extends AppTestBase {

    @Test
    public void splashWithoutLoginOpensLogin() throws Exception {
        start(SplashActivity.class, new Intent());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(), nextActivity());
    }

    @Test
    public void registerThenGoToLogin() throws Exception {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        type(register, R.id.email, "ann@love.jar");
        type(register, R.id.username, "ann");
        type(register, R.id.password, "secret");
        type(register, R.id.nickname, "Annie");
        ((EditText) register.findViewById(R.id.nickname)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> latestDialog() != null);
        assertEquals(register.getString(R.string.registeration_complete), message(latestDialog()));
        latestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(LoginActivity.class.getName(), nextActivity());

        // The same username again: the backend's message
        register.findViewById(R.id.action_register).performClick();
        Dialog first = latestDialog();
        await(() -> latestDialog() != first);
        assertEquals("The username ann is already taken.", message(latestDialog()));
    }

    @Test
    public void loginWithTheDoneKeyOpensMain() throws Exception {
        register("bob");
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.email, "bob@love.jar");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.email_sign_in_button).performClick();
        await(() -> latestDialog() != null);
        assertEquals("Wrong username or password.", message(latestDialog()));
        assertNull(UserUtil.getUser(login));

        type(login, R.id.password, "secret");
        ((EditText) login.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> UserUtil.getToken(login) != null);
        assertEquals("bob@love.jar", UserUtil.getUser(login).getEmail());
        assertEquals(MainActivity.class.getName(), nextActivity());

        // A server error other than a refusal (400) is said, not waited on
        failingBackend(500, "<html><body>Internal Server Error</body></html>", 0);
        Dialog refused = latestDialog();
        login.findViewById(R.id.email_sign_in_button).performClick();
        await(() -> latestDialog() != refused);
        assertEquals(login.getString(R.string.no_internet), message(latestDialog()));
    }

    @Test
    public void registerScreenOfALoggedInUser() throws Exception {
        loggedIn("eve");
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        await(() -> register.findViewById(R.id.progress_overlay).getVisibility() == View.GONE);
    }

    @Test
    public void forgotPassword() throws Exception {
        register("cat");
        LoginActivity login = start(LoginActivity.class, new Intent());
        resetPassword(login, "cat@love.jar");
        await(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals(login.getString(R.string.link_to_reset_is_sent), message(latestDialog()));

        resetPassword(login, "not an email");
        await(() -> snackbarShown(login));
        LoginActivity again = start(LoginActivity.class, new Intent());
        resetPassword(again, "nobody@love.jar");
        await(() -> snackbarShown(again));
    }

    @Test
    public void splashWithStoredLogin() throws Exception {
        loggedIn("dan");
        start(SplashActivity.class, new Intent());
        await(() -> MainActivity.class.getName().equals(nextActivity()));

        // Logged in elsewhere since: this phone's session has expired
        post("login_validation.php", "username", "dan", "password", "secret");
        start(SplashActivity.class, new Intent());
        await(() -> latestDialog() != null);
        assertEquals("Your session has been expired, please login to continue.", message(latestDialog()));
        latestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(LoginActivity.class.getName(), nextActivity());
    }

    private void resetPassword(LoginActivity login, String email) {
        login.findViewById(R.id.forgot_password).performClick();
        Dialog dialog = latestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(email);
        dialog.findViewById(android.R.id.button1).performClick();
    }

    private static boolean snackbarShown(LoginActivity login) {
        return login.findViewById(com.google.android.material.R.id.snackbar_text) != null;
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
