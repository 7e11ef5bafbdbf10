// Stand-in for AndEngine's IEntityModifier: with no update loop a modifier only sets its end value.
// Not the real library.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;

public interface IEntityModifier {
	void applyEndValue(Entity pEntity);
}
