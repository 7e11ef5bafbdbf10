/*
 * Runs one board of a two-player code-guessing game. The player drags six colored pins into four
 * slots, sends the four-digit guess to a SOAP service, and each scored guess becomes a row of
 * black and white result pins on a scrolling wall. AndEngine calls onLoadEngine, onLoadResources,
 * onLoadScene and onLoadComplete in that order to build the camera, textures and scene;
 * onLoadComplete then fetches earlier guesses on a background thread. Every server reply is parsed
 * with the activity itself as the SAX handler, and startElement and endElement turn Guess,
 * PlayGuess, Game and Error elements into rows, new-game bookkeeping or alerts. The static gameID,
 * solution and currentCouple must hold values before the activity starts, because the fetch, the
 * scoring and onStart read them.
 */
package com.velravia.codebusters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.LayoutGameActivity;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Acts both as the touch listener of the scene and as the SAX ContentHandler for every reply, so
 * parsing a response calls straight back into the board. Its code runs on the UI thread, the
 * engine's update thread and short-lived request threads.
 */
public class CBGameBoard extends LayoutGameActivity implements Scene.IOnSceneTouchListener, ContentHandler {
	/**
	 * Width of the camera in scene units; every sprite x position and every touch hit test below
	 * uses this coordinate space.
	 */
	private static final int CAMERA_WIDTH = 640;
	private static final int CAMERA_HEIGHT = 960;
	/**
	 * Camera height used while adsShown is true; the scene y positions in that branch of
	 * onLoadScene sit 100 units higher than in the 960 layout.
	 */
	private static final int CAMERA_ADS_HEIGHT = 860;	
	private Camera mCamera;
	private BitmapTextureAtlas mPinTextureAtlas;
	private BitmapTextureAtlas mDropPinTextureAtlas;
	private BitmapTextureAtlas mBarAtlas;
	private TextureRegion mOrangePinTextureRegion;
	private TextureRegion mYellowPinTextureRegion;
	private TextureRegion mBluePinTextureRegion;
	private TextureRegion mGreenPinTextureRegion;
	private TextureRegion mRedPinTextureRegion;
	private TextureRegion mPurplePinTextureRegion;
	private TextureRegion mCheckTextureRegion;
	/**
	 * Image of the tall pin wall that is scrolled up and down; guess rows are attached to the
	 * sprite built from it.
	 */
	private TextureRegion mRowsTexture;
	private TextureRegion mGreenActiveTexture;
	private TextureRegion mYellowActiveTexture;
	private TextureRegion mOrangeActiveTexture;
	private TextureRegion mBlueActiveTexture;
	private TextureRegion mRedActiveTexture;
	private TextureRegion mPurpleActiveTexture;
	private TextureRegion mResultBlackTexture;
	private TextureRegion mResultWhiteTexture;
	private TextureRegion mBarTextureRegion;
	private TextureRegion mWhiteBarTexture;
	private TextureRegion mDropRedTexture;
	private TextureRegion mDropBlueTexture;
	private TextureRegion mDropOrangeTexture;
	private TextureRegion mDropGreenTexture;
	private TextureRegion mDropYellowTexture;
	private TextureRegion mDropPurpleTexture;
	/**
	 * The six tray pins the player drags; they snap back to their tray spot after every drop.
	 */
	private Sprite orangePin;
	private Sprite bluePin;
	private Sprite purplePin;
	private Sprite yellowPin;
	private Sprite greenPin;
	private Sprite redPin;
	/**
	 * Tray pin being dragged, or null when no drag is active. It is set on touch down and cleared
	 * on touch up.
	 */
	private Sprite currentPin;
	/**
	 * Sprites at the four guess slots. When a pin is dropped, the slot's sprite is replaced by a
	 * colored one and the field is updated, so it always refers to the sprite now in the scene at
	 * that slot.
	 */
	private Sprite dropPin1;
	private Sprite dropPin2;
	private Sprite dropPin3;
	private Sprite dropPin4;
	/**
	 * Parent of every guess row, so moving this one sprite scrolls all rows together.
	 */
	private Sprite pinWall;
	private Sprite barSprite;
	private Sprite bgSprite;
	private Sprite checkSprite;
	private Sprite whiteBar;
	/**
	 * Slot sprite queued for removal; the queued runnable reads this field when it runs, not when
	 * it is queued.
	 */
	private Sprite toRemove;
	private Scene mScene;
	/**
	 * Last touch position, used to turn a move event into a scroll delta for the wall.
	 */
	private float prevY;
	private float prevX;
	/**
	 * Release point of a drag, kept in fields so the runnable queued on the update thread can read
	 * it.
	 */
	private float dropX;
	private float dropY;
	/**
	 * Current y of pinWall. Drags and new rows clamp it to between -570 and 0 in the ads layout.
	 */
	private float offsetY;
	/**
	 * Rows shown on the wall. Its size is the number of turns played, and it drives the step sent
	 * to the server, each row's position, the scroll offset and the points.
	 */
	private ArrayList<CBGameRow> rowList;
	/**
	 * Digit code chosen for each slot, 1 to 6, or 0 while the slot is empty. The check button
	 * sends a guess only when all four are nonzero.
	 */
	private int checkPin1;
	private int checkPin2;
	private int checkPin3;
	private int checkPin4;
	/**
	 * Progress dialog of the request in flight; endDocument dismisses it and clears the field.
	 */
	private ProgressDialog dialog;
	/**
	 * Set once the finish overlay is up; from then on every touch is swallowed.
	 */
	private boolean finishOverlayShown;
	/**
	 * True while the last-round callout is visible; the first pin dropped into a slot fades it
	 * out.
	 */
	private boolean showingLastRound;
	
	/**
	 * Text of the last Error element, held in a field so the UI-thread runnable can read it.
	 */
	private String errorString;
	
	/**
	 * Game whose guesses are fetched and to which new guesses are sent.
	 */
	public static String gameID;
	/**
	 * Code compared character by character in loadGuess; it must be at least as long as every
	 * guess scored against it.
	 */
	public static String solution;
	/**
	 * Both players, their scores and the round count, all held as strings and read with
	 * Integer.parseInt. The win, lose and new-game paths update it in place.
	 */
	public static CodeBustersActivity.Couple currentCouple;
	
	//Admob
	private AdView adView; 
	/**
	 * Chooses between the 860-high ads layout and the 960-high layout in engine setup, scene
	 * layout, scrolling limits and the tray's y position.
	 */
	private boolean adsShown;
	
	/**
	 * AndEngine calls this first. The camera and engine options it builds fix the scene size that
	 * every later position uses.
	 */
	public Engine onLoadEngine() {
		adsShown = true;		
		// 640x860
		if (adsShown) {
			mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_ADS_HEIGHT);
			// RatioResolutionPolicy keeps the 640 by 860 aspect ratio on any screen, so scene
			// coordinates stay the same whatever the display size.
			final EngineOptions engineOptionAds = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_ADS_HEIGHT), this.mCamera);
			engineOptionAds.setNeedsMusic(true);
			engineOptionAds.setNeedsSound(true);
			return new Engine(engineOptionAds);
		} else {		
			// 640x960
			this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
			final EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), this.mCamera);
			engineOptions.setNeedsMusic(true);
			engineOptions.setNeedsSound(true);
			return new Engine(engineOptions);
		}
	}
	/**
	 * Packs every image into three atlases. Each region is placed at its own x and y offset, and
	 * these must not overlap inside the atlas size.
	 */
	public void onLoadResources() {
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		// The 1024 by 2048 atlas holds the tray pins, check button, wall, active pins, result pins
		// and white bar; the regions in the first row are placed 96 pixels apart, from x 641.
		this.mPinTextureAtlas = new BitmapTextureAtlas(1024, 2048, TextureOptions.BILINEAR);
		this.mYellowPinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "yellow.png", 641, 1);
		this.mRedPinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "red.png", 737, 1);
		this.mGreenPinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "green.png", 833, 1);
		this.mOrangePinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "orange.png", 641, 98);
		this.mBluePinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "blue.png", 737, 98);
		this.mPurplePinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "purple.png", 833, 98);
		this.mCheckTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "check_btn.png", 641, 196);
		this.mRowsTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "pin_wall.png", 0, 0);
		this.mYellowActiveTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "yellow_active.png", 0, 1201);
		this.mRedActiveTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "red_active.png", 75, 1201);
		this.mGreenActiveTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "green_active.png", 150, 1201);
		this.mOrangeActiveTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "orange_active.png", 225, 1201);
		this.mBlueActiveTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "blue_active.png", 300, 1201);
		this.mPurpleActiveTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "purple_active.png", 375, 1201);
		this.mResultBlackTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "result_black_pin.png", 450, 1201);
		this.mResultWhiteTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "result_white_pin.png", 500, 1201);
		this.mWhiteBarTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "white_bar.png", 0, 1500);
		
		// Separate 512 by 256 atlas for the colored sprites that replace a slot when a pin is
		// dropped.
		this.mDropPinTextureAtlas = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR);
		this.mDropYellowTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "yellow_pin.png", 0, 1);
		this.mDropRedTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "red_pin.png", 90, 1);
		this.mDropGreenTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "green_pin.png", 180, 1);
		this.mDropOrangeTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "orange_pin.png", 270, 1);
		this.mDropBlueTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "blue_pin.png", 360, 1);
		this.mDropPurpleTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "purple_pin.png", 0, 92);
		
		this.mBarAtlas = new BitmapTextureAtlas(1024, 128, TextureOptions.BILINEAR);
		this.mBarTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBarAtlas, this, "pin_move.png", 0, 0);
		
		// The atlases must be loaded into the texture manager before onLoadScene builds sprites
		// from their regions.
		this.mEngine.getTextureManager().loadTextures(this.mPinTextureAtlas, this.mBarAtlas, this.mDropPinTextureAtlas);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
	}
	
	/**
	 * Builds the scene once. Later changes swap children of the scene or move sprites rather than
	 * rebuilding it.
	 */
	public Scene onLoadScene() {
		this.mEngine.registerUpdateHandler(new FPSLogger());
		finishOverlayShown = false;
		final Scene scene = new Scene();
		scene.setBackground(new ColorBackground(1.0f, 1.0f, 1.0f, 1.0f));
		scene.setOnSceneTouchListener(this);
		
		if (adsShown) {
			// The wall starts at its lowest clamp value, so wall y 1120, where the first row is
			// placed, shows at scene y 550, just above the bar at 630.
			offsetY = -570;
			pinWall = new Sprite(0, offsetY, mRowsTexture);
			scene.attachChild(pinWall);
			
			// The bar sits at y 630, with the four slots at y 640 and the check button at x 518 on
			// top of it; the pin tray starts below at 755.
			barSprite = new Sprite(0, 630, this.mBarTextureRegion);
			scene.attachChild(barSprite);
			
			whiteBar = new Sprite(0, 750, this.mWhiteBarTexture);
			scene.attachChild(whiteBar);
			
			checkSprite = new Sprite(518, 645, this.mCheckTextureRegion);
			scene.attachChild(checkSprite);
			
			// Slot x positions 64, 182, 298 and 414 are the targets checkDropLocation tests the
			// release point against.
			this.dropPin1 = new Sprite(64, 640, this.mDropBlueTexture);
			this.dropPin2 = new Sprite(182, 640, this.mDropBlueTexture);
			this.dropPin3 = new Sprite(298, 640, this.mDropBlueTexture);
			this.dropPin4 = new Sprite(414, 640, this.mDropBlueTexture);
			
			// Tray pins are placed 106 units apart from x 8, and onSceneTouchEvent snaps each one
			// back to these same spots.
			yellowPin = new Sprite(8, 755, mYellowPinTextureRegion);
			redPin = new Sprite(114, 755, mRedPinTextureRegion);
			greenPin = new Sprite(220, 755, mGreenPinTextureRegion);
			orangePin = new Sprite(326, 755, mOrangePinTextureRegion);
			bluePin = new Sprite(432, 755, mBluePinTextureRegion);
			purplePin = new Sprite(538, 755, mPurplePinTextureRegion);
			
		} else {
			offsetY = -470;
			pinWall = new Sprite(0, offsetY, mRowsTexture);
			scene.attachChild(pinWall);
			
			barSprite = new Sprite(0, 730, this.mBarTextureRegion);
			scene.attachChild(barSprite);
		
			checkSprite = new Sprite(518, 745, this.mCheckTextureRegion);
			scene.attachChild(checkSprite);
			
			whiteBar = new Sprite(0, 850, this.mWhiteBarTexture);
			scene.attachChild(whiteBar);
			
			this.dropPin1 = new Sprite(64, 740, this.mDropBlueTexture);
			this.dropPin2 = new Sprite(182, 740, this.mDropBlueTexture);
			this.dropPin3 = new Sprite(298, 740, this.mDropBlueTexture);
			this.dropPin4 = new Sprite(414, 740, this.mDropBlueTexture);
			
			yellowPin = new Sprite(8, 855, mYellowPinTextureRegion);
			redPin = new Sprite(114, 855, mRedPinTextureRegion);
			greenPin = new Sprite(220, 855, mGreenPinTextureRegion);
			orangePin = new Sprite(326, 855, mOrangePinTextureRegion);
			bluePin = new Sprite(432, 855, mBluePinTextureRegion);
			purplePin = new Sprite(538, 855, mPurplePinTextureRegion);
		}
		
		// The empty slots are invisible; contains still hits them, so a drop works before any
		// color is shown.
		this.dropPin1.setAlpha(0);
		this.dropPin2.setAlpha(0);
		this.dropPin3.setAlpha(0);
		this.dropPin4.setAlpha(0);
		
		// Children are drawn in the order they are attached, so the tray pins drawn last appear
		// above the slots and the bar.
		scene.attachChild(this.dropPin1);
		scene.attachChild(this.dropPin2);
		scene.attachChild(this.dropPin3);
		scene.attachChild(this.dropPin4);
		scene.attachChild(yellowPin);
		scene.attachChild(redPin);
		scene.attachChild(greenPin);
		scene.attachChild(orangePin);
		scene.attachChild(bluePin);
		scene.attachChild(purplePin);	
		
		// Display size in pixels, used to work out the scaled screen size.
		Display display = getWindowManager().getDefaultDisplay();
	    float width = display.getWidth();
	    float height = display.getHeight();
		
		if (adsShown) {
			// Uses the larger of the two ratios so the result fits both ways. For example, a 480
			// by 800 display gives 1.333 and 1.2, keeps 1.333, and sets 480 by 720.
			float multiW = CAMERA_WIDTH / width;
			float multiH = CAMERA_HEIGHT / height;
			if (multiW < multiH)
				multiW = multiH;
			ScreenSize.setScreen((int) (CAMERA_WIDTH / multiW), (int) (CAMERA_HEIGHT / multiW));
		} else {
			float multiW = CAMERA_WIDTH / width;
			float multiH = CAMERA_HEIGHT / height;
			if (multiW < multiH)
				multiW = multiH;
			ScreenSize.setScreen((int) (CAMERA_WIDTH / multiW), (int) (CAMERA_HEIGHT / multiW));
		}
		
		// Kept so checkDropLocation can attach new slot sprites later.
		mScene = scene;
		return scene;
	}
	
	/**
	 * Runs on a request thread and blocks on the SOAP call. A null response means no reply came,
	 * so an alert is shown on the UI thread; otherwise each Guess element in the reply becomes a
	 * row through startElement.
	 */
	private void getGuesses() {    	
    	String response = null;
    	SOAP guesses = new SOAP("getGuesses");
    	guesses.addProperty("gameID", gameID);
    		    		
    	response = (String) guesses.getResponse();
    	
    	// Dialogs must be built on the UI thread, so the alert is posted there from this request
    	// thread.
    	if (response == null) {
			runOnUiThread(new Runnable() {
		        public void run() {
			        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBGameBoard.this);
	 
					// set title
					alertDialogBuilder.setTitle("Server not responding");
					// set dialog message
					alertDialogBuilder
						.setMessage("Please make sure you're connected to the internet")
						.setCancelable(true)
						.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});
	 
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
	 
						// show it
						alertDialog.show();
		        }
			});
	    	
    	} else {
	    	try {
				// Xml.parse drives this activity's handler methods on the calling thread and
				// returns only after the whole reply has been processed.
				Xml.parse(response, this);
			} catch (SAXException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Sends the guess on the calling request thread. The step is the number of rows already on the
     * board, so the third guess sends 2.
     */
    private void sendGuess () {    	
    	String response = null;
    	SOAP guess = new SOAP("playGuess");
    	guess.addProperty("gameID", gameID);
    	guess.addProperty("step", "" + rowList.size());
    	// Concatenates the four digit codes; for example red, blue, green and purple give 1, 3, 4
    	// and 6, which are sent as "1346".
    	guess.addProperty("guess", "" + checkPin1 + checkPin2 + checkPin3 + checkPin4);
    		    		
    	response = (String) guess.getResponse();
    	
    	if (response == null) {
			runOnUiThread(new Runnable() {
		        public void run() {
			        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBGameBoard.this);
	 
					// set title
					alertDialogBuilder.setTitle("Server not responding");
					// set dialog message
					alertDialogBuilder
						.setMessage("Please make sure you're connected to the internet")
						.setCancelable(true)
						.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});
	 
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
	 
						// show it
						alertDialog.show();
		        }
			});
	    	
    	} else {
	    	try {
				Xml.parse(response, this);
			} catch (SAXException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Shows the blocking dialog, then runs sendGuess on a new thread so the network call stays off
     * the calling thread.
     */
    public void postGuess () {
		dialog = ProgressDialog.show(CBGameBoard.this, "Loading", "Playing your guess!", true);
		
	    new Thread() {
			@Override
			public void run() {
				try {
					sendGuess();
				} catch (Exception e) {
					Log.e("tag", "" + e.getMessage());
				}
				// Also closes the dialog when the reply is missing or unreadable.
				endDocument();
			}
		}.start();
	}
    
	/**
	 * AndEngine calls this after the scene is set. rowList is created here, before any reply is
	 * parsed, because loadGuess adds to it.
	 */
	public void onLoadComplete() {
		rowList = new ArrayList<CBGameRow>();
		dialog = ProgressDialog.show(CBGameBoard.this, "Loading", "Loading game data", true);
		
	    new Thread() {
			@Override
			public void run() {
				try {
					getGuesses();
				} catch (Exception e) {
					Log.e("tag", "" + e.getMessage());
				}
				// Also closes the dialog when the reply is missing or unreadable.
				endDocument();
			}
		}.start();
	}
	
	/**
	 * Ads load once per activity instance. When removed, the ad area is hidden.
	 */
	public void onStart() {
		// Runs each time the activity becomes visible. The ad view is created once, and the player
		// labels and avatars are filled from currentCouple.
		super.onStart();
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		// Holds the remove_ads flag and the local user's ID, which decides whose side of the board
		// is whose.
		SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
    	boolean removeAds = p.getBoolean("remove_ads", false);
    	if (!removeAds) {
	    	if (adView == null) {
		    	adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		    	if (layout != null) {
					layout.addView(adView);
					
					adView.loadAd(new AdRequest());
				}
	    	}
    	} else {
    		layout.setVisibility(View.GONE);
    	}
    	
		ImageView playerAvatar = (ImageView) findViewById(R.id.playerAvatar);
		ImageView opponentAvatar = (ImageView) findViewById(R.id.opponentAvatar);
		ImageView playerTotalAvatar = (ImageView) findViewById(R.id.totalPlayerAvatar);
		ImageView opponentTotalAvatar = (ImageView) findViewById(R.id.totalOpponentAvatar);
		ImageView playerEndAvatar = (ImageView) findViewById(R.id.endPlayerImage);
		ImageView opponentEndAvatar = (ImageView) findViewById(R.id.endOpponentImage);
		ImageView lastRoundAvatar = (ImageView) findViewById(R.id.lastRoundAvatar);
		ImageView lastRoundBG = (ImageView) findViewById(R.id.lastRoundBG);
		
		TextView playerName = (TextView) findViewById(R.id.playerName);
		TextView playerPoint = (TextView) findViewById(R.id.playerPoints);
		TextView opponentName = (TextView) findViewById(R.id.opponentName);
		TextView opponentPoint = (TextView) findViewById(R.id.opponentPoints);
		TextView playerEndName = (TextView) findViewById(R.id.endPlayerName);
		TextView opponentEndName = (TextView) findViewById(R.id.endOpponentName);
		
		TextView lastRoundText = (TextView) findViewById(R.id.lastRoundText);
		
		
		// When the stored ID matches the start user, the local player is the start user and the
		// player-side views show that user; the else branch swaps the two sides.
		if (currentCouple.startUser.userID.equalsIgnoreCase(p.getString("ID", ""))) {
			playerAvatar.setImageResource(R.drawable.default_avatar);
			opponentAvatar.setImageResource(R.drawable.default_avatar);
			playerTotalAvatar.setImageResource(R.drawable.default_avatar);
			opponentTotalAvatar.setImageResource(R.drawable.default_avatar);
			playerEndAvatar.setImageResource(R.drawable.default_avatar);
			opponentEndAvatar.setImageResource(R.drawable.default_avatar);
			lastRoundAvatar.setImageResource(R.drawable.default_avatar);
			
			// Matches the cached bitmaps to each user by URL, ignoring case; when nothing matches,
			// the default avatar set above stays.
			for (int i = 0; i < CodeBustersActivity.avatarList.size(); i++) {
				CodeBustersActivity.AvatarObject avatarObject = CodeBustersActivity.avatarList.get(i);
				
				if (avatarObject.avatarURL.equalsIgnoreCase(currentCouple.startUser.avatarURL)) {
					playerAvatar.setImageBitmap(avatarObject.avatarBitmap);
					playerTotalAvatar.setImageBitmap(avatarObject.avatarBitmap);
					playerEndAvatar.setImageBitmap(avatarObject.avatarBitmap);
				}
				if (avatarObject.avatarURL.equalsIgnoreCase(currentCouple.opponentUser.avatarURL)) {
					opponentAvatar.setImageBitmap(avatarObject.avatarBitmap);
					opponentTotalAvatar.setImageBitmap(avatarObject.avatarBitmap);
					opponentEndAvatar.setImageBitmap(avatarObject.avatarBitmap);
					lastRoundAvatar.setImageBitmap(avatarObject.avatarBitmap);
				}
			}
			
			playerName.setText(currentCouple.startUser.userName);
			playerEndName.setText(currentCouple.startUser.userName);
			playerPoint.setText(currentCouple.startScore);
			opponentName.setText(currentCouple.opponentUser.userName);
			opponentEndName.setText(currentCouple.opponentUser.userName);
			opponentPoint.setText(currentCouple.opponentScore);
			
			RelativeLayout lastRound = (RelativeLayout) findViewById(R.id.lastRoundLayout);
			
			// inactiveGame is the previous game, so the callout reports how the opponent did
			// against this player's last code.
			if (currentCouple.inactiveGame != null) {
				lastRound.setVisibility(RelativeLayout.VISIBLE);
				showingLastRound = true;
				
				// A turn count above 15 means the opponent used up the board without solving the
				// code.
				if (Integer.parseInt(currentCouple.inactiveGame.amountTurns) > 15) {
					lastRoundBG.setImageResource(R.drawable.score_bar_green);
					lastRoundText.setText(currentCouple.opponentUser.userName + " did not bust your code!");
				} else {
					int rounds = Integer.parseInt(currentCouple.inactiveGame.amountTurns);
					// Each turn costs 100 of 1600 points; for example, 4 rounds give 1200 points.
					int points = 1600 - (rounds * 100);					
					
					lastRoundBG.setImageResource(R.drawable.score_bar_red);
					lastRoundText.setText(currentCouple.opponentUser.userName + " busted your code in " + rounds + " rounds and scored " + points + " points!");
				}
			}
			
		} else {
			// Here the local player is the opponent user, so the start user's name, score and
			// avatar go to the opponent-side views.
			playerAvatar.setImageResource(R.drawable.default_avatar);
			opponentAvatar.setImageResource(R.drawable.default_avatar);
					
			for (int i = 0; i < CodeBustersActivity.avatarList.size(); i++) {
				CodeBustersActivity.AvatarObject avatarObject = CodeBustersActivity.avatarList.get(i);
				if (avatarObject.avatarURL.equalsIgnoreCase(currentCouple.startUser.avatarURL)) {
					opponentAvatar.setImageBitmap(avatarObject.avatarBitmap);
					opponentTotalAvatar.setImageBitmap(avatarObject.avatarBitmap);
					opponentEndAvatar.setImageBitmap(avatarObject.avatarBitmap);
					lastRoundAvatar.setImageBitmap(avatarObject.avatarBitmap);
				}
				if (avatarObject.avatarURL.equalsIgnoreCase(currentCouple.opponentUser.avatarURL)) {
					playerAvatar.setImageBitmap(avatarObject.avatarBitmap);
					playerTotalAvatar.setImageBitmap(avatarObject.avatarBitmap);
					playerEndAvatar.setImageBitmap(avatarObject.avatarBitmap);
				}
			}
			
			
			opponentName.setText(currentCouple.startUser.userName);
			opponentPoint.setText(currentCouple.startScore);
			playerName.setText(currentCouple.opponentUser.userName);
			playerPoint.setText(currentCouple.opponentScore);
			
			playerEndName.setText(currentCouple.opponentUser.userName);
			opponentEndName.setText(currentCouple.startUser.userName);
			
		}
		
	}

	@Override
	protected int getLayoutID() {
		return R.layout.cbgameboard;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		// The render surface inside that layout where AndEngine draws the scene.
		return R.id.xmllayoutexample_rendersurfaceview;
	}	
	/**
	 * Runs on the update thread. It finds the slot under the release point, replaces that slot's
	 * sprite with one of the dropped color, and records the color's digit code in the matching
	 * checkPin field.
	 */
	private void checkDropLocation(float pX, float pY, int pinColor) {
		int pinCheck;
		
		// Slots are checked one by one; a release point inside no slot leaves every pinCheck at 0,
		// so nothing changes.
		for (int i = 0; i < 4; i++) {
			pinCheck = 0;
			Sprite currentDrop = dropPin1;
			
			switch (i) {
			case 0:
				currentDrop = dropPin1;
				break;
			case 1:
				currentDrop = dropPin2;
				break;
			case 2:
				currentDrop = dropPin3;
				break;
			case 3:
				currentDrop = dropPin4;
				break;
			}
			
			// contains tests against the slot sprite's current area, which is the same for the
			// invisible empty sprite and for any color that replaced it.
			if (currentDrop.contains(pX, pY)) {				
				if (showingLastRound) {
					// The callout is an Android view, so it is animated on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							// Animate out the last round callout
							Animation animationFadeOut = AnimationUtils.loadAnimation(CBGameBoard.this, R.anim.fade_out);
							RelativeLayout lastRound = (RelativeLayout) findViewById(R.id.lastRoundLayout);
					
							animationFadeOut.setFillAfter(true);
							animationFadeOut.setFillEnabled(true);
							lastRound.startAnimation(animationFadeOut);
						}
					});
					
					// Cleared here, on the update thread, so later drops skip the fade.
					showingLastRound = false;
				}
				
				float x = currentDrop.getX();
				float y = currentDrop.getY();
				// The old sprite is detached by a runnable that runs later, while the new sprite
				// is attached at the same x and y at once.
				toRemove = currentDrop;
				switch (pinColor) {
				// The tray numbers pins 1 yellow, 2 red, 3 green, 4 orange, 5 blue, 6 purple, but
				// the digit codes are red 1, yellow 2, blue 3, green 4, orange 5, purple 6; these
				// are the same codes loadGuess turns back into colors.
				case 1:
					pinCheck = 2;
					runOnUpdateThread(new Runnable() {
						public void run() {
							toRemove.detachSelf();
						}
					});
					currentDrop = new Sprite(x, y, this.mDropYellowTexture);
					mScene.attachChild(currentDrop);
					// The new pin starts at three times its size and half alpha, and settles to
					// full size and full alpha over 0.3 seconds.
					currentDrop.registerEntityModifier(new AlphaModifier(0.3f, 0.5f, 1.0f));	
					currentDrop.registerEntityModifier(new ScaleModifier(0.3f, 3.0f, 1.0f));	
					break;
				case 2:
					runOnUpdateThread(new Runnable() {
						public void run() {
							toRemove.detachSelf();
						}
					});
					currentDrop = new Sprite(x, y, this.mDropRedTexture);
					mScene.attachChild(currentDrop);
					pinCheck = 1;
					currentDrop.registerEntityModifier(new AlphaModifier(0.3f, 0.5f, 1.0f));	
					currentDrop.registerEntityModifier(new ScaleModifier(0.3f, 3.0f, 1.0f));	
					break;
				case 3:
					runOnUpdateThread(new Runnable() {
						public void run() {
							toRemove.detachSelf();
						}
					});
					currentDrop = new Sprite(x, y, this.mDropGreenTexture);
					mScene.attachChild(currentDrop);
					pinCheck = 4;
					currentDrop.registerEntityModifier(new AlphaModifier(0.3f, 0.5f, 1.0f));	
					currentDrop.registerEntityModifier(new ScaleModifier(0.3f, 3.0f, 1.0f));	
					break;
				case 4:
					runOnUpdateThread(new Runnable() {
						public void run() {
							toRemove.detachSelf();
						}
					});
					currentDrop = new Sprite(x, y, this.mDropOrangeTexture);
					mScene.attachChild(currentDrop);
					pinCheck = 5;
					currentDrop.registerEntityModifier(new AlphaModifier(0.3f, 0.5f, 1.0f));	
					currentDrop.registerEntityModifier(new ScaleModifier(0.3f, 3.0f, 1.0f));	
					break;
				case 5:
					runOnUpdateThread(new Runnable() {
						public void run() {
							toRemove.detachSelf();
						}
					});
					currentDrop = new Sprite(x, y, this.mDropBlueTexture);
					mScene.attachChild(currentDrop);
					pinCheck = 3;
					currentDrop.registerEntityModifier(new AlphaModifier(0.3f, 0.5f, 1.0f));	
					currentDrop.registerEntityModifier(new ScaleModifier(0.3f, 3.0f, 1.0f));	
					break;
				case 6:
					runOnUpdateThread(new Runnable() {
						public void run() {
							toRemove.detachSelf();
						}
					});
					currentDrop = new Sprite(x, y, this.mDropPurpleTexture);
					mScene.attachChild(currentDrop);
					pinCheck = 6;
					currentDrop.registerEntityModifier(new AlphaModifier(0.3f, 0.5f, 1.0f));	
					currentDrop.registerEntityModifier(new ScaleModifier(0.3f, 3.0f, 1.0f));	
					break;
				}
			}
			
			// A positive pinCheck means this slot took the drop, so its digit is stored and its
			// field now refers to the new sprite, which the next drop will replace.
			if (pinCheck > 0) {
				switch (i) {
				case 0:
					checkPin1 = pinCheck;
					dropPin1 = currentDrop;
					break;
				case 1:
					checkPin2 = pinCheck;
					dropPin2 = currentDrop;
					break;
				case 2:
					checkPin3 = pinCheck;
					dropPin3 = currentDrop;
					break;
				case 3:
					checkPin4 = pinCheck;
					dropPin4 = currentDrop;
					break;
				}
			}
		}
	}
	
	/**
	 * Handles every touch on the scene. A down event picks up a tray pin or presses check, a move
	 * event drags the pin or scrolls the wall, and an up event drops the pin. It always returns
	 * true, so the event counts as consumed.
	 */
	public boolean onSceneTouchEvent(Scene pScene,
			TouchEvent pSceneTouchEvent) {
		// Once the finish overlay is shown, the board ignores every touch.
		if (finishOverlayShown) return true;        
        float pX = pSceneTouchEvent.getMotionEvent().getX();
        float pY = pSceneTouchEvent.getMotionEvent().getY();
        
        // The raw MotionEvent position is multiplied by ScreenSize's factors; the hit tests below
        // compare the result with sprite positions in camera units.
        pX *= ScreenSize.touchMultiplyWidth;
        pY *= ScreenSize.touchMultiplyHeight;
        
        // Tray pins are tested in a fixed order, and the first one containing the point is picked
        // up.
        if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
        	prevX = pX;
        	prevY = pY;
        	if (yellowPin.contains(pX, pY)) {
        		currentPin = yellowPin;
        	} else if (redPin.contains(pX, pY)) {
        		currentPin = redPin;
        	}else if (greenPin.contains(pX, pY)) {
        		currentPin = greenPin;
        	}else if (orangePin.contains(pX, pY)) {
        		currentPin = orangePin;
        	}else if (bluePin.contains(pX, pY)) {
        		currentPin = bluePin;
        	}else if (purplePin.contains(pX, pY)) {
        		currentPin = purplePin;
        	}else if (checkSprite.contains(pX, pY)) {
        		// The PlayGuess reply rebuilds the row from these same four fields, so they must
        		// still hold the sent guess when that reply is parsed.
        		if (checkPin1 != 0 && checkPin2 != 0 && checkPin3 != 0 && checkPin4 != 0) {
        			postGuess();
        		}
        	}
            if (currentPin != null) {
            	currentPin.setZIndex(100);
            	// Picked-up pin is enlarged by half and made partly transparent while it is
            	// dragged.
            	currentPin.setScale(1.5f);
            	currentPin.setAlpha(0.7f);
            }
        } else if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_MOVE) {    
        	if (currentPin != null) {
        		// Places the sprite's corner 72 units up and left of the finger, so the pin is
        		// drawn around the touch point rather than with its corner under it.
        		currentPin.setPosition(pX-72,pY-72);
        	} else {
        		// With no pin held, a drag scrolls the wall. For example, dragging down 50 units
        		// from -570 gives -520, and the clamps stop it at -570 and 0.
        		offsetY += pY - prevY;
        		if (adsShown) {
        			if (offsetY < -570) {
        				offsetY = -570;
        			} else if (offsetY > 0) {
        				offsetY = 0;
        			}
        		} else {
        			if (offsetY < -470) {
        				offsetY = -470;
        			} else if (offsetY > 0) {
        				offsetY = 0;
        			}
        		}
        		pinWall.setPosition(0, offsetY);
        	}  
        	// Updated on every move so the next delta is measured from this event.
        	prevX = pX;
        	prevY = pY;
        } else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {
	        if (currentPin != null) {
	        	// The release point is where the pin is dropped; the sprite's own position is not
	        	// used.
	        	dropX = pX;
	        	dropY = pY;
	        	currentPin.setScale(1.0f);
	           	currentPin.setAlpha(1.0f);
	        	// Tray row y for each layout; the pin snaps back here at once, while the drop
	        	// itself is handled later on the update thread.
	        	int yPos = 855;
	        	if (adsShown)
	        		yPos = 755;
	        	if (currentPin == yellowPin) {
	        		// checkDropLocation swaps slot sprites in the scene, so it runs on the engine's
	        		// update thread.
	        		runOnUpdateThread(new Runnable() {               
			        	public void run() {
			        		checkDropLocation(dropX, dropY, 1);
			        	}
			        });
	        		// Snaps yellow back to its tray spot at x 8; each branch below uses its own
	        		// pin's spot from onLoadScene.
	        		yellowPin.setPosition(8, yPos);
	        	} else if (currentPin == redPin) {
	        		runOnUpdateThread(new Runnable() {               
			        	public void run() {
			        		checkDropLocation(dropX, dropY, 2);
			        	}
			        });
	        		redPin.setPosition(114, yPos);
	        	} else if (currentPin == greenPin) {
	        		runOnUpdateThread(new Runnable() {               
			        	public void run() {
			        		checkDropLocation(dropX, dropY, 3);
			        	}
			        });
	        		greenPin.setPosition(220, yPos);
	        	} else if (currentPin == orangePin) {
	        		runOnUpdateThread(new Runnable() {               
			        	public void run() {
			        		checkDropLocation(dropX, dropY, 4);
			        	}
			        });
	        		orangePin.setPosition(326, yPos);
	        	} else if (currentPin == bluePin) {
	        		runOnUpdateThread(new Runnable() {               
			        	public void run() {
			        		checkDropLocation(dropX, dropY, 5);
			        	}
			        });
	        		bluePin.setPosition(432, yPos);
	        	} else if (currentPin == purplePin) {
	        		runOnUpdateThread(new Runnable() {               
			        	public void run() {
			        		checkDropLocation(dropX, dropY, 6);
			        	}
			        });
	        		purplePin.setPosition(538, yPos);
	        	}
	        	// Ends the drag, so the next move event scrolls the wall unless a new pin is
	        	// picked up.
	        	currentPin = null;
	        }
        }
        return true;
	}
	/**
	 * Scores one guess against solution and builds its row. It counts a black for each exact
	 * position and a white for each other digit that matches an unclaimed, non-exact solution
	 * position. For example, solution 1234 with guess 1325 gives one black for 1, a white for 3
	 * (claiming solution index 2) and a white for 2 (claiming index 1), so one black and two
	 * whites.
	 */
	private void loadGuess(String guess) {
		if (guess != null) {
			boolean correct = false;
			final CBGameRow row = new CBGameRow();
			int correctPos = 0;
			int wrongPos = 0;
			boolean checked1 = false;
			boolean checked2 = false;
			boolean checked3 = false;
			boolean checked4 = false;
			
			for (int i = 0; i < guess.length(); i++) {
				Sprite currentSprite = null;
				// One digit of the guess; only indices 0 to 3 have slots, checked flags and pin
				// fields.
				String guessChar = guess.substring(i,i+1);
				correct = false;
				
				boolean didCheck = false;
				
				// checkedN records that solution position N is already used, either by its own
				// black or by a white from another guess position.
				switch (i) {
				case 0:
					didCheck = checked1;
					break;
				case 1:
					didCheck = checked2;
					break;
				case 2:
					didCheck = checked3;
					break;
				case 3:
					didCheck = checked4;
					break;
				}
				
				// Exact match at the same index, always a black: whites never claim an exact
				// position, so didCheck is false here.
				if (guess.substring(i,i+1).equalsIgnoreCase(solution.substring(i,i+1)))
					correct = true;
				
				
				// An exact match adds one black and claims its own position.
				if (correct) {
					if (!didCheck) {
						correctPos++;
						switch (i) {
						case 0:
							checked1 = true;
							break;
						case 1:
							checked2 = true;
							break;
						case 2:
							checked3 = true;
							break;
						case 3:
							checked4 = true;
							break;
						}
					}
					
				} else {
					// Looks for the first unclaimed solution position holding the same digit that is
					// not itself an exact match. The loop walks guess.length() positions of solution.
					for (int j = 0; j < guess.length(); j++) {
						String correctChar = solution.substring(j,j+1);
						if (guessChar.equalsIgnoreCase(correctChar)) {
							boolean checked = false;
							switch (j) {
							case 0:
								checked = checked1;
								break;
							case 1:
								checked = checked2;
								break;
							case 2:
								checked = checked3;
								break;
							case 3:
								checked = checked4;
								break;
							}
							if (!checked && !guess.substring(j,j+1).equalsIgnoreCase(correctChar)) {
								// Exact positions are left to their own black, so the claim of j
								// is always a white.
								wrongPos++;
								
								switch (j) {
								case 0:
									checked1 = true;
									break;
								case 1:
									checked2 = true;
									break;
								case 2:
									checked3 = true;
									break;
								case 3:
									checked4 = true;
									break;
								}
								
								break;
							}
						}
					}
				}
				
				// Turns the digit code back into the colored pin shown in the row; any other
				// character leaves that pin null.
				if (guessChar.equalsIgnoreCase("1")) {
					currentSprite = new Sprite(0, 0, this.mRedActiveTexture);
				} else if (guessChar.equalsIgnoreCase("2")) {
					currentSprite = new Sprite(0, 0, this.mYellowActiveTexture);
				} else if (guessChar.equalsIgnoreCase("3")) {
					currentSprite = new Sprite(0, 0, this.mBlueActiveTexture);
				} else if (guessChar.equalsIgnoreCase("4")) {
					currentSprite = new Sprite(0, 0, this.mGreenActiveTexture);
				} else if (guessChar.equalsIgnoreCase("5")) {
					currentSprite = new Sprite(0, 0, this.mOrangeActiveTexture);
				} else if (guessChar.equalsIgnoreCase("6")) {
					currentSprite = new Sprite(0, 0, this.mPurpleActiveTexture);
				} 
				
				switch (i) {
				case 0:
					row.pin1 = currentSprite;
					break;
				case 1:
					row.pin2 = currentSprite;
					break;
				case 2:
					row.pin3 = currentSprite;
					break;
				case 3:
					row.pin4 = currentSprite;
					break;
				}
			}
			
			// Result pins fill solution1 to solution4 in order, blacks first and then whites; one
			// black and two whites fill slots 1 to 3 and leave solution4 null.
			int count = 0;
			Sprite resultPin;
			
			for (int i = 0; i < correctPos; i ++) {
				resultPin = new Sprite(0, 0, this.mResultBlackTexture);
				switch (count) {
				case 0:
					row.solution1 = resultPin;
					break;
				case 1:
					row.solution2 = resultPin;
					break;
				case 2:
					row.solution3 = resultPin;
					break;
				case 3:
					row.solution4 = resultPin;
					break;
				}
				count++;
			}
			
			for (int i = 0; i < wrongPos; i ++) {
				resultPin = new Sprite(0, 0, this.mResultWhiteTexture);
				switch (count) {
				case 0:
					row.solution1 = resultPin;
					break;
				case 1:
					row.solution2 = resultPin;
					break;
				case 2:
					row.solution3 = resultPin;
					break;
				case 3:
					row.solution4 = resultPin;
					break;
				}
				count++;
			}
			
			// Added before positioning, so the new row's index equals the list size.
			rowList.add(row);
			
			// Each row sits 80 units above the one before: row 1 at wall y 1120, row 2 at 1040,
			// down to row 15 at 0.
			row.positionPins(1200-(rowList.size()*80));
			// Replies are parsed on a request thread, so the row joins the scene on the update
			// thread, where the engine walks it.
			runOnUpdateThread(new Runnable() {
				public void run() {
					row.attachToScene(pinWall);
				}
			});
			
			if (adsShown) {
				// Scrolls the wall to follow the newest row. For example, 7 rows give 560 minus
				// 1050, or -490, while 1 row gives -970, which is clamped to -570.
				offsetY = (rowList.size()*80) -1050;
				if (offsetY < -570) {
					offsetY = -570;
				} else if (offsetY > 0) {
					offsetY = 0;
				}
			} else {				
				offsetY = (rowList.size()*80) -1110;
				if (offsetY < -470) {
					offsetY = -470;
				} else if (offsetY > 0) {
					offsetY = 0;
				}
			}
			
			pinWall.setPosition(0, offsetY);
			
			// Ignoring case, a guess that equals the solution wins the round; the finish overlay
			// and the score update run on the UI thread.
			if (guess.equalsIgnoreCase(solution)) {
				runOnUiThread(new Runnable() {               
		        	public void run() {
		        		// Set before the overlay appears, so touches stop reaching the board.
		        		finishOverlayShown = true;
		        		
		        		RelativeLayout layout = (RelativeLayout) findViewById(R.id.finishLayout);
		        		
		        		layout.setVisibility(RelativeLayout.VISIBLE);
		        		
		        		TextView turns = (TextView) findViewById(R.id.turnsText);				
						turns.setText(rowList.size() + " Turn(s)");
						// Points are 1600 less 100 per row, so a win on the third turn scores 1300
						// and a win on the fifteenth scores 100.
						int point = 1600 - (rowList.size() * 100);
						TextView points = (TextView) findViewById(R.id.pointsText);
						points.setText(point + " Points");
						
						// increase round number
		        		int round = Integer.parseInt(currentCouple.currentRound) + 1;
		        		currentCouple.currentRound = "" + round;
		        		
		        		TextView playerTotalScore = (TextView) findViewById(R.id.totalPlayerPoints);
						TextView opponentTotalScore = (TextView) findViewById(R.id.totalOpponentPoints);
						TextView playerEndScore = (TextView) findViewById(R.id.endPlayerScore);
						TextView opponentEndScore = (TextView) findViewById(R.id.endOpponentScore);
						
						// Check to see if the start user is you
		        		SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
						// Adds the points to whichever side the local user plays, then fills both
						// the total and end labels from the updated couple.
						if (currentCouple.startUser.userID.equalsIgnoreCase(p.getString("ID", ""))) {
							// Set the start users score (their score went up)
							int score = Integer.parseInt(currentCouple.startScore) + point;
							currentCouple.startScore = "" + score;							
							
							playerTotalScore.setText(currentCouple.startScore);
							playerEndScore.setText(currentCouple.startScore);
							
							opponentTotalScore.setText(currentCouple.opponentScore);
							opponentEndScore.setText(currentCouple.opponentScore);
						} else {
							// Set the opponent users score (since the opponent user is you)
							int score = Integer.parseInt(currentCouple.opponentScore) + point;
							currentCouple.opponentScore = "" + score;
							
							
							opponentTotalScore.setText(currentCouple.startScore);
							opponentEndScore.setText(currentCouple.startScore);
							
							playerTotalScore.setText(currentCouple.opponentScore);
							playerEndScore.setText(currentCouple.opponentScore);
						}						
						
						ImageButton done = (ImageButton) findViewById(R.id.doneButton);
						// Done asks the server for a new game for this couple; the Game element in
						// the reply goes through startElement and endElement.
						done.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Log.d("Couple ID", "ID: " + currentCouple.coupleID);
								// Request a new Game.
								runOnUiThread(new Runnable() {               
						        	public void run() {
								    	dialog = ProgressDialog.show(CBGameBoard.this, "Loading", "Loading game data", true);
										
									    new Thread() {
											@Override
											public void run() {
												try {
													String response = null;
											    	// Sends only the couple ID; the reply is parsed on
											    	// this request thread, like the other replies.
											    	SOAP newGame = new SOAP("createNewGame");
											    	newGame.addProperty("coupleID", currentCouple.coupleID);
											    		    		
											    	response = (String) newGame.getResponse();
											    	
											    	if (response == null) {
														runOnUiThread(new Runnable() {
													        public void run() {
														        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBGameBoard.this);
												 
																// set title
																alertDialogBuilder.setTitle("Server not responding");
																// set dialog message
																alertDialogBuilder
																	.setMessage("Please make sure you're connected to the internet")
																	.setCancelable(true)
																	.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
																		public void onClick(DialogInterface dialog,int id) {
																			dialog.cancel();
																		}
																	});
												 
																// create alert dialog
																AlertDialog alertDialog = alertDialogBuilder.create();
												 
																// show it
																alertDialog.show();
												        }
													});
											    	
											    	} else {
												    	try {
															Xml.parse(response, CBGameBoard.this);
														} catch (SAXException e) {
															e.printStackTrace();
														}
											    	}
												} catch (Exception e) {
													Log.e("tag", "" + e.getMessage());
												}
												// Also closes the dialog when the reply is missing or unreadable.
												endDocument();
											}
										}.start();
						        	}
								});								
							}
						});
		        	}
		        });
			} 
		}
		
		// The board holds at most 15 rows. Reaching 15 without solving shows the finish overlay
		// with the lose image and no points added, but the round number still goes up.
		if (rowList.size() >= 15 && !solution.equalsIgnoreCase(guess)) {
			runOnUiThread(new Runnable() {               
        	public void run() {
        		finishOverlayShown = true;
        		RelativeLayout layout = (RelativeLayout) findViewById(R.id.finishLayout);
        		layout.setVisibility(RelativeLayout.VISIBLE);
        		
        		// The lose branch reuses the finish overlay with the lose image and hides the turn
        		// and point texts.
        		ImageView winImage = (ImageView) findViewById(R.id.winImage);
        		winImage.setImageResource(R.drawable.lose_bg);
        		
        		TextView turns = (TextView) findViewById(R.id.turnsText);	
        		turns.setVisibility(TextView.GONE);
        		TextView points = (TextView) findViewById(R.id.pointsText);
        		points.setVisibility(TextView.GONE);
        		
        		TextView playerTotalScore = (TextView) findViewById(R.id.totalPlayerPoints);
				TextView opponentTotalScore = (TextView) findViewById(R.id.totalOpponentPoints);
				TextView playerEndScore = (TextView) findViewById(R.id.endPlayerScore);
				TextView opponentEndScore = (TextView) findViewById(R.id.endOpponentScore);
        		
        		SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
				// No points are added on a loss; the labels only show the current scores from the
				// local user's side.
				if (currentCouple.startUser.userID.equalsIgnoreCase(p.getString("ID", ""))) {
					playerTotalScore.setText(currentCouple.startScore);
					playerEndScore.setText(currentCouple.startScore);
					opponentTotalScore.setText(currentCouple.opponentScore);
					opponentEndScore.setText(currentCouple.opponentScore);
				} else {
					opponentTotalScore.setText(currentCouple.startScore);
					opponentEndScore.setText(currentCouple.startScore);
					playerTotalScore.setText(currentCouple.opponentScore);
					playerEndScore.setText(currentCouple.opponentScore);
				}
        		
        		// increase round number
        		int round = Integer.parseInt(currentCouple.currentRound) + 1;
        		currentCouple.currentRound = "" + round;
        		
        		ImageButton done = (ImageButton) findViewById(R.id.doneButton);
				done.setOnClickListener(new View.OnClickListener() {
					// Click listeners run on the UI thread, so the dialog is shown here directly
					// before the request thread starts.
					public void onClick(View v) {
						Log.d("Couple ID", "ID: " + currentCouple.coupleID);
						// Request a new Game.
						dialog = ProgressDialog.show(CBGameBoard.this, "Loading", "Loading game data", true);
						
					    new Thread() {
							@Override
							public void run() {
								try {
									String response = null;
							    	SOAP newGame = new SOAP("createNewGame");
							    	newGame.addProperty("coupleID", currentCouple.coupleID);
							    		    		
							    	response = (String) newGame.getResponse();
							    	
							    	if (response == null) {
										runOnUiThread(new Runnable() {
									        public void run() {
										        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBGameBoard.this);
								 
												// set title
												alertDialogBuilder.setTitle("Server not responding");
												// set dialog message
												alertDialogBuilder
													.setMessage("Please make sure you're connected to the internet")
													.setCancelable(true)
													.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int id) {
															dialog.cancel();
														}
													});
								 
													// create alert dialog
													AlertDialog alertDialog = alertDialogBuilder.create();
								 
													// show it
													alertDialog.show();
									        }
										});
								    	
								   	} else {
								   		try {
											Xml.parse(response, CBGameBoard.this);
										} catch (SAXException e) {
											e.printStackTrace();
										}
								   	}	
								} catch (Exception e) {
									Log.e("tag", "" + e.getMessage());
								}
								// Also closes the dialog when the reply is missing or unreadable.
								endDocument();
							}
						}.start();
					}
				});
        		
        	}	        	
        });
		}
	}
	/**
	 * startElement reads only attributes, so element text is ignored.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
	}
	/**
	 * Every parsed response ends here, including error responses, and the progress dialog is
	 * dismissed. Each request thread also calls it when it ends, for a reply that is missing or
	 * does not parse. Clearing the field keeps a later call from dismissing twice.
	 */
	public void endDocument() {
		runOnUiThread(new Runnable() {               
        	public void run() {
        		if (dialog != null) {
        			dialog.dismiss();
        			dialog = null;
        		}
        	}	        	
        });
		
	}
	/**
	 * At the end of a Game element, after startElement has stored the new game, the board either
	 * shows the final result or opens the next game. It runs on the UI thread because both paths
	 * change views or start an activity.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("Game")) {
			runOnUiThread(new Runnable() {               
	        	public void run() {
	        		// More than 10 rounds ends the match; for example, a count of 10 raised to 11
	        		// by the finish overlay shows the final screen.
	        		if (Integer.parseInt(currentCouple.currentRound) > 10) {
	        			// Hide the Done button layout with the stats
	        			RelativeLayout doneLayout = (RelativeLayout) findViewById(R.id.finishLayout);
	        			doneLayout.setVisibility(RelativeLayout.GONE);
	        			
	        			// Show the final stats
	        			RelativeLayout endLayout = (RelativeLayout) findViewById(R.id.endLayout);
	        			endLayout.setVisibility(RelativeLayout.VISIBLE);
	        			
	        			// Set the proper win screen
	        			ImageView endImage = (ImageView) findViewById(R.id.ImageView01);
	        			SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
						if (currentCouple.startUser.userID.equalsIgnoreCase(p.getString("ID", ""))) {
							// The start user wins with the higher score; the else branch mirrors
							// the comparison for the opponent user, and equal scores give a draw.
							if (Integer.parseInt(currentCouple.startScore) > Integer.parseInt(currentCouple.opponentScore)) {
								endImage.setImageResource(R.drawable.end_won);
							} else if (Integer.parseInt(currentCouple.startScore) < Integer.parseInt(currentCouple.opponentScore)) {
								endImage.setImageResource(R.drawable.end_lost);
							} else {
								endImage.setImageResource(R.drawable.end_draw);
							}
						} else {
							if (Integer.parseInt(currentCouple.startScore) < Integer.parseInt(currentCouple.opponentScore)) {
								endImage.setImageResource(R.drawable.end_won);
							} else if (Integer.parseInt(currentCouple.startScore) > Integer.parseInt(currentCouple.opponentScore)) {
								endImage.setImageResource(R.drawable.end_lost);
							} else {
								endImage.setImageResource(R.drawable.end_draw);
							}
						}
						
						ImageButton done = (ImageButton) findViewById(R.id.endDoneButton);
						done.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent i = new Intent(CBGameBoard.this, CBAdActivity.class);
								startActivity(i);
							}
						});
	        		} else {
		        		// Start new game
		        		CBSolutionBoard.gameID = currentCouple.activeGame.gameID;
		        		CBSolutionBoard.currentCouple = currentCouple;
		        		Intent i = new Intent(CBGameBoard.this, CBSolutionBoard.class);
			        	startActivity(i);
	        		}
	        	}	        	
	        });
		}
	}
	/**
	 * The remaining ContentHandler callbacks do nothing; the replies are handled through element
	 * starts and ends alone.
	 */
	public void endPrefixMapping(String prefix) throws SAXException {
		
	}
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		
	}
	public void processingInstruction(String target, String data) throws SAXException {
		
	}
	public void setDocumentLocator(Locator locator) {
		
	}
	public void skippedEntity(String name) throws SAXException {
		
	}
	public void startDocument() throws SAXException {
	}
	
	/**
	 * Routes each element by name, ignoring case. Guess elements from getGuesses each add a stored
	 * row, PlayGuess confirms the guess just sent, Game records a new game, and Error shows the
	 * server's message.
	 */
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (localName.equalsIgnoreCase("Guess")) {
			// A missing guess attribute gives null, which adds no row.
			loadGuess(atts.getValue("guess"));
		} else if (localName.equalsIgnoreCase("PlayGuess")) {
			// The reply carries no guess, so the row is rebuilt from the four slot digits that
			// sendGuess sent.
			loadGuess("" + checkPin1 + checkPin2 + checkPin3 + checkPin4);
		} else if (localName.equalsIgnoreCase("Game")) {
			// Only the id and userturn attributes are read into the new game.
			GameObject game = new GameObject();
			
			game.gameID = atts.getValue("id");
			game.userTurn = atts.getValue("userturn");
			
			// Update inactive game to be the current active game
			currentCouple.inactiveGame = currentCouple.activeGame;
			
			// Update active game to be the new game.
			currentCouple.activeGame = game;			
		} else if (localName.equalsIgnoreCase("Error")) {
			// The alert reads errorString when it runs on the UI thread, so a later Error element
			// could replace the text before it is shown.
			errorString = atts.getValue("error");
        	runOnUiThread(new Runnable() {
		        public void run() {
			        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBGameBoard.this);
	 
					// set title
					alertDialogBuilder.setTitle("Error");
					// set dialog message
					alertDialogBuilder
						.setMessage(errorString)
						.setCancelable(true)
						.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});
	 
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
	 
						// show it
						alertDialog.show();
		        }
	        });
		}
	}
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		
	}
}
