package com.cyroria.lovejar.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.cyroria.lovejar.R;
import com.cyroria.lovejar.net.APIUtils;

import yuku.ambilwarna.AmbilWarnaDialog;

public final class ShowDialog {

    public interface EmailValidationListener {
        void onEmailValid(String email);

        void onEmailInvalid();
    }

    private ShowDialog() {
    }

    public static void showColorPickerDialog(Activity activity, AmbilWarnaDialog.OnAmbilWarnaListener listener) {
        new AmbilWarnaDialog(activity, Color.WHITE, listener).show();
    }

    public static void InfoDialogWithCustomeListener(Context context, String message, String buttonText,
                                                     boolean cancelable, View.OnClickListener listener) {
        show(new AlertDialog.Builder(context).setMessage(message), buttonText, cancelable, listener);
    }

    public static void errorDialog(Context context, String message) {
        errorDialog(context, message, context.getString(R.string.ok), true, null);
    }

    public static void errorDialog(Context context, String message, String buttonText,
                                   boolean cancelable, View.OnClickListener listener) {
        show(new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setMessage(message),
                buttonText, cancelable, listener);
    }

    /** The message and a share button that sends the linking link, which carries the linker in "p". */
    public static void linkingDialog(Context context, String message, String linker) {
        String link = APIUtils.BASE_URL + "linking?p=" + linker;
        show(new AlertDialog.Builder(context).setMessage(message),
                context.getString(R.string.share), true, view -> {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, link);
                    context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
                });
    }

    public static void resetPasswordDialog(Context context, EmailValidationListener listener) {
        EditText email = new EditText(context);
        email.setHint(R.string.email);
        show(new AlertDialog.Builder(context).setTitle(R.string.reset_password).setView(email),
                context.getString(R.string.send), true, view -> {
                    String address = email.getText().toString().trim();
                    if (Patterns.EMAIL_ADDRESS.matcher(address).matches())
                        listener.onEmailValid(address);
                    else
                        listener.onEmailInvalid();
                });
    }

    /** One button that closes the dialog and hands the clicked View to the listener, if any. */
    private static void show(AlertDialog.Builder builder, String buttonText, boolean cancelable,
                             View.OnClickListener listener) {
        AlertDialog dialog = builder.setCancelable(cancelable).setPositiveButton(buttonText, null).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            dialog.dismiss();
            if (listener != null) listener.onClick(view);
        });
    }
}
