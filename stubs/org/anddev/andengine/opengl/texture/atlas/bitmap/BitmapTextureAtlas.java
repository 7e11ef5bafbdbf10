// Stand-in for AndEngine's BitmapTextureAtlas. Regions are not packed into one texture here; each
// keeps its own bitmap. Not the real library.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import org.anddev.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas {
	public BitmapTextureAtlas(int pWidth, int pHeight, TextureOptions pTextureOptions) {
	}
}
