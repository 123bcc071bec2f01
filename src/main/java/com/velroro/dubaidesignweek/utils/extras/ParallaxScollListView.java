/*
 * A ScrollView that stretches a header image when the user drags past the top, then shrinks it
 * back as the content scrolls. After the first layout that has a drawable, computeMaxHeight fixes
 * the image's resting minHeight and its stretch limit maxHeight. Touch overscroll goes through
 * overScrollListener, which grows the image on downward pulls. While the image is above minHeight,
 * the same listener shrinks it on upward drags and consumes the scroll. On finger up, the touch
 * callback animates the image back to minHeight. setParallaxImageView must be called first;
 * without an image the image hooks do nothing.
 */
package com.velroro.dubaidesignweek.utils.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.velroro.dubaidesignweek.R;

public class ParallaxScollListView extends ScrollView implements AbsListView.OnScrollListener {
	private ImageView imageView;
	/**
	 * Stays -1 until computeMaxHeight runs; afterwards it is the tallest the image may be
	 * stretched to.
	 */
	private int maxHeight = -1;
	private double zoomRatio;
	/**
	 * -1 means the limits are not yet computed; afterwards it is the image's resting height.
	 */
	private int minHeight = -1;
	/**
	 * Fallback for minHeight when the image has no measured height yet, read from resources in the
	 * constructor.
	 */
	private int defaultHeight=0;
	private OverScrollCallback overScrollListener = new OverScrollCallback() {
		@Override
		public boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			// Overscroll not caused by touch, such as a fling hitting the edge, is left to the
			// normal ScrollView handling. Before computeMaxHeight runs, maxHeight is -1, so any
			// image height exceeds it and the callback stays inert.
			if (imageView == null || imageView.getHeight()>maxHeight || !isTouchEvent){
				return false;
			}
			int vHeight = imageView.getHeight();
			// A negative deltaY is a pull down beyond the top, and the image grows by half of it,
			// capped at maxHeight. E.g. height 300 and deltaY -40 become -20, giving 320 if
			// maxHeight allows. The result is false, so the ScrollView still overscrolls.
			if (deltaY < 0) {
				deltaY /= 2;//make it scroll in a smoother way, like from damping factor.
				if (vHeight - deltaY >= minHeight) {
					imageView.getLayoutParams().height = (imageView.getHeight() - deltaY < maxHeight
							? imageView.getHeight() - deltaY
							: maxHeight);
					imageView.requestLayout();
				}
			} else if (vHeight > minHeight) {
				imageView.getLayoutParams().height = (imageView.getHeight() - deltaY > minHeight
						? imageView.getHeight() - deltaY
						: minHeight);
				imageView.requestLayout();
				return true;
			}
			return false;
		}
	};

	public ParallaxScollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readDefaultHeight(context);

	}

	/**
	 * Computes the min height and the max height of the image view.
	 */
	private void computeMaxHeight(double dZoomRatio) {
		// Runs once, on the first layout after an image is set, so setZoomRatio must come before
		// that layout. maxHeight is the drawable height scaled to the view width, times zoom when
		// above 1. E.g. a 1000x800 drawable in a 500 px wide view gives 400, or 600 at zoom 1.5.
		// Waits for the image's drawable: it may still be loading on the first layout.
		if (minHeight == -1 && imageView != null && imageView.getDrawable() != null) {
			// The height the layout gave the image becomes its resting height.
			minHeight = imageView.getHeight();
			if (minHeight <= 0) {
				minHeight=defaultHeight;
			}
			double widthScale = imageView.getDrawable().getIntrinsicWidth() / ((double) imageView.getWidth());
			maxHeight = (int) (imageView.getDrawable().getIntrinsicHeight() / widthScale * (dZoomRatio > 1 ? dZoomRatio : 1));
		}
	}

	public void readDefaultHeight(Context context){
		defaultHeight=context.getResources().getDimensionPixelSize(R.dimen.size_default_height);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs on every layout, but computeMaxHeight only acts while minHeight is still -1.
		computeMaxHeight(zoomRatio);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (imageView != null) {
			View mParent = (View) imageView.getParent();
			// Once the image's parent has scrolled above the top padding, the image loses that
			// overlap from its height, down to minHeight. The parent is then laid out again at top
			// 0.
			if (mParent.getTop() < getPaddingTop() && imageView.getHeight() > minHeight) {
				imageView.getLayoutParams().height = Math.max(imageView.getHeight() - (getPaddingTop() - mParent.getTop()), minHeight);
				mParent.layout(mParent.getLeft(), 0, mParent.getRight(), mParent.getHeight());
				imageView.requestLayout();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The callback sees every event before super does, so ACTION_UP starts the snap-back
		// animation while scrolling still works.
		touchListener.onTouch(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// A true result means the image absorbed the delta, so the view itself does not scroll.
		if (overScrollListener.onOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent)) {
			return true;
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	public void setParallaxImageView(ImageView imgView) {
		imageView = imgView;
		// CENTER_CROP keeps the image's aspect ratio while its height changes, cropping instead of
		// stretching.
		imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	public void setZoomRatio(double zoom) {
		zoomRatio = zoom;
	}
	/**
	 * Animates a view's layout height from the height it had at construction to a target height.
	 */
	public class HeightAnimation extends Animation {
		View view;
		int startHeight;
		int targetHeight;
		int heightDelta;

		protected HeightAnimation(View _view, int dTargetHeight) {
			view = _view;
			targetHeight = dTargetHeight;
			startHeight = view.getHeight();
			heightDelta = targetHeight - startHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation transformation) {
			// A linear blend from start to target. For start 500 and target 300, heightDelta is
			// -200, so time 0 gives 500, time 0.5 gives 400 and time 1 gives 300.
			int newHeight = (int) (targetHeight - heightDelta * (1 - interpolatedTime));
			view.getLayoutParams().height = newHeight;
			view.requestLayout();
		}
	}



	// On finger up, animates the image back to its min height.
	private TouchCallback touchListener = new TouchCallback() {
		@Override
		public void onTouch(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP && imageView != null) {
				if (minHeight < imageView.getHeight()) {
					Animation newAnimation = new HeightAnimation(imageView, minHeight);
					// The snap-back takes 350 ms.
					newAnimation.setDuration(350);
					imageView.startAnimation(newAnimation);
				}
			}
		}
	};

	private interface TouchCallback {
		public void onTouch(MotionEvent event);
	}

	private interface OverScrollCallback {
		public boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
	}
}
