// Stand-in for AndEngine's LayoutGameActivity: an Activity with its own layout holding a
// RenderSurfaceView, which shows the engine's scene. Not the real library.
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.view.RenderSurfaceView;

public abstract class LayoutGameActivity extends Activity {
	protected Engine mEngine;
	private RenderSurfaceView mRenderSurfaceView;
	private boolean mGameLoaded;

	public abstract Engine onLoadEngine();

	public abstract void onLoadResources();

	public abstract Scene onLoadScene();

	public abstract void onLoadComplete();

	protected abstract int getLayoutID();

	protected abstract int getRenderSurfaceViewID();

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mEngine = onLoadEngine();
		setContentView(getLayoutID());
		mRenderSurfaceView = (RenderSurfaceView) findViewById(getRenderSurfaceViewID());
		mRenderSurfaceView.setEngine(mEngine);
	}

	/**
	 * The first time only: resources, then the scene (kept by the engine, shown by the view), then
	 * onLoadComplete.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!mGameLoaded) {
			mGameLoaded = true;
			onLoadResources();
			Scene scene = onLoadScene();
			mEngine.setScene(scene);
			scene.setView(mRenderSurfaceView);
			onLoadComplete();
		}
	}

	/**
	 * There is no update thread: the runnable runs on the UI thread (at once when called from it).
	 */
	public void runOnUpdateThread(Runnable pRunnable) {
		runOnUiThread(pRunnable);
	}
}
