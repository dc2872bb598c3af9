package app.puzzle;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.tjbaobao.framework.utils.Equation;

import h4.BannerEvent;

/**
 * This class implements drag and pinch gesture behavior.
 * The first two touch points are used.
 *
 */
public class GestureHandler
{
	// internal state
	private VelocityTracker velocityTracker;
	private boolean singlePointer = true;
	private float downX = 0f, secondX = 0f;
	private float downY = 0f, secondY = 0f;
	// last known midpoint and spans
	private float midX = 0f, midY = 0f;
	private float pinchSpan = 0f;
	// last change in the midpoint
	private float lastDeltaX = 0f, lastDeltaY = 0f;
	// outside listener
	private BannerEvent listener;
	// internal settings
	private boolean dragging = false;
	private boolean pinching = false;
	private ValueAnimator animator;
	public boolean flinging = true;
	// fling velocity limits
	private int minFlingVelocity, maxFlingVelocity;


	public GestureHandler(Context context)
	{
		// configure the fling behavior
		ViewConfiguration vc = ViewConfiguration.get(context);
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

	}

	/**
	 * Determines if the user performed a flick, then initiates the evaluation
	 */
	private void finishDrag(MotionEvent motion, int mode)
	{
		// get the pointer data
		VelocityTracker tracker = velocityTracker;
		// Velocity is read for the first pointer in the event; after a pinch lifts, this may not
		// be the finger that was dragging.
		int pointerId = motion.getPointerId(0);

		// compute the velocity
		tracker.computeCurrentVelocity(1000, maxFlingVelocity);
		float vX = tracker.getXVelocity(pointerId);
		float vY = tracker.getYVelocity(pointerId);

		// did the velocity exceed the minimum for a fling?
		if(Math.abs(vX) > minFlingVelocity || Math.abs(vY) > minFlingVelocity)
		{
			// yes, trigger the fling
			(new FlingAnimator(mode, vX / 1000f, vY / 1000f, true, true)).start();
		}
		else
		{
			// trigger the up event
			if (listener != null) listener.onGestureEnd(mode);
		}

	}

	/**
	 * Handles two pointer events
	 */
	private void handlePinch(MotionEvent motion)
	{
		// get the pointer data
		float p0x = motion.getX(0);
		float p0y = motion.getY(0);
		float p1x = motion.getX(1);
		float p1y = motion.getY(1);

		// which event?
		if(motion.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
		{
			// set the mode
			pinching = true;
			dragging = false;
			lastDeltaX = 0f;
			lastDeltaY = 0f;
			// cancel a fling
			cancelFling();

			// record the start of the motion
			downX = p0x;
			downY = p0y;
			secondX = p1x;
			secondY = p1y;

			// record the initial midpoint and zoom levels
			midX = (p0x + p1x) / 2f;
			midY = (p0y + p1y) / 2f;
			// Baseline span for the first scale ratio; if both fingers land on one point it is
			// zero and the next ratio is infinite.
			pinchSpan = (float) Equation.getDistanceBy2Dot(p0x, p0y, p1x, p1y);
		}
		else if(motion.getAction() == MotionEvent.ACTION_MOVE)
		{
			if (pinching)
			{
				// get the new span and midpoint
				float newX = (p0x + p1x) / 2f;
				float newY = (p0y + p1y) / 2f;
				float mX = newX - midX;
				float mY = newY - midY;
				// Listener gets the step since the last move, not the total from the start, so it
				// can apply deltas incrementally.
				float mX2 = mX - lastDeltaX;
				float mY2 = mY - lastDeltaY;
				lastDeltaX = mX;
				lastDeltaY = mY;
				float span2 = (float) Equation.getDistanceBy2Dot(p0x, p0y, p1x, p1y);
				// Scale is relative to the previous move, not the gesture start; e.g. span 100
				// then 110 gives 1.1, then 121 gives 1.1 again.
				float scale = span2 / pinchSpan;
				pinchSpan = span2;

				// notify the outside view
				if (listener != null)
					listener.onPinch(newX, newY, mX2, mY2, scale, span2);
			}

		}
		else if(motion.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
		{
			// one channel is gone, return to normal mode
			if (pinching)
			{
				lastDeltaX = 0f;
				lastDeltaY = 0f;
				// Mode 1 marks a pinch end to the listener; mode 0 is used for a drag.
				finishDrag(motion, 1);
				pinching = false;
			}
		}
	}

	/**
	 * Handles single point events
	 */
	private void handleDrag(MotionEvent motion)
	{
		// get the pointer data
		float p0x = motion.getX(0);
		float p0y = motion.getY(0);

		// which event?
		switch(motion.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				if(dragging)
				{
					// get the new point
					float x2 = p0x - downX;
					float y2 = p0y - downY;
					// Same incremental scheme as the pinch: x3 is the movement since the last move
					// event.
					float x3 = x2 - lastDeltaX;
					float y3 = y2 - lastDeltaY;
					lastDeltaX = x2;
					lastDeltaY = y2;

					// send the data to the outside listener
					if (listener != null)
						listener.onDrag(downX, downY, x3, y3);
				}
				break;

			case MotionEvent.ACTION_UP:
				// Deltas are cleared after finishDrag so the fling or end callback runs before the
				// next gesture starts fresh.
				if (dragging)
				{
					finishDrag(motion, 0);
					lastDeltaX = 0f;
					lastDeltaY = 0f;
					dragging = false;
				}
				break;

			case MotionEvent.ACTION_DOWN:
				dragging = true;
				lastDeltaX = 0f;
				lastDeltaY = 0f;
				// cancel a fling
				cancelFling();

				// record the start of the motion
				downX = p0x;
				downY = p0y;

				// inform the outside view
				if (listener != null) listener.onDrag(p0x, p0y, 0f, 0f);

				break;

			default:
				break;
		}
	}

	/**
	 * This method is called to determine if the single pointer or dual pointer
	 * handler should operate on the gesture.
	 *
	 * @param motion The motion event data.
	 *
	 * @return <code>true</code> if the single fulcrum handler should process the gesture
	 */
	private boolean updatePointerState(MotionEvent motion)
	{
		// how many pointers are there?
		if (motion.getPointerCount() == 1)
		{
			// one pointer
			if(!singlePointer)
			{
				// this is almost a restart since we've transitioned
				downX = motion.getX(0);
				downY = motion.getY(0);
				lastDeltaX = 0;
				lastDeltaY = 0;
			}
			singlePointer = true;
		}
		else
		{
			// two or more pointers
			singlePointer = false;
		}

		// Events with two or more pointers all go to the pinch path, which only reads the first
		// two.
		return singlePointer;
	}

	/**
	 * Cancels a fling animation if it is active
	 */
	public void cancelFling()
	{
		// Only the most recent fling is tracked; the reference stays set after the fling ends.
		if(animator != null) animator.cancel();
	}

	/**
	 * Controls the fling animation
	 */
	private class FlingAnimator extends ValueAnimator
			implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener
	{
		private final float velocityX, velocityY;
		private final int endAction;
		private boolean cancelled = false;

		/**
		 * Creates a new fling handler
		 * @param endAction The final action to perform when the fling is complete.
		 * @param vX X Axis Velocity in points per MS.
		 * @param vY Y Axis Velocity in points per MS.
		 * @param canScale Unused
		 * @param canPan Unused
		 */
		private FlingAnimator(int endAction, float vX, float vY, boolean canScale, boolean canPan)
		{
			// initialize
			this.endAction = endAction;
			this.velocityX = vX;
			this.velocityY = vY;

			// calculate total velocity
			float tV = (float) Math.sqrt(vX * vX + vY * vY);

			// define the animation
			this.setObjectValues(new PointF(vX, vY), new PointF(0, 0));
			this.setEvaluator(new PointFEvaluator());
			// Duration grows with speed: 1 px/ms lasts 400 ms, 2.5 px/ms lasts 1000 ms.
			this.setDuration((long) (tV * 100.f * 4.f));
			this.setInterpolator(new DecelerateInterpolator(2));
		}

		@Override
		public void onAnimationUpdate(ValueAnimator valueAnimator)
		{
			// get information about the vector
			PointF pointF = (PointF)valueAnimator.getAnimatedValue();
			// The decaying velocity is scaled by 8.5 to give the step handed to the listener each
			// frame.
			float aX = pointF.x * 8.5f;
			float aY = pointF.y * 8.5f;

			// fire the animation function with the current values
			if (listener != null && !cancelled) listener.onFling(velocityX, velocityY, aX, aY);
		}

		/**
		 * Begins the fling animation
		 */
		public void start()
		{
			// initialize internal state
			super.addUpdateListener(this);
			super.addListener(this);
			// Registering here lets a later touch or cancelFling stop this fling.
			GestureHandler.this.animator = this;

			// start the animation
			super.start();
		}

		@Override
		public void cancel()
		{
			cancelled = true;
			super.cancel();
		}

		@Override
		public void onAnimationCancel(Animator animator)
		{
			// Cancelling a ValueAnimator also calls onAnimationEnd, so the end action still
			// reaches the listener.
			GestureHandler.this.flinging = false;
		}

		@Override
		public void onAnimationEnd(Animator animator)
		{
			// perform the ending action
			if (listener != null)
				listener.onGestureEnd(endAction);

			// update the variables
			GestureHandler.this.flinging = false;
		}

		@Override
		public void onAnimationRepeat(Animator animator)
		{
		}

		@Override
		public void onAnimationStart(Animator animator)
		{
			GestureHandler.this.flinging = true;
		}
	}

	/**
	 * Processes the touch event from the view
	 */
	public void onTouchEvent(MotionEvent motion)
	{
		// The tracker is created lazily once and reused for every later gesture.
		if(velocityTracker == null) velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(motion);

		if (updatePointerState(motion)) handleDrag(motion);
		else handlePinch(motion);
	}

	/**
	 * Sets the listener that receives the gesture callbacks
	 */
	public void setListener(BannerEvent listener)
	{
		this.listener = listener;
	}
}
