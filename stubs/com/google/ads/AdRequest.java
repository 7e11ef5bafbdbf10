// Stand-in for AdMob's AdRequest: an empty request handed to AdView.loadAd. Not the real library.
package com.google.ads;

public class AdRequest {
}
