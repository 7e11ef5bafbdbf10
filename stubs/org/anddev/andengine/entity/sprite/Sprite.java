// Stand-in for AndEngine's Sprite: an entity showing its texture region's bitmap at the region's
// size, scaled about its centre, with its alpha. Not the real library.
package org.anddev.andengine.entity.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Sprite extends Entity {
	private final TextureRegion mTextureRegion;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public Sprite(float pX, float pY, TextureRegion pTextureRegion) {
		super(pX, pY);
		mTextureRegion = pTextureRegion;
	}

	/**
	 * Whether the scene point lies in the sprite's rectangle (its parents' offsets and its own scale
	 * included). A sprite at alpha 0 is still hit.
	 */
	public boolean contains(float pX, float pY) {
		float width = mTextureRegion.getWidth();
		float height = mTextureRegion.getHeight();
		float centerX = getSceneX() + width / 2;
		float centerY = getSceneY() + height / 2;
		return Math.abs(pX - centerX) <= width * mScale / 2 && Math.abs(pY - centerY) <= height * mScale / 2;
	}

	@Override
	public void draw(Canvas pCanvas) {
		float width = mTextureRegion.getWidth();
		float height = mTextureRegion.getHeight();
		pCanvas.scale(mScale, mScale, width / 2, height / 2);
		mPaint.setAlpha(Math.round(mAlpha * 255));
		pCanvas.drawBitmap(mTextureRegion.getBitmap(), null, new RectF(0, 0, width, height), mPaint);
		super.draw(pCanvas);
	}
}
