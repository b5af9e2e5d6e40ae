package com.cyroria.lovejar.customes;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

public class CustomLinkEditText extends AppCompatEditText {

    public interface CustomEditTextListener {
        void onUpdate();
    }

    private final List<CustomEditTextListener> listeners = new ArrayList<>();

    public CustomLinkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addListener(CustomEditTextListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        // A paste updates the listeners
        if (id == android.R.id.paste) {
            for (CustomEditTextListener listener : listeners) {
                listener.onUpdate();
            }
        }
        return consumed;
    }
}
