// Stand-in for AndEngine's RatioResolutionPolicy: the view keeps this width to height ratio inside
// the room its layout gives it. Not the real library.
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {
	private final float mRatio;

	public RatioResolutionPolicy(float pWidthRatio, float pHeightRatio) {
		mRatio = pWidthRatio / pHeightRatio;
	}

	public float getRatio() {
		return mRatio;
	}
}
