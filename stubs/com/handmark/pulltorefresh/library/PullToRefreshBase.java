// Stand-in for the PullToRefresh library's PullToRefreshBase: a container that calls its listener's
// onRefresh() when the user pulls down past a fixed distance while the content is at its top, and stays
// "refreshing" until onRefreshComplete(). No header, arrows or animation. The served versions of the
// library declare another listener form and come as apklibs, so this is our own code, not the library.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase extends FrameLayout {

	// How far (in dp) the finger must move down from the top of the content.
	private static final int PULL_DISTANCE_DP = 60;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private boolean showIndicator = true;
	private boolean refreshing;
	private float startY;
	private boolean pulled;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * True while the content shows its very first row at its top.
	 */
	protected abstract boolean isReadyForPull();

	public void setShowIndicator(boolean show) {
		showIndicator = show;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	/**
	 * Watches every touch on its way to the content (rows and the list both still get it). The pull is
	 * counted from where the finger was while the content was last away from its top, so a scroll back
	 * up that goes on into a pull counts too.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				pulled = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isReadyForPull())
					startY = ev.getY();
				else if (pulledFar(ev))
					pulled = true;
				break;
			case MotionEvent.ACTION_UP:
				if (isReadyForPull() && pulledFar(ev))
					pulled = true;
				if (pulled && !refreshing && onRefreshListener != null) {
					pulled = false;
					refreshing = true;
					// The gesture was a pull: the row under the finger must not take it as a tap.
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(ev);
					ev.setAction(MotionEvent.ACTION_UP);
					onRefreshListener.onRefresh();
					return true;
				}
				pulled = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				pulled = false;
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean pulledFar(MotionEvent ev) {
		return ev.getY() - startY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
	}
}
