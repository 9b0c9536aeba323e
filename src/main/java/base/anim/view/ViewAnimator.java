package base.anim.view;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * A small builder over View.animate(): animate(view).translateX(x).setDuration(d) starts
 * view.animate().translationX(x).setDuration(d).
 */
public final class ViewAnimator {

    private final View view;
    private float translationX;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator translateX(float translationX) {
        this.translationX = translationX;
        return this;
    }

    public ViewPropertyAnimator setDuration(long duration) {
        return view.animate().translationX(translationX).setDuration(duration);
    }
}
