/*
 * Holds a base view that the user drags sideways to uncover an optional left or right option view
 * behind it, then snaps open or closed on release. Children with the ids baseView, leftView and
 * rightView are picked up after inflation in initView, or later through the addView override. A
 * touch listener on the base view moves it within the measured side widths, and finishSwiping
 * hands the chosen state to setState. setState animates, and TranslateAnimationListener snaps to
 * the final spot and tells the SwipeListenerInterface. drawChild clips each side view to the strip
 * the base view has uncovered.
 */
package wl.mx.chilis.android.custom.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.utils.Utils;

public class SwipeableView extends RelativeLayout {

	// Todos los estados
	public final static int STATE_CLOSED = 0;
	/**
	 * OPEN_LEFT means the base view sits at translation +mLeftViewWidth, showing the left view;
	 * OPEN_RIGHT means -mRightViewWidth, showing the right view.
	 */
	public final static int STATE_OPEN_LEFT = 1;
	public final static int STATE_OPEN_RIGHT = 2;

	// Las vistas
	private View mLeftView;
	private View mRightView;
	private View mBaseView;

	// Ancho de las vistas
	private int mLeftViewWidth;
	/**
	 * Side widths bound the drag and the open positions; they stay 0 until the pre-draw observers
	 * see a laid-out width, so until then a drag cannot move the base view.
	 */
	private int mRightViewWidth;

	// Evita conflictos con Scroll
	private ViewGroup mScrollableParent;

	public SwipeableView(Context context) {
		super(context);
		// The scrollable ancestor is resolved later, in initView and onAttachedToWindow.
		mScrollableParent = null;
	}

	public SwipeableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScrollableParent = null;
	}

	public SwipeableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScrollableParent = null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Runs once the inflated children exist, so findViewById can find them.
		initView();
	}

	/**
	 * Inicializa el layout
	 */
	private void initView() {
		// During inflation the view may have no parent yet, which gives null here;
		// onAttachedToWindow looks again.
		mScrollableParent = getScrollableViewHolder();

		View baseView = findViewById(R.id.baseView);
		addBaseView(baseView);

		View leftView = findViewById(R.id.leftView);
		setupView(leftView, false);

		View rightView = findViewById(R.id.rightView);
		setupView(rightView, true);

		updateViewPositions(0);
	}

	@Override
	public void addView(View child, int index,
			android.view.ViewGroup.LayoutParams params) {
		// addBaseView and addSwipeView store the child in its field before calling addView, so the
		// inequality checks below stop this override from handling that same child twice.
		super.addView(child, index, params);

		if (child != null) {
			if (child.getId() == R.id.baseView && child != mBaseView) {
				addBaseView(child);
			}
			if (child.getId() == R.id.leftView && child != mLeftView) {
				if (mLeftView != null) {
					removeView(mLeftView);
				}
				setupView(child, false);
				// Side view heights are re-synced against the base view on its next pre-draw.
				setSwipeViewHeight(child);
			}
			if (child.getId() == R.id.rightView && child != mRightView) {
				if (mRightView != null) {
					removeView(mRightView);
				}
				setupView(child, true);
				setSwipeViewHeight(child);
			}
		}
	}

	/*
	 * Si hay background para el layout base entonces lo vamos a remover
	 */
	@SuppressLint("NewApi")
	private void setBaseViewBackground() {
		if (mBaseView != null) {
			// setBackground exists only from API 16; older levels use the deprecated setter.
			if (Build.VERSION.SDK_INT < 16) {
				mBaseView.setBackgroundDrawable(null);
			} else {
				mBaseView.setBackground(null);
			}
		}
	}

	/**
	 * Agregar layout base (por defecto, se agrega en initView())
	 * 
	 * @param view
	 */
	public void addBaseView(View view) {
		if (view != null && view != mBaseView) {
			if (mBaseView != null) {
				removeView(mBaseView);
			}
			// A view can have only one parent, so it is detached first.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			mBaseView = view;
			// All swipe handling comes from this listener, so only touches on the base view can
			// drag.
			mBaseView.setOnTouchListener(mBaseTouchListener);
			setBaseViewBackground();

			addView(view, 0);

			// Side views keep pending height syncs against the base view, so each one is
			// registered again for the new base view.
			setSwipeViewHeight(mLeftView);
			setSwipeViewHeight(mRightView);
		}

		// Runs even when the view was rejected, to restore the stacking order for the current
		// translation.
		updateViewPositions(getSupportTranslationX(mBaseView));
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// With translation 120 the left view is drawn only up to x=120; with width 400 and
		// translation -80 the right view shows only from x=320 to 400.
		canvas.save();

		float translationX = getSupportTranslationX(mBaseView);
		if (child == mLeftView) {
			canvas.clipRect(getLeft(), 0, translationX, getHeight());
		} else if (child == mRightView) {
			canvas.clipRect(getWidth() + translationX, 0, getWidth(),
					getHeight());
		}

		boolean childDrawn = super.drawChild(canvas, child, drawingTime);
		canvas.restore();

		return childDrawn;
	}

	/**
	 * Agregar una vista del lado izquierdo o derecho
	 * 
	 * @param view
	 * @param isRight
	 */
	public void addSwipeView(View view, boolean isRight) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// setupView returns its argument, so the configured view is appended above the other
		// children.
		addView(setupView(view, isRight), getChildCount());
		updateViewPositions(getSupportTranslationX(mBaseView));
	}

	/**
	 * Funcion helper para configurar correctamente las vistas de un layout de
	 * swipe ('isRight' determina cual)
	 * 
	 * @param view
	 * @param isRight
	 * @return la misma vista recibida
	 */
	@SuppressWarnings("deprecation")
	private View setupView(View view, boolean isRight) {

		// A non-null view replaces the chosen side; a null view clears that side.
		if (view != null) {
			// Definir en el atributo el lado correspondiente de la vista
			if (isRight) {
				// The replaced view loses its width observer so it cannot overwrite the new view's
				// width.
				if (mRightView != null && mRightView != view) {
					removeView(mRightView);
					mRightView.getViewTreeObserver().removeOnPreDrawListener(
							mRightViewObserver);
				}
				mRightView = view;
				// Width 0 means not laid out yet, so the pre-draw observer records the width
				// later.
				if (mRightView.getWidth() == 0) {
					mRightView.getViewTreeObserver().addOnPreDrawListener(
							mRightViewObserver);
				} else {
					mRightViewWidth = mRightView.getWidth();
				}
			} else {
				if (mLeftView != null && mLeftView != view) {
					removeView(mLeftView);
					mLeftView.getViewTreeObserver().removeOnPreDrawListener(
							mLeftViewObserver);
				}
				mLeftView = view;
				if (mLeftView.getWidth() == 0) {
					mLeftView.getViewTreeObserver().addOnPreDrawListener(
							mLeftViewObserver);
				} else {
					mLeftViewWidth = mLeftView.getWidth();
				}
			}

			// Asignar el layout de alineacion relativa
			LayoutParams newParams = null;
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// New params are built so rules from earlier params are dropped; for RelativeLayout
			// params the size and margins are kept.
			if (params instanceof LayoutParams) {
				LayoutParams relativeParams = (LayoutParams) params;
				newParams = new LayoutParams(params.width, params.height);
				newParams.setMargins(relativeParams.leftMargin,
						relativeParams.topMargin, relativeParams.rightMargin,
						relativeParams.bottomMargin);
			} else {
				int width;
				int height = LayoutParams.MATCH_PARENT;
				if (params != null) {
					width = params.width;
					height = params.height;
				} else {
					// Params from no parent fall back to a dimension resource width and full
					// height.
					width = (int) getResources().getDimension(
							R.dimen.product_list_fast_add_width);
				}
				newParams = new LayoutParams(width, height);
			}

			if (isRight) {
				newParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				newParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			newParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Aligning to the base view's bottom keeps the side view as tall as the row.
			newParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.baseView);

			view.setLayoutParams(newParams);
			setSwipeViewHeight(view);

		} else /* (view == null) */{
			// Clearing a side zeroes its width, so setTranslationForBase and the drag bound stop
			// moving toward it.
			if (isRight && mRightView != null) {
				removeView(mRightView);
				mRightView.getViewTreeObserver().removeOnPreDrawListener(
						mRightViewObserver);
				mRightView = null;
				mRightViewWidth = 0;
			} else if (!isRight && mLeftView != null) {
				removeView(mLeftView);
				mLeftView.getViewTreeObserver().removeOnPreDrawListener(
						mLeftViewObserver);
				mLeftView = null;
				mLeftViewWidth = 0;
			}
		}

		return view;
	}

	/*
	 * LISTENERS (Observadores / Manejadores de eventos)
	 */

	private final ViewTreeObserver.OnPreDrawListener mLeftViewObserver = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			// Keeps returning true so drawing goes on, and unregisters only after a non-zero width
			// is seen.
			if (mLeftView != null && mLeftView.getWidth() > 0) {
				mLeftViewWidth = mLeftView.getWidth();
				mLeftView.getViewTreeObserver().removeOnPreDrawListener(this);
			}
			return true;
		}
	};

	private final ViewTreeObserver.OnPreDrawListener mRightViewObserver = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			if (mRightView != null && mRightView.getWidth() > 0) {
				mRightViewWidth = mRightView.getWidth();
				mRightView.getViewTreeObserver().removeOnPreDrawListener(this);
			}
			return true;
		}
	};

	/**
	 * Walks up to the nearest ScrollView or ListView ancestor; null when there is none or no
	 * parent.
	 */
	private ViewGroup getScrollableViewHolder() {
		ViewGroup scrollableContainer = null;
		ViewParent scrollableContainerCandidate = getParent();

		while (scrollableContainerCandidate != null) {
			if (scrollableContainerCandidate instanceof ScrollView
					|| scrollableContainerCandidate instanceof ListView) {
				scrollableContainer = (ViewGroup) scrollableContainerCandidate;
				break;
			}
			scrollableContainerCandidate = scrollableContainerCandidate
					.getParent();
		}
		return scrollableContainer;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Volver a buscar el contenedor con scroll cada vez que la vista se
		// adjunta a la ventana
		mScrollableParent = getScrollableViewHolder();
	}

	/*
	 * TOUCH LISTENER FOR BASE VIEW / SWIPING
	 */

	private boolean mItemPressed = false;
	private boolean mIsSwiping;
	private boolean mIsGoingLeft; // Si se esta moviendo hacia la izquierda
	private int mCurrentPointerId = MotionEvent.INVALID_POINTER_ID; // Para
																	// controlar
																	// los
																	// eventos
																	// de
																	// motion
	private float mDownX;
	/**
	 * Both values are loaded lazily from ViewConfiguration on the first touch, -1 meaning not
	 * loaded yet.
	 */
	private int mSwipeSlop = -1;
	private int mTapTimeout = -1;

	/**
	 * Shows the pressed state for the system pressed duration, then reports the click.
	 */
	private void simulateClick() {
		setPressed(true);

		/*
		 * Just displaying the click animation is not enough so we make the
		 * item's state return to normal after a short while.
		 */
		postDelayed(new Runnable() {
			public void run() {
				setPressed(false);
			}
		}, ViewConfiguration.getPressedStateDuration());

		if (mSwipeListener != null) {
			mSwipeListener.performClick(SwipeableView.this);
		}
	}

	private View.OnTouchListener mBaseTouchListener = new View.OnTouchListener() {

		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (mSwipeSlop < 0) {
				mSwipeSlop = ViewConfiguration.get(getContext())
						.getScaledTouchSlop();
			}

			if (mTapTimeout < 0) {
				mTapTimeout = ViewConfiguration.getTapTimeout();
			}

			// Masking strips the pointer index bits so multi-touch actions match the cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The pressed highlight is delayed by the tap timeout and skipped if a swipe
				// started meanwhile, so a drag does not flash it.
				if (!mItemPressed) {
					/*
					 * El estado presionado se muestra solo despues del tap
					 * timeout y si no se ha empezado a deslizar
					 */
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mItemPressed && mIsSwiping == false) {
								setPressed(true);
							}
						}
					}, mTapTimeout);
				}

				mItemPressed = true;
				// Stores the id of the first pointer so later moves track the same finger.
				final int pointerIndex = event.getPointerId(0);
				mCurrentPointerId = pointerIndex;

				mDownX = event.getX();
				break;

			// Para un clic simple se presiona arriba y abajo
			case MotionEvent.ACTION_UP:
				// A click is reported only when the press never became a swipe.
				if (mItemPressed && !mIsSwiping) {
					simulateClick();
				}

				// false leaves the pressed state alone, since simulateClick clears it after its
				// delay.
				finishSwiping(false);
				break;

			case MotionEvent.ACTION_MOVE: {
				final int pointerIndexMove = event
						.findPointerIndex(mCurrentPointerId);

				// The event x is relative to the moving base view, so adding its translation gives
				// a steady position in this layout.
				float translationX = getSupportTranslationX(mBaseView);
				float absoluteX = translationX + event.getX(pointerIndexMove);
				// Example: mDownX 200, translation 0, x 150 gives offset 50, and the base moves to
				// -50, uncovering the right view.
				float positionOffsetX = mDownX - absoluteX;

				// The slop test uses the raw event x, so small jitters before a swipe starts count
				// as taps.
				if (!mIsSwiping && Math.abs(mDownX - event.getX(pointerIndexMove)) > mSwipeSlop) {
					setPressed(false);
					mIsSwiping = true;
					if (mScrollableParent != null) {
						// Stops the scrolling ancestor from taking the gesture while swiping.
						mScrollableParent.requestDisallowInterceptTouchEvent(true);
					}
					updateViewPositions(positionOffsetX);
				}

				if (mIsSwiping) {
					// Moving left when the new translation (-offset) is lower than the current
					// one.
					mIsGoingLeft = -1 * positionOffsetX < translationX ? true : false;
					/*
					 * Mover la vista base segun la distancia recorrida,
					 * limitada al ancho de las vistas laterales
					 */
					if (positionOffsetX <= mRightViewWidth
							&& positionOffsetX >= -mLeftViewWidth) {
						setTranslationForBase(-1 * positionOffsetX);
					} else {
						if (positionOffsetX > mRightViewWidth) {
							setTranslationForBase(-1 * mRightViewWidth);
							// With right width 120 and offset 150 the base stops at -120 and
							// mDownX is moved, so reversing the finger starts moving back at once.
							mDownX = mRightViewWidth + absoluteX;
						} else {
							setTranslationForBase(mLeftViewWidth);
							mDownX = -mLeftViewWidth + absoluteX;
						}
					}
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL:
				// true clears the pressed highlight, since no click follows a cancel.
				finishSwiping(true);
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// Pulls the index of the lifted pointer out of the action bits.
				final int pointerIndexUp = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerIdUp = event.getPointerId(pointerIndexUp);

				if (pointerIdUp == mCurrentPointerId /* a.k.a. the first finger */) {
					/*
					 * so we select a now current finger by simply choosing the
					 * first - 0 or 1 because of ACTION_POINTER_UP
					 */
					final int indexOfNewPointer = pointerIndexUp == 0 ? 1 : 0;
					mDownX = event.getX(indexOfNewPointer);
					mCurrentPointerId = event.getPointerId(indexOfNewPointer);
				}
				break;
			}
			// Consuming every event keeps the whole gesture going to the base view.
			return true;
		}
	};

	/**
	 * Snaps the base view to its end position after an animation ends or is cancelled.
	 */
	private class TranslateAnimationListener implements Animator.AnimatorListener {

		private boolean mIsClosing = false;

		public TranslateAnimationListener(boolean isClosing) {
			mIsClosing = isClosing;
		}

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			finishTranslation();
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			finishTranslation();
		}

		private void finishTranslation() {
			// move to final position after animation
			float translation = 0f;
			// When opening, the sign of the current translation picks the side, giving
			// -mRightViewWidth or +mLeftViewWidth.
			if (!mIsClosing) {
				if (getSupportTranslationX(mBaseView) < 0) {
					translation = -mRightViewWidth;
				} else {
					translation = mLeftViewWidth;
				}
			}
			updateViewPositions(translation);
			setTranslationForBase(translation);

			if (mSwipeListener != null) {
				// The flag tells whether the base view stays translated, which is true when it
				// ends open.
				mSwipeListener
						.onViewTranslated(SwipeableView.this, getSupportTranslationX(mBaseView) != 0f);
			}
		}
	}

	/**
	 * Does nothing unless a press began, so a second UP or CANCEL changes nothing.
	 */
	private void finishSwiping(boolean changePressedState) {
		if (mItemPressed) {
			if (mScrollableParent != null) {
				mScrollableParent.requestDisallowInterceptTouchEvent(false);
			}
			int state = SwipeableView.STATE_CLOSED;
			float translationX = getSupportTranslationX(mBaseView);
			// A base view resting exactly at a side's full width counts as open on that side.
			if (translationX == -mRightViewWidth
					&& mRightViewWidth > 0) {
				state = SwipeableView.STATE_OPEN_RIGHT;
			} else if (translationX == mLeftViewWidth
					&& mLeftViewWidth > 0) {
				state = SwipeableView.STATE_OPEN_LEFT;
			}
			// After a drag, direction decides: released at -40 with right width 120 while moving
			// left opens right; moving right there closes it.
			if (mIsSwiping) {

				if (mIsGoingLeft && translationX < 0) {
					state = SwipeableView.STATE_OPEN_RIGHT;
				} else if (!mIsGoingLeft && translationX > 0) {
					state = SwipeableView.STATE_OPEN_LEFT;
				}
			}

			// decide for animation
			setState(state, true);

			if (changePressedState) {
				setPressed(false);
			}
			mItemPressed = false;
			// Clears press, pointer and swipe so the next ACTION_DOWN starts fresh.
			mCurrentPointerId = MotionEvent.INVALID_POINTER_ID;
			mIsSwiping = false;
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		// A new background for this layout also clears the base view's background.
		super.setBackgroundDrawable(background);

		// Quitar el background del layout base
		setBaseViewBackground();
	}

	@SuppressLint("NewApi")
	@Override
	public void setBackground(Drawable background) {
		super.setBackground(background);

		// Quitar el background del layout base
		setBaseViewBackground();
	}

	/*
	 * ANIMATIONS
	 */
	private class CustomInterpolator extends LinearInterpolator {

		private boolean mIsTranslatingRight = false;
		private final int mViewWidth;

		public CustomInterpolator(boolean isTranslatingRight) {
			mIsTranslatingRight = isTranslatingRight;
			if (mIsTranslatingRight) {
				// The width is read when the interpolator is built and stays fixed for the whole
				// animation.
				mViewWidth = mRightViewWidth;
			} else {
				mViewWidth = mLeftViewWidth;
			}
		}

		@Override
		public float getInterpolation(float input) {
			if (mIsTranslatingRight) {
				final int offsetX = getWidth();
				invalidate(offsetX - mViewWidth, 0, offsetX, getHeight());
			} else {
				final int offsetX = getLeft();
				invalidate(offsetX, 0, offsetX + mViewWidth, getHeight());
			}
			return super.getInterpolation(input);
		}

	}

	/**
	 * fixPos is the target translation; velocity is the full distance that takes the whole short
	 * animation time.
	 */
	public void setState(int whichState, boolean animate) {
		float fixPos = 0.0f;
		float velocity = Math.max(mLeftViewWidth, mRightViewWidth);
		boolean isRightImage = true;

		if (whichState == STATE_CLOSED) {
			// When closing, the current sign tells which side's strip the interpolator must
			// redraw.
			isRightImage = getSupportTranslationX(mBaseView) < 0 ? true : false;
		} else if (whichState == STATE_OPEN_RIGHT) {
			fixPos -= mRightViewWidth;
			velocity = mRightViewWidth;
		} else if (whichState == STATE_OPEN_LEFT) {
			fixPos += mLeftViewWidth;
			velocity = mLeftViewWidth;
			isRightImage = false;
		}

		if (animate) {
			// The animator moves by the gap between the target and the current translation.
			translateViewAnimated(fixPos - getSupportTranslationX(mBaseView),
					velocity, getContext(), new TranslateAnimationListener(
							whichState == STATE_CLOSED), isRightImage);
		} else {
			setTranslationForBase(fixPos);
		}
	}

	private void translateViewAnimated(float translationBy, float velocity,
			Context context, Animator.AnimatorListener listener,
			boolean isTranslatingRight) {
		// initialize neccessary variables
		int mediumDuration = context.getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		int duration = 0;
		// Example: short time 200 ms, width 120, move 40 gives 200*40/120, about 66 ms; when both
		// are 0 the quotient is NaN and the int cast gives 0.
		velocity = Math.max(Math.abs(velocity), Math.abs(translationBy));
		duration = (int) (mediumDuration * Math.abs(translationBy) / Math
				.abs(velocity));

		// Create animator
		ViewPropertyAnimator animator = ViewPropertyAnimator.animate(mBaseView)
				.setDuration(duration).translationXBy(translationBy);
		animator.setInterpolator(new CustomInterpolator(isTranslatingRight));
		animator.setListener(listener);
	}

	/**
	 * Actualiza la pocisi√≥n de las vistas de las opciones
	 * 
	 * @param translationXBase
	 */
	private void updateViewPositions(float translationXBase) {
		// Bringing the base view to the front keeps it above the side views; when
		// Utils.isOldVersion() is true, the uncovered side view is also raised.
		if (mBaseView != null) {
			bringChildToFront(mBaseView);
			/*
			 * En versiones antiguas tambien se traen al frente las vistas de
			 * las opciones
			 */
			if (Utils.isOldVersion()) {
				if (translationXBase > 0 && mLeftView != null) {
					bringChildToFront(mLeftView);
				} else if (translationXBase < 0 && mRightView != null) {
					bringChildToFront(mRightView);
				}
			}
		}
	}

	private void setTranslationForBase(float translationX) {
		if (mBaseView != null) {
			// A missing side view forces translation toward it back to 0.
			if (mLeftView == null && translationX > 0) {
				translationX = 0;
			}

			if (mRightView == null && translationX < 0) {
				translationX = 0;
			}

			updateViewPositions(translationX);
			setSupportTranslationX(mBaseView, translationX);
			// Invalidating makes drawChild clip the side views again for the new translation.
			invalidate();
		}
	}

	@SuppressLint("NewApi")
    private static void setSupportTranslationX(View view, float value) {
        // setTranslationX exists from API 11; earlier levels use NineOldAndroids.
        if (Build.VERSION.SDK_INT >= 11) {
            view.setTranslationX(value);
        } else {
            ViewHelper.setTranslationX(view, value);
        }
    }
	
	@SuppressLint("NewApi")
    private static float getSupportTranslationX(View view) {
        // A null base view reads as 0, so callers treat it as closed.
        if (view == null) {
            return 0;
        } else if (Build.VERSION.SDK_INT >= 11) {
            return view.getTranslationX();
        } else {
            return ViewHelper.getTranslationX(view);
        }
    }

	/**
	 * Each call adds a one-shot listener that waits for the base view to have a height, then
	 * writes the side view's current height into its layout params.
	 */
	private void setSwipeViewHeight(final View view) {
		if (mBaseView != null && view != null) {
			mBaseView.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							if (mBaseView != null && mBaseView.getHeight() > 0) {
								ViewGroup.LayoutParams params = view
										.getLayoutParams();
								params.height = view.getHeight();
								view.setLayoutParams(params);
								
								mBaseView.getViewTreeObserver().removeOnPreDrawListener(this);
							}
							return true;
						}
					});
		}
	}

	/*
	 * LISTENER FOR SWIPING EVENTS
	 */

	public interface SwipeListenerInterface {

		/**
		 * Called when the layout has been clicked. Needs to be set using
		 * {@link #setSwipeListener(SwipeListenerInterface)}. The argument is
		 * the {@link SwipeableView} that has triggered the click.
		 */
		public void performClick(View clickedItem);

		/**
		 * Called when the translation animation of the base view has finished.
		 * Needs to be set using
		 * {@link #setSwipeListener(SwipeListenerInterface)}. The first
		 * argument is the {@link SwipeableView}, the second tells whether the
		 * base view remains translated.
		 */
		public void onViewTranslated(View clickedItem, boolean isMoving);
	}
	
	/**
	 * May be null; every call site checks before use.
	 */
	private SwipeListenerInterface mSwipeListener;

	public SwipeListenerInterface getSwipeListener() {
		return mSwipeListener;
	}

	public void setSwipeListener(SwipeListenerInterface swipeListener) {
		mSwipeListener = swipeListener;
	}

}
