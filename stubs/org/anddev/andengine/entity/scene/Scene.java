// Stand-in for AndEngine's Scene: the root entity, with a background colour and one touch listener.
// Any change in its tree redraws the view showing it. Not the real library.
package org.anddev.andengine.entity.scene;

import android.graphics.Canvas;
import android.view.View;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private ColorBackground mBackground;
	private IOnSceneTouchListener mOnSceneTouchListener;
	private View mView;

	public Scene() {
		super(0, 0);
	}

	public void setBackground(ColorBackground pBackground) {
		mBackground = pBackground;
	}

	public void setOnSceneTouchListener(IOnSceneTouchListener pOnSceneTouchListener) {
		mOnSceneTouchListener = pOnSceneTouchListener;
	}

	public IOnSceneTouchListener getOnSceneTouchListener() {
		return mOnSceneTouchListener;
	}

	/**
	 * The view that shows this scene; it is redrawn now and after every change.
	 */
	public void setView(View pView) {
		mView = pView;
		pView.postInvalidate();
	}

	@Override
	public void draw(Canvas pCanvas) {
		if (mBackground != null) {
			mBackground.draw(pCanvas);
		}
		super.draw(pCanvas);
	}

	@Override
	protected void onChanged() {
		if (mView != null) {
			mView.postInvalidate();
		}
	}

	public interface IOnSceneTouchListener {
		boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
	}
}
