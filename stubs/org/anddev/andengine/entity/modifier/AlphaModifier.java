// Stand-in for AndEngine's AlphaModifier: sets the end alpha at once, no fade. Not the real library.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;

public class AlphaModifier implements IEntityModifier {
	private final float mToAlpha;

	public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha) {
		mToAlpha = pToAlpha;
	}

	public void applyEndValue(Entity pEntity) {
		pEntity.setAlpha(mToAlpha);
	}
}
