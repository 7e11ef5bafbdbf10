// Stand-in for AndEngine's Entity: position (relative to the parent), alpha, scale (about the
// centre), z-index and children, drawn on an android.graphics.Canvas. Not the real library.
package org.anddev.andengine.entity;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.entity.modifier.IEntityModifier;

public class Entity {
	private static final Comparator<Entity> Z_INDEX_ORDER = new Comparator<Entity>() {
		public int compare(Entity pA, Entity pB) {
			return Integer.compare(pA.mZIndex, pB.mZIndex);
		}
	};

	protected float mX;
	protected float mY;
	protected float mAlpha = 1;
	protected float mScale = 1;
	private int mZIndex;
	private Entity mParent;
	// The boards add rows from their loader threads while the UI thread draws.
	private final List<Entity> mChildren = new CopyOnWriteArrayList<Entity>();

	public Entity(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public void setPosition(float pX, float pY) {
		mX = pX;
		mY = pY;
		changed();
	}

	public void setAlpha(float pAlpha) {
		mAlpha = pAlpha;
		changed();
	}

	public void setScale(float pScale) {
		mScale = pScale;
		changed();
	}

	public void setZIndex(int pZIndex) {
		mZIndex = pZIndex;
		changed();
	}

	/**
	 * There is no animation: the modifier's end value is taken at once.
	 */
	public void registerEntityModifier(IEntityModifier pEntityModifier) {
		pEntityModifier.applyEndValue(this);
	}

	public void attachChild(Entity pEntity) {
		pEntity.mParent = this;
		mChildren.add(pEntity);
		changed();
	}

	public void detachChild(Entity pEntity) {
		if (mChildren.remove(pEntity)) {
			pEntity.mParent = null;
			changed();
		}
	}

	public void detachChildren() {
		for (Entity child : mChildren) {
			child.mParent = null;
		}
		mChildren.clear();
		changed();
	}

	public void detachSelf() {
		if (mParent != null) {
			mParent.detachChild(this);
		}
	}

	protected float getSceneX() {
		return mParent == null ? mX : mParent.getSceneX() + mX;
	}

	protected float getSceneY() {
		return mParent == null ? mY : mParent.getSceneY() + mY;
	}

	/**
	 * Draws the children in z-index order (attach order among equals), each moved to its position;
	 * the canvas is already at this entity's position.
	 */
	public void draw(Canvas pCanvas) {
		List<Entity> children = new ArrayList<Entity>(mChildren);
		Collections.sort(children, Z_INDEX_ORDER);
		for (Entity child : children) {
			pCanvas.save();
			pCanvas.translate(child.mX, child.mY);
			child.draw(pCanvas);
			pCanvas.restore();
		}
	}

	private void changed() {
		Entity root = this;
		while (root.mParent != null) {
			root = root.mParent;
		}
		root.onChanged();
	}

	/**
	 * Called on the root of the tree after anything in it changed.
	 */
	protected void onChanged() {
	}
}
