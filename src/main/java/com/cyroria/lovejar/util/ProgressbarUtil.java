package com.cyroria.lovejar.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ProgressbarUtil {

    private ProgressbarUtil() {
    }

    /** Fades the view to the alpha and leaves it in the given visibility. */
    public static void animateView(final View view, final int toVisibility, float toAlpha, int duration) {
        view.setVisibility(View.VISIBLE);
        view.animate()
                .setDuration(duration)
                .alpha(toAlpha)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(toVisibility);
                    }
                });
    }
}
