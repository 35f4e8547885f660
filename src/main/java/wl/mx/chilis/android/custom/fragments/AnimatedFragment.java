/*
 * Lets a fragment play one-off custom enter and exit animations. setCustomAnimation stores two
 * animation resource ids, and onCreateAnimation loads them in place of the default transition.
 * Each listener resets its id to 0 when its animation ends, so later transitions fall back to the
 * superclass behaviour.
 */
package wl.mx.chilis.android.custom.fragments;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public abstract class AnimatedFragment extends ActionBarFragment {

    private int mEnterAnimationId;
    private int mExitAnimationId;
    private Animation.AnimationListener mEnterAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The id is cleared before the hook runs, so any enter transition built later uses the
            // default. Subclasses react through onEnterAnimationEnded.
            mEnterAnimationId = 0;
            onEnterAnimationEnded();
        }
    };
    private Animation.AnimationListener mExitAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mExitAnimationId = 0;
        }
    };

    public void setCustomAnimation(int enter, int exit) {
        mEnterAnimationId = enter;
        mExitAnimationId = exit;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        if (enter) {
            // Example: after setCustomAnimation(enterId, 0), entering loads enterId while leaving
            // uses super's animation. 0 means no custom animation on that side.
            if (getEnterAnimationId() == 0) {
                animation = super.onCreateAnimation(transit, enter, nextAnim);
            } else {
                animation = AnimationUtils.loadAnimation(getActivity(), getEnterAnimationId());
                animation.setAnimationListener(mEnterAnimationListener);
            }
        } else {
            if (getExitAnimationId() == 0) {
                animation = super.onCreateAnimation(transit, enter, nextAnim);
            } else {
                animation = AnimationUtils.loadAnimation(getActivity(), getExitAnimationId());
                animation.setAnimationListener(mExitAnimationListener);
            }
        }
        return animation;
    }

    protected void onEnterAnimationEnded() {}

    /**
     * Subclasses may override these getters; onCreateAnimation consults them rather than the
     * fields.
     */
    protected int getEnterAnimationId() {
        return mEnterAnimationId;
    }

    protected int getExitAnimationId() {
        return mExitAnimationId;
    }
}
