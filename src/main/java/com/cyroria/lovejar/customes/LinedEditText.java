package com.cyroria.lovejar.customes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** An EditText that rules a line under each line of text, like note paper. */
public class LinedEditText extends AppCompatEditText {

    private final Rect rect = new Rect();
    private final Paint paint = new Paint();

    public LinedEditText(Context context) {
        this(context, null);
    }

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x80000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        int lines = Math.max(getLineCount(), getHeight() / Math.max(lineHeight, 1));
        int baseline = getLineBounds(0, rect);
        for (int i = 0; i < lines; i++) {
            canvas.drawLine(rect.left, baseline + 1, rect.right, baseline + 1, paint);
            baseline += lineHeight;
        }
        super.onDraw(canvas);
    }
}
