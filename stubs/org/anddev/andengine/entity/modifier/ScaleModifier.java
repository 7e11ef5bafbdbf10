// Stand-in for AndEngine's ScaleModifier: sets the end scale at once, no animation. Not the real
// library.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;

public class ScaleModifier implements IEntityModifier {
	private final float mToScale;

	public ScaleModifier(float pDuration, float pFromScale, float pToScale) {
		mToScale = pToScale;
	}

	public void applyEndValue(Entity pEntity) {
		pEntity.setScale(mToScale);
	}
}
