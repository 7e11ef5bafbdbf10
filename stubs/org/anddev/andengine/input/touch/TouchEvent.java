// Stand-in for AndEngine's TouchEvent: wraps the MotionEvent the view received (view coordinates).
// Not the real library.
package org.anddev.andengine.input.touch;

import android.view.MotionEvent;

public class TouchEvent {
	public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
	public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
	public static final int ACTION_UP = MotionEvent.ACTION_UP;

	private final MotionEvent mMotionEvent;

	public TouchEvent(MotionEvent pMotionEvent) {
		mMotionEvent = pMotionEvent;
	}

	public int getAction() {
		return mMotionEvent.getAction();
	}

	public MotionEvent getMotionEvent() {
		return mMotionEvent;
	}
}
