// Stand-in for AdMob's AdSize: only the 320x50 dp BANNER the screens ask for. Not the real library.
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(50);

	// The banner's height in dp; the stand-in banner fills the width it is given.
	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}
