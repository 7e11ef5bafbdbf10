/*
 * Holds the screen size and the ratios that scale touch points into the fixed 640x960 scene.
 */
package com.velravia.codebusters;

public class ScreenSize {

	public static float screenWidth, screenHeight;
	public static float sceneWidth = 640, sceneHeight = 960;
	
	public static float touchMultiplyWidth, touchMultiplyHeight;
	
	public static void setScreen(int _w, int _h){
		
		screenWidth = (float)_w;
		screenHeight = (float)_h;
		
		// For example, a 1080-pixel-wide screen gives 640/1080 ≈ 0.593 per touch x.
		touchMultiplyWidth = sceneWidth/screenWidth;
		touchMultiplyHeight = sceneHeight/screenHeight;
	}
}
