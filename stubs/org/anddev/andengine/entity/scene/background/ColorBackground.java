// Stand-in for AndEngine's ColorBackground: fills the view with one colour (components 0 to 1).
// Not the real library.
package org.anddev.andengine.entity.scene.background;

import android.graphics.Canvas;

public class ColorBackground {
	private final int mAlpha;
	private final int mRed;
	private final int mGreen;
	private final int mBlue;

	public ColorBackground(float pRed, float pGreen, float pBlue, float pAlpha) {
		mRed = Math.round(pRed * 255);
		mGreen = Math.round(pGreen * 255);
		mBlue = Math.round(pBlue * 255);
		mAlpha = Math.round(pAlpha * 255);
	}

	public void draw(Canvas pCanvas) {
		pCanvas.drawARGB(mAlpha, mRed, mGreen, mBlue);
	}
}
