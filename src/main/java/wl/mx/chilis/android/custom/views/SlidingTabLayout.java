/*
 * Builds one tab per adapter page inside a private TabStrip and keeps a sliding underline in step
 * with the pager. setViewPager stores the pager, registers a listener that passes the scroll
 * position and fraction to the strip, and then rebuilds the tabs. setCustomTabView also rebuilds
 * them, so it can be called before or after the pager is set. The strip keeps the colorizer, the
 * position and the offset, and redraws the underline and dividers from them after each change.
 */
package wl.mx.chilis.android.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs over a ViewPager: one tab per page titled with the page title, a tap selects the
 * page, and the selected tab is underlined with the colorizer's indicator colour; dividers between
 * tabs use its divider colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	/**
	 * The scroll view's only child; it holds one tab view per page and draws the underline and
	 * dividers.
	 */
	private final TabStrip mTabStrip;
	private ViewPager mViewPager;
	/**
	 * 0 means no custom layout, so populateTabStrip builds plain centred TextViews instead.
	 */
	private int mTabViewLayoutId;
	private int mTabViewTextViewId;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to the scroll view's width when the tabs fit, which lets the
		// weighted tabs share that width evenly.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		mTabStrip.mColorizer = colorizer;
		mTabStrip.invalidate();
	}

	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
		populateTabStrip();
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		if (viewPager != null) {
			// Only scrolling is forwarded: position is the page at the left of the scroll and
			// offset is the fraction, from 0 up to 1, moved toward the next page.
			viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float offset, int offsetPixels) {
					mTabStrip.onPageScrolled(position, offset);
				}
			});
		}
		populateTabStrip();
	}

	private void populateTabStrip() {
		// Clearing first means repeated calls replace the tabs instead of adding more; with no
		// pager or adapter the strip is left empty.
		mTabStrip.removeAllViews();
		PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView;
			TextView titleView;
			if (mTabViewLayoutId != 0) {
				// attachToRoot is false because the tab is added below with its own weighted
				// layout params.
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
				// If the layout has no view with this id, titleView is null and the tab gets no
				// title.
				titleView = (TextView) tabView.findViewById(mTabViewTextViewId);
			} else {
				titleView = new TextView(getContext());
				titleView.setGravity(Gravity.CENTER);
				// 12 dp in pixels, for example 24 px on a screen with density 2.0.
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
				titleView.setPadding(padding, padding, padding, padding);
				tabView = titleView;
			}
			if (titleView != null) {
				titleView.setText(adapter.getPageTitle(i));
			}
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the field at tap time, so it goes to whichever pager is set when the
					// tab is tapped.
					mViewPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the strip's width.
			mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Draws the underline under the current page straight away, because the listener only
		// fires once the pager scrolls.
		mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0);
	}

	private static class TabStrip extends LinearLayout {
		private final Paint mPaint = new Paint();
		private final int mIndicatorHeight;
		private final int mDividerWidth;
		private TabColorizer mColorizer;
		private int mPosition;
		private float mOffset;

		TabStrip(Context context) {
			super(context);
			// A LinearLayout skips onDraw by default; without this line neither the underline nor
			// the dividers would be drawn.
			setWillNotDraw(false);
			mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
			// A third of the indicator height, at least 1 px: 3 dp at density 1.5 gives 4 px, so
			// the divider is 4 / 3 = 1 px.
			mDividerWidth = Math.max(1, mIndicatorHeight / 3);
		}

		void onPageScrolled(int position, float offset) {
			mPosition = position;
			mOffset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Draws nothing without a colorizer, and guards against a stored position past the
			// last tab after a rebuild with fewer pages.
			if (mColorizer == null || getChildCount() == 0 || mPosition >= getChildCount()) {
				return;
			}
			View tab = getChildAt(mPosition);
			float left = tab.getLeft();
			float right = tab.getRight();
			// Moves both edges toward the next tab. With tab 0 spanning 0–100, tab 1 spanning
			// 100–250 and an offset of 0.5, left = 0 + 0.5·100 = 50 and right = 100 + 0.5·150 =
			// 175.
			if (mOffset > 0 && mPosition < getChildCount() - 1) {
				View next = getChildAt(mPosition + 1);
				left += mOffset * (next.getLeft() - left);
				right += mOffset * (next.getRight() - right);
			}
			mPaint.setColor(mColorizer.getIndicatorColor(mPosition));
			canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mPaint);
			// One divider at the right edge of every tab except the last, covering the middle half
			// of the strip's height.
			for (int i = 0; i < getChildCount() - 1; i++) {
				View child = getChildAt(i);
				mPaint.setColor(mColorizer.getDividerColor(i));
				canvas.drawRect(child.getRight(), getHeight() / 4, child.getRight() + mDividerWidth, getHeight() * 3 / 4, mPaint);
			}
		}
	}
}
