// Stand-in for AndEngine's BitmapTextureAtlasTextureRegionFactory: reads an image from the app's
// assets with BitmapFactory. Not the real library.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	/**
	 * Reads assets/<base path><name>; the region has the image's size. The place in the atlas is
	 * not used.
	 */
	public static TextureRegion createFromAsset(BitmapTextureAtlas pBitmapTextureAtlas, Context pContext, String pAssetPath, int pTexturePositionX, int pTexturePositionY) {
		String path = sAssetBasePath + pAssetPath;
		try (InputStream in = pContext.getAssets().open(path)) {
			return new TextureRegion(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read asset " + path, e);
		}
	}
}
