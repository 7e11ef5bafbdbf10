// Stand-in for AndEngine's TextureManager. There is no GL to upload to: each region already holds
// its bitmap. Not the real library.
package org.anddev.andengine.opengl.texture;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureManager {
	public void loadTextures(BitmapTextureAtlas... pTextureAtlases) {
	}
}
