// Stand-in for AndEngine's TextureRegion: an image and its size. Not the real library.
package org.anddev.andengine.opengl.texture.region;

import android.graphics.Bitmap;

public class TextureRegion {
	private final Bitmap mBitmap;

	public TextureRegion(Bitmap pBitmap) {
		mBitmap = pBitmap;
	}

	public int getWidth() {
		return mBitmap.getWidth();
	}

	public int getHeight() {
		return mBitmap.getHeight();
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
