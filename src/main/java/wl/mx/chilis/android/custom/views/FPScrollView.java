/*
 * A scroll view that tells a listener when a touch starts and ends, and lets it consume
 * over-scroll. In overScrollBy, the listener's onOverScroll result decides whether the default
 * over-scroll runs. On older platform versions, while the view is at the top, drag moves also go
 * to the listener, which can swallow them.
 */
package wl.mx.chilis.android.custom.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import wl.mx.chilis.android.utils.Utils;

public class FPScrollView extends ScrollView {
	/**
	 * Optional; with no listener, touches and over-scroll keep the default behaviour.
	 */
	private OnScrollListener mListener;
    private float mDownY;

	@SuppressWarnings("unused")
    public FPScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@SuppressWarnings("unused")
    public FPScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@SuppressWarnings("unused")
    public FPScrollView(Context context) {
		super(context);
	}

	public void setListener(OnScrollListener listener){
		mListener = listener;
	}

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Becomes the return value when the listener consumes a move at the top.
        boolean isHandled = true;
        if (mListener != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mListener.onTouchStopped();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mListener.onTouchStarted();
            }
        }
        if (Utils.isOldVersion()) {
            boolean isOnTop = getScrollY() == 0;
            // at the top of the scroll view, the listener may consume the drag
            if (isOnTop) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The down position is recorded only while the view is at the top.
                        mDownY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Positive when the finger moves up. For example, a down at 400 and a move
                        // to 460 give -60, a downward pull.
                        int deltaY = (int) (-event.getY() + mDownY);
                        if (checkScroll(deltaY, getScrollY())) {
                            // A consumed move returns true without reaching super, so the view
                            // does not scroll.
                            return isHandled;
                        }
                        break;
                }
            }
        }
        isHandled = super.onTouchEvent(event);
        return isHandled;
    }

    private boolean checkScroll(int deltaY, int scrollY) {
        boolean isScrollHandled = false;
        if (mListener != null) {
            isScrollHandled = mListener.onOverScroll(deltaY, scrollY);
        }
        return isScrollHandled;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The listener goes first; if it returns true, the default over-scroll is skipped.
        boolean isScrollHandled = checkScroll(deltaY, scrollY);
        return isScrollHandled ? true : super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }


    /**
     * onOverScroll returns true to consume the movement; the touch callbacks fire on down and up.
     */
    public interface OnScrollListener {
        boolean onOverScroll(int deltaY, int scrollY);
        void onTouchStarted();
        void onTouchStopped();
	}
}
