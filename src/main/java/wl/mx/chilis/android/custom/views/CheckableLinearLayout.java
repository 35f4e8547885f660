package wl.mx.chilis.android.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A row that is checked as a whole: a tap toggles it (or only checks it with radio behaviour), the
 * state reaches the Checkable children and the drawable state, and an enclosing RadioLinearLayout
 * is told when it becomes checked.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean mChecked;
	private boolean mHasRadioBehaviour;

	public CheckableLinearLayout(Context context) {
		this(context, null);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The row is clickable so that performClick runs on a tap even when no click listener is
		// set.
		setClickable(true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children only show the state, so a tap on them reaches this row.
		disableCheckables(this);
	}

	/**
	 * The search stops at the first Checkable on each branch; views nested inside a Checkable are
	 * left as they are.
	 */
	private void disableCheckables(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Checkable) {
				child.setClickable(false);
				child.setFocusable(false);
			} else if (child instanceof ViewGroup) {
				disableCheckables((ViewGroup) child);
			}
		}
	}

	public void setHasRadioBehaviour(boolean hasRadioBehaviour) {
		mHasRadioBehaviour = hasRadioBehaviour;
	}

	@Override
	public boolean performClick() {
		if (mHasRadioBehaviour) {
			setChecked(true);
		} else {
			toggle();
		}
		// The state changes before super runs, so a click listener already sees the new checked
		// state.
		return super.performClick();
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public void setChecked(boolean checked) {
		// This equality check ends the exchange with RadioLinearLayout. When the group unchecks
		// the old row, that row does not report back.
		if (mChecked != checked) {
			mChecked = checked;
			setChildrenChecked(this, checked);
			refreshDrawableState();
			if (checked) {
				ViewParent parent = getParent();
				// This walks up past any wrapping layouts to the nearest RadioLinearLayout. Only
				// becoming checked is reported, never becoming unchecked.
				while (parent != null && !(parent instanceof RadioLinearLayout)) {
					parent = parent.getParent();
				}
				if (parent != null) {
					((RadioLinearLayout) parent).onChildChecked(this);
				}
			}
		}
	}

	private void setChildrenChecked(ViewGroup group, boolean checked) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Checkable) {
				((Checkable) child).setChecked(checked);
			} else if (child instanceof ViewGroup) {
				setChildrenChecked((ViewGroup) child, checked);
			}
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved for state_checked, which mergeDrawableStates needs room for.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(state, CHECKED_STATE_SET);
		}
		return state;
	}
}
