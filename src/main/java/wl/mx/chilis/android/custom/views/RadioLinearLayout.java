package wl.mx.chilis.android.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Works like a RadioGroup over the CheckableLinearLayout rows inside it; the checked id is the row's
 * id. Other children, such as separators, are left alone.
 */
public class RadioLinearLayout extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(RadioLinearLayout group, int checkedId);
	}

	private OnCheckedChangeListener mListener;
	private CheckableLinearLayout mChecked;

	public RadioLinearLayout(Context context) {
		this(context, null);
	}

	public RadioLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Checks the row with this id; -1 (or an id with no row) clears the selection.
	 */
	public void check(int id) {
		View view = id == -1 ? null : findViewById(id);
		if (view instanceof CheckableLinearLayout) {
			((CheckableLinearLayout) view).setChecked(true);
			// This usually repeats what setChecked already reported, which is harmless thanks to
			// the equality check. It matters for a row that was already checked, where
			// setChecked(true) does nothing.
			onChildChecked((CheckableLinearLayout) view);
		} else if (mChecked != null) {
			CheckableLinearLayout old = mChecked;
			mChecked = null;
			old.setChecked(false);
			// The listener hears -1 only if something was checked; clearing an empty selection is
			// silent.
			notifyListener(-1);
		}
	}

	public int getCheckedId() {
		return mChecked != null ? mChecked.getId() : -1;
	}

	void onChildChecked(CheckableLinearLayout child) {
		if (mChecked != child) {
			CheckableLinearLayout old = mChecked;
			// The new row is recorded before the old one is unchecked, so getCheckedId already
			// returns the new id.
			mChecked = child;
			if (old != null) {
				old.setChecked(false);
			}
			notifyListener(child.getId());
		}
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// Forgets the checked row without telling the listener.
		mChecked = null;
	}

	private void notifyListener(int id) {
		if (mListener != null) {
			mListener.onCheckedChanged(this, id);
		}
	}
}
