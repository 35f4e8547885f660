/*
 * A ViewPager for onboarding that can lock swiping on the first page. On the last page it posts a
 * ChangePageEvent to the default EventBus when a drag ends further left than it began. Touch
 * handling goes through canSwipe first, and exceptions from the superclass are swallowed and
 * reported as unhandled.
 */
package wl.mx.chilis.android.custom.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import de.greenrobot.event.EventBus;

import wl.mx.chilis.android.callbacks.ChangePageEvent;

public class OnboardingViewPager extends ViewPager {

	float mStartDragX;
	private boolean swipeEnabled;

	/**
	 * swipeEnabled keeps its default false here, so the first page stays locked until
	 * setEnableSwipe(true).
	 */
	public OnboardingViewPager(Context context) {
		super(context);
	}

	public OnboardingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		swipeEnabled = true;

	}

	private boolean canSwipe() {
		// Only page 0 can be locked; every other page always swipes.
		return getCurrentItem() != 0 || swipeEnabled;
	}

	public void setEnableSwipe(boolean enable) {
		swipeEnabled = enable;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (canSwipe()) {
			try {
				this.moveRightDetection(ev);
				return super.onTouchEvent(ev);

			} catch (Exception ex) {

			}
		}

		return false;
	}

	// posts a ChangePageEvent when the user swipes left on the last page
	private void moveRightDetection(MotionEvent ev) {
		int action;
		float x;
		// Needs an adapter; the drag start is reset to 0 off the last page.
		if (this.getCurrentItem() == this.getAdapter().getCount() - 1) {
			action = ev.getAction();
			x = ev.getX();

			switch (action & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				mStartDragX = x;
				break;
			case MotionEvent.ACTION_UP:
				// A touch that goes down at x 300 and comes up at x 120 counts as a left drag and
				// posts the event.
				if (x < mStartDragX) {
					EventBus.getDefault().post(new ChangePageEvent());
				} else {
					mStartDragX = 0;

				}
				break;
			}
		} else {
			mStartDragX = 0;
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Interception is refused during a fake drag, and also while swiping is locked.
		if (!isFakeDragging()) {
			if (canSwipe()) {
				try {
					return super.onInterceptTouchEvent(ev);
				} catch (Exception ex) {

				}
			}
		}

		return false;

	}

}
