// Stand-in for AndEngine's EngineOptions: the camera and the resolution policy the view follows.
// Full screen, orientation, music and sound are not acted on (the manifest sets the orientation;
// nothing plays sound). Not the real library.
package org.anddev.andengine.engine.options;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;

public class EngineOptions {
	public enum ScreenOrientation {
		PORTRAIT
	}

	private final RatioResolutionPolicy mResolutionPolicy;
	private final Camera mCamera;

	public EngineOptions(boolean pFullscreen, ScreenOrientation pScreenOrientation, RatioResolutionPolicy pResolutionPolicy, Camera pCamera) {
		mResolutionPolicy = pResolutionPolicy;
		mCamera = pCamera;
	}

	public void setNeedsMusic(boolean pNeedsMusic) {
	}

	public void setNeedsSound(boolean pNeedsSound) {
	}

	public RatioResolutionPolicy getResolutionPolicy() {
		return mResolutionPolicy;
	}

	public Camera getCamera() {
		return mCamera;
	}
}
