// Stand-in for AndEngine's RenderSurfaceView: a plain View (no GL, no render thread) that keeps the
// engine's ratio, draws the engine's scene on a Canvas scaled from the camera to the view, and hands
// its touches to the scene's touch listener. Not the real library.
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

public class RenderSurfaceView extends View {
	private Engine mEngine;

	public RenderSurfaceView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setEngine(Engine pEngine) {
		mEngine = pEngine;
		requestLayout();
	}

	/**
	 * Takes the largest size of the engine's ratio that fits the room given (the width alone when
	 * the height is open).
	 */
	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		if (mEngine == null) {
			super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
			return;
		}
		float ratio = mEngine.getEngineOptions().getResolutionPolicy().getRatio();
		int width = MeasureSpec.getSize(pWidthMeasureSpec);
		int height = MeasureSpec.getSize(pHeightMeasureSpec);
		if (MeasureSpec.getMode(pHeightMeasureSpec) == MeasureSpec.UNSPECIFIED || width < height * ratio) {
			height = Math.round(width / ratio);
		} else {
			width = Math.round(height * ratio);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas pCanvas) {
		Scene scene = mEngine == null ? null : mEngine.getScene();
		if (scene == null) {
			return;
		}
		Camera camera = mEngine.getEngineOptions().getCamera();
		pCanvas.save();
		pCanvas.scale(getWidth() / camera.getWidth(), getHeight() / camera.getHeight());
		pCanvas.translate(-camera.getX(), -camera.getY());
		scene.draw(pCanvas);
		pCanvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		Scene scene = mEngine == null ? null : mEngine.getScene();
		if (scene == null || scene.getOnSceneTouchListener() == null) {
			return false;
		}
		scene.getOnSceneTouchListener().onSceneTouchEvent(scene, new TouchEvent(pEvent));
		invalidate();
		return true;
	}
}
