package com.cyroria.lovejar.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.cyroria.lovejar.customes.LinedEditText;

/** Shows the whole note, read only, on note paper of its colour. */
public class NoteDialog extends Dialog {

    private final String note;
    private final int color;

    public NoteDialog(Context context, String note, int color) {
        super(context);
        this.note = note;
        this.color = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinedEditText noteView = new LinedEditText(getContext());
        noteView.setText(note);
        noteView.setBackgroundColor(color);
        noteView.setKeyListener(null);
        setContentView(noteView);
    }
}
