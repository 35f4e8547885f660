/*
 * Animates a drop-down's height and the rotation of its arrow together, both over DURATION
 * milliseconds. The two sizes are static and shared by every drop-down, so setViewSize must run
 * before expand or collapse, and a later call changes them for all drop-downs. expand shows the
 * view before it grows, while collapse hides the view only once the shrinking ends.
 */
package wl.mx.chilis.android.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Opens and closes a drop-down view by animating its height between the stored collapsed and
 * expanded sizes, and turns its arrow upside down while open.
 */
public class DropDownAnimation {

    private static final int DURATION = 300;

    private static int sCollapsedSize;
    private static int sExpandedSize;

    public static void setViewSize(int collapsed, int expanded) {
        sCollapsedSize = collapsed;
        sExpandedSize = expanded;
    }

    public static void expand(View view, ImageView arrow) {
        // The height is set before the view is made visible, so it first appears at the collapsed
        // height rather than at its previous one.
        view.getLayoutParams().height = sCollapsedSize;
        view.setVisibility(View.VISIBLE);
        animate(view, sCollapsedSize, sExpandedSize, null);
        rotate(arrow, 0, 180);
    }

    public static void collapse(final View view, ImageView arrow) {
        animate(view, sExpandedSize, sCollapsedSize, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only at the end so the shrinking stays visible; GONE also removes the
                // view from the layout.
                view.setVisibility(View.GONE);
            }
        });
        rotate(arrow, 180, 0);
    }

    private static void animate(final View view, int from, int to, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Each frame writes the height and reassigns the params so the view is laid out
                // again at that height.
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    private static void rotate(final ImageView arrow, float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewHelper.setRotation(arrow, (Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
