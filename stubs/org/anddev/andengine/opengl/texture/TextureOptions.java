// Stand-in for AndEngine's TextureOptions. Sprites are drawn with bitmap filtering whatever is
// chosen. Not the real library.
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions();

	private TextureOptions() {
	}
}
