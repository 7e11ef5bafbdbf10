/*
 * Runs one code-breaking round inside an Android layout that hosts an AndEngine scene. The player
 * drags colored pins from a palette into four slots and taps the check button. Each guess is then
 * scored against a four-digit secret and drawn as a new row on a wall that can be scrolled. The
 * onLoad callbacks set up the camera, textures, sprites and row list, onStart picks the secret,
 * onSceneTouchEvent handles dragging, dropping and scrolling, and loadGuess scores each guess and
 * shows a win or lose overlay. On a win with no stored promo code, getPromo asks the server on a
 * background thread and parses the reply with this activity as the SAX handler, which saves the
 * code in shared preferences and shows it.
 */
package com.velravia.codebusters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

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
 * The activity is its own scene touch listener and its own SAX ContentHandler, so Xml.parse in
 * getPromo delivers its callbacks to the methods below.
 */
public class CBTutorial extends LayoutGameActivity implements Scene.IOnSceneTouchListener, ContentHandler {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final int CAMERA_WIDTH = 640;
	/**
	 * Everything is laid out in a fixed 640x960 portrait space, and all hard-coded sprite
	 * positions below assume it.
	 */
	private static final int CAMERA_HEIGHT = 960;
	private static final int CAMERA_ADS_HEIGHT = 860;
	
	// ===========================================================
	// Fields
	// ===========================================================

	// Other variables
	public static String solution;
	/**
	 * Scales the 640x960 scene to the screen through the RatioResolutionPolicy set in
	 * onLoadEngine.
	 */
	private Camera mCamera;
	/**
	 * Kept so that checkDropLocation can detach and attach slot sprites after onLoadScene has
	 * returned.
	 */
	private Scene mScene;
	/**
	 * Vertical position of the pin wall. Both touch scrolling and loadGuess clamp it to the range
	 * -470 to 0.
	 */
	private float offsetY;
	/**
	 * Code digit (1 to 6) placed in the first slot. Zero means the slot is empty, and the check
	 * button submits only when all four are nonzero.
	 */
	private int checkPin1;
	private int checkPin2;
	private int checkPin3;
	private int checkPin4;
	/**
	 * While true, onSceneTouchEvent ignores every touch. A win or a loss sets it, and the lose
	 * overlay's done button clears it.
	 */
	private boolean finishOverlayShown;
	private boolean adsShown;
	
	// Sprites
	private Sprite bgSprite;
	/**
	 * Parent of every guess row's sprites, so moving it scrolls all rows together.
	 */
	private Sprite pinWall;
	private Sprite barSprite;
	private Sprite whiteBar;
	private Sprite checkSprite;
	/**
	 * Slot sprite. Each accepted drop replaces it with a new sprite, so this field always points
	 * at the one currently attached.
	 */
	private Sprite dropPin1;
	private Sprite dropPin2;
	private Sprite dropPin3;
	private Sprite dropPin4;
	private Sprite yellowPin;
	private Sprite redPin;
	private Sprite greenPin;
	private Sprite orangePin;
	private Sprite bluePin;
	private Sprite purplePin;
	/**
	 * Palette pin being dragged. It is null between a touch-up and the next touch-down on a
	 * palette pin.
	 */
	private Sprite currentPin;

	// Promo code request
	private ProgressDialog dialog;
	/**
	 * Held in a field because the alert is built later in a UI-thread runnable.
	 */
	private String errorString;
	
	// Rows
	private ArrayList<CBGameRow> rowList;
	
	// Drop position
	private float dropX;
	/**
	 * Release point of the last drag, read later by the update-thread runnable that calls
	 * checkDropLocation.
	 */
	private float dropY;
	
	// Previous touch position
	private float prevX;
	/**
	 * Last touch y, used as the base for each scroll delta during a move.
	 */
	private float prevY;
	
	/**
	 * Large atlas holding the wall image, the palette pins, the placed-row pins, the feedback pins
	 * and the white bar, each at its own pixel offset.
	 */
	private BitmapTextureAtlas mPinTextureAtlas;
	private BitmapTextureAtlas mBarAtlas;
	private BitmapTextureAtlas mDropPinTextureAtlas;
	private TextureRegion mCheckTextureRegion;
	private TextureRegion mYellowPinTextureRegion;
	private TextureRegion mRedPinTextureRegion;
	private TextureRegion mGreenPinTextureRegion;
	private TextureRegion mOrangePinTextureRegion;
	private TextureRegion mBluePinTextureRegion;
	private TextureRegion mPurplePinTextureRegion;
	/**
	 * The "active" textures draw pins inside scored rows. loadGuess maps each digit to one of
	 * them.
	 */
	private TextureRegion mYellowActiveTexture;
	private TextureRegion mRedActiveTexture;
	private TextureRegion mGreenActiveTexture;
	private TextureRegion mOrangeActiveTexture;
	private TextureRegion mBlueActiveTexture;
	private TextureRegion mPurpleActiveTexture;
	/**
	 * Black feedback pins mark exact matches. White ones mark right digits in the wrong place.
	 */
	private TextureRegion mResultBlackTexture;
	private TextureRegion mResultWhiteTexture;
	private TextureRegion mRowsTexture;
	private TextureRegion mBarTextureRegion;
	private TextureRegion mWhiteBarTexture;
	/**
	 * Slot textures shown once a pin has been dropped into a slot.
	 */
	private TextureRegion mDropYellowTexture;
	private TextureRegion mDropRedTexture;
	private TextureRegion mDropGreenTexture;
	private TextureRegion mDropOrangeTexture;
	private TextureRegion mDropBlueTexture;
	private TextureRegion mDropPurpleTexture;
	
	@Override
	public Engine onLoadEngine() {
		// The camera covers exactly the virtual resolution, with its origin at the top left.
		this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		// The arguments are fullscreen, portrait orientation, and a ratio policy that keeps the
		// 2:3 aspect ratio on any display.
		EngineOptions options = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), this.mCamera);
		options.setNeedsMusic(true);
		options.setNeedsSound(true);

		return new Engine(options);
	}

	@Override
	public void onLoadResources() {
		// Every asset name below is resolved under the gfx/ asset folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		// 1024x2048 atlas. The wall image sits at the origin and smaller images start at x 641 and
		// y 1201, so the offsets have to stay clear of one another.
		this.mPinTextureAtlas = new BitmapTextureAtlas(1024, 2048, TextureOptions.BILINEAR);
		this.mYellowPinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "yellow.png", 641, 1);
		this.mRedPinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "red.png", 737, 1);
		this.mGreenPinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "green.png", 833, 1);
		this.mOrangePinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "orange.png", 641, 98);
		this.mBluePinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "blue.png", 737, 98);
		this.mPurplePinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "purple.png", 833, 98);
		this.mCheckTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "check_btn.png", 641, 196);
		
		// The wall image takes the top-left area of the atlas, up to the columns where the palette
		// pins begin.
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
		
		// Separate 512x256 atlas for the six slot textures. Five sit in the first row, 90 pixels
		// apart, and purple starts a second row at y 92.
		this.mDropPinTextureAtlas = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR);
		
		this.mDropYellowTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "yellow_pin.png", 0, 1);
		this.mDropRedTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "red_pin.png", 90, 1);
		this.mDropGreenTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "green_pin.png", 180, 1);
		this.mDropOrangeTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "orange_pin.png", 270, 1);
		this.mDropBlueTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "blue_pin.png", 360, 1);
		this.mDropPurpleTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "purple_pin.png", 0, 92);
		
		// The bar behind the slots and the check button gets its own wide, short atlas.
		this.mBarAtlas = new BitmapTextureAtlas(1024, 128, TextureOptions.BILINEAR);
		this.mBarTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBarAtlas, this, "pin_move.png", 0, 0);
		
		// Sends all three atlases to the texture manager. Sprites built from their regions in
		// onLoadScene rely on this.
		this.mEngine.getTextureManager().loadTextures(this.mPinTextureAtlas, this.mBarAtlas, this.mDropPinTextureAtlas);
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
	}

	@Override
	public Scene onLoadScene() {
		// Logs the frame rate periodically while the engine runs.
		this.mEngine.registerUpdateHandler(new FPSLogger());
		this.finishOverlayShown = false;

		final Scene scene = new Scene();
		// Opaque white clear color behind all sprites.
		scene.setBackground(new ColorBackground(1.0f, 1.0f, 1.0f, 1.0f));
		// Routes every scene touch to onSceneTouchEvent.
		scene.setOnSceneTouchListener(this);
		
		// Starts the wall at its lowest allowed offset, the same -470 bound that the scroll clamps
		// use.
		this.offsetY = -470;
		
		// The wall is attached first, so the bar, slots and palette drawn after it stay on top
		// while it scrolls.
		this.pinWall = new Sprite(0, offsetY, this.mRowsTexture);

		scene.attachChild(this.pinWall);
		
		// Bar strip at y 730, which the four slots and the check button sit on.
		this.barSprite = new Sprite(0, 730, this.mBarTextureRegion);
	
		scene.attachChild(this.barSprite);

		// White strip at y 850 behind the palette row, which sits at y 855.
		whiteBar = new Sprite(0, 850, mWhiteBarTexture);
		
		scene.attachChild(whiteBar);
		
		// Check button at the right end of the bar. A touch-down on it submits the guess.
		this.checkSprite = new Sprite(518, 745, this.mCheckTextureRegion);
		
		scene.attachChild(this.checkSprite);
		
		// Four slots spaced about 116 units apart on the bar. They start with the blue texture
		// only as a placeholder.
		this.dropPin1 = new Sprite(64, 740, this.mDropBlueTexture);
		this.dropPin2 = new Sprite(182, 740, this.mDropBlueTexture);
		this.dropPin3 = new Sprite(298, 740, this.mDropBlueTexture);
		this.dropPin4 = new Sprite(414, 740, this.mDropBlueTexture);
		
		this.yellowPin = new Sprite(8, 855, this.mYellowPinTextureRegion);
		this.redPin = new Sprite(114, 855, this.mRedPinTextureRegion);
		this.greenPin = new Sprite(220, 855, this.mGreenPinTextureRegion);
		this.orangePin = new Sprite(326, 855, this.mOrangePinTextureRegion);
		this.bluePin = new Sprite(432, 855, this.mBluePinTextureRegion);
		this.purplePin = new Sprite(538, 855, this.mPurplePinTextureRegion);
		
		// The slots are invisible until filled, but they are still attached, so checkDropLocation
		// can hit-test them.
		this.dropPin1.setAlpha(0);
		this.dropPin2.setAlpha(0);
		this.dropPin3.setAlpha(0);
		this.dropPin4.setAlpha(0);
		
		scene.attachChild(this.dropPin1);
		scene.attachChild(this.dropPin2);
		scene.attachChild(this.dropPin3);
		scene.attachChild(this.dropPin4);
		
		// The palette is attached after the slots, so a dragged pin draws over them. Palette pins
		// sit 106 units apart, starting at x 8.
		scene.attachChild(this.yellowPin);
		scene.attachChild(this.redPin);
		scene.attachChild(this.greenPin);
		scene.attachChild(this.orangePin);
		scene.attachChild(this.bluePin);
		scene.attachChild(this.purplePin);
		
        // Get current resolution
        Display display = getWindowManager().getDefaultDisplay();
        // Raw display size in pixels, compared with the virtual size to get a touch scale.
        float disp_width = display.getWidth();
        float disp_height = display.getHeight();

        // Get scale, taking the larger of the width and height ratios
        float scale = CAMERA_WIDTH/disp_width;

        // Keeps the larger ratio so the whole 640x960 area fits. For a 480x800 display, 640/480 =
        // 1.333 beats 960/800 = 1.2, so ScreenSize gets 480 by 720.
        if (scale < CAMERA_HEIGHT/disp_height) {
                scale = CAMERA_HEIGHT/disp_height;
        }
        
        // Set correct screen size
        ScreenSize.setScreen((int)(CAMERA_WIDTH/scale), (int)(CAMERA_HEIGHT/scale));
		
		// Stored only after the scene is complete, and used by checkDropLocation.
		this.mScene = scene;
		
		return scene;
	}
	
	/**
	 * Concatenates the four slot digits, so slots holding 2, 1, 4 and 3 submit the guess "2143".
	 */
	public void postGuess() {
		loadGuess(""+checkPin1+checkPin2+checkPin3+checkPin4);
	}
	
	@Override
	public void onLoadComplete() {
		// This is the list that loadGuess appends to. Its size sets each new row's height, the
		// wall scroll and the 15-row limit.
		this.rowList = new ArrayList<CBGameRow>();
	}
	
	/**
	 * Makes a blocking server request, so it is only called from the background thread started in
	 * loadGuess. It sends the stored "ID" preference as userid.
	 */
	private void getPromo() {
		SOAP promo = new SOAP("setPromoCode");
		SharedPreferences p = this.getSharedPreferences("CodeBusters", MODE_PRIVATE);
		
		promo.addProperty("userid", p.getString("ID", ""));
		// A null response is treated as the server not replying.
		String resultString = (String)promo.getResponse();
		
		if (resultString == null) {
			// Server not responding
			runOnUiThread(new Runnable() {
			     // Dialogs have to be built on the UI thread, while this method runs on a worker
			     // thread.
			     public void run() {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBTutorial.this);

						// set title
						alertDialogBuilder.setTitle("Server not responding");

						// set dialog message
						alertDialogBuilder
							.setMessage("Please make sure you're connected to the internet")
							.setCancelable(true)
							.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									// The Ok button only closes the dialog. No retry is made.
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
		else {
			try {
				// Parses synchronously on this worker thread, so startElement and endDocument run
				// here before parse returns.
				Xml.parse(resultString, this);
			} catch (SAXException e) {
				// A malformed reply is only printed, and the player sees no message.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// These views come from the cbtutorial layout, which also hosts the render surface.
		ImageView playerAvatar = (ImageView)findViewById(R.id.playerAvatar);
		ImageView opponentAvatar = (ImageView)findViewById(R.id.opponentAvatar);
		TextView playerName = (TextView)findViewById(R.id.playerName);
		TextView playerPoint = (TextView)findViewById(R.id.playerPoints);
		TextView opponentName = (TextView)findViewById(R.id.opponentName);
		TextView opponentPoint = (TextView)findViewById(R.id.opponentPoints);
		
		int value1,value2,value3,value4;
		// A new generator on each start. Its values are used only when rowList is still null.
		Random generator = new Random();
		SharedPreferences p = this.getSharedPreferences("CodeBusters", MODE_PRIVATE);
		
		// An empty promocode selects tutorial mode, which shows the tutorial pages and uses the
		// fixed solution pattern. Otherwise each digit is a random 1 to 6, and digits may repeat.
		// Only the first start picks the code: coming back to the screen (rowList is made at the
		// first load) keeps the game under way.
		if (this.rowList == null && p.getString("promocode", "").equalsIgnoreCase("")) {
			// No promo code yet: show the tutorial pages and use a guided solution
			MyPagerAdapter adapter = new MyPagerAdapter();
			ViewPager myPager = (ViewPager) findViewById(R.id.viewPager);
			myPager.setAdapter(adapter);
			myPager.setCurrentItem(0);
			
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.tutorialLayout);
			layout.setVisibility(View.VISIBLE);
			
			// The first middle digit is redrawn until it is neither 1 nor 3, leaving 2, 4, 5 or 6.
			value1 = generator.nextInt(6)+1;
			while (value1 == 1 || value1 == 3) {
				value1 = generator.nextInt(6)+1;
			}
			
			// The second middle digit also avoids 1, 3 and the first middle digit, so the guided
			// code has four distinct digits, for example "1523".
			value2 = generator.nextInt(6)+1;
			while (value2 == 1 || value2 == 3 || value2 == value1) {
				value2 = generator.nextInt(6)+1;
			}
			
			solution = "1"+value1+value2+"3";
		}
		else if (this.rowList == null) {
			// Each digit is drawn independently from 1 to 6, giving 1296 possible codes.
			value1 = generator.nextInt(6)+1;
			value2 = generator.nextInt(6)+1;
			value3 = generator.nextInt(6)+1;
			value4 = generator.nextInt(6)+1;
			
			solution = ""+value1+value2+value3+value4;
		}
		
		// The default avatar is set first and stays unless a stored avatar URL matches a loaded
		// entry.
		playerAvatar.setImageResource(R.drawable.default_avatar);
		opponentAvatar.setImageResource(R.drawable.default_avatar);
		
		// Scans the avatar list for the URL saved as currentAvatar. If several entries match, the
		// last one wins.
		if (!p.getString("currentAvatar", "").equalsIgnoreCase("")) {
			// We got a current avatar try to load it
			for (int i = 0;i<CodeBustersActivity.avatarList.size();i++) {
				CodeBustersActivity.AvatarObject avatarObject = CodeBustersActivity.avatarList.get(i);
				if (avatarObject.avatarURL.equalsIgnoreCase(p.getString("currentAvatar", ""))) {
					playerAvatar.setImageBitmap(avatarObject.avatarBitmap);
				}
			}
		}
		
		playerName.setText(p.getString("currentName", ""));
		// Both scores start at zero on every start. Nothing in this activity updates them.
		playerPoint.setText("0");
		opponentName.setText("C. Odebuster");
		opponentPoint.setText("0");
	}
	
	@Override
	protected int getLayoutID() {
		// LayoutGameActivity inflates this layout as the content view.
		return R.layout.cbtutorial;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		// ID of the view inside that layout where the engine renders.
		return R.id.xmllayoutexample_rendersurfaceview;
	}
	
	/**
	 * Runs on the engine's update thread after a pin is released. pX and pY are the scaled release
	 * point, and pinColor is the palette index, 1 to 6.
	 */
	private void checkDropLocation(float pX, float pY, int pinColor) {		
		// Tests the release point against each of the four slots in turn. Only a slot containing
		// the point is repainted.
		for (int i =0;i<4;i++) {
			int pinCheck = 0;
			// Starts at the first slot only so the variable is definitely assigned before the
			// switch below.
			Sprite currentDrop = this.dropPin1;
			
			switch(i) {
				case 0:
					currentDrop = this.dropPin1;
					break;
				case 1:
					currentDrop = this.dropPin2;
					break;
				case 2:
					currentDrop = this.dropPin3;
					break;
				case 3:
					currentDrop = this.dropPin4;
					break;
			}
			
			// Hit-tests against the slot sprite's bounds, which works even while the slot is still
			// fully transparent.
			if (currentDrop.contains(pX, pY)) {
				float _x = currentDrop.getX();
				float _y = currentDrop.getY();
				
				// Maps palette index to code digit: yellow 1→2, red 2→1, green 3→4, orange 4→5,
				// blue 5→3, purple 6→6. This matches loadGuess, which draws "1" red, "2" yellow,
				// "3" blue, "4" green, "5" orange and "6" purple.
				switch(pinColor) {
					case 1:
						pinCheck = 2;
						// Swaps the slot for a new sprite with the chosen color at the same
						// position.
						this.mScene.detachChild(currentDrop);
						currentDrop = new Sprite(_x, _y, this.mDropYellowTexture);
						this.mScene.attachChild(currentDrop);
						// Over 0.3 s the pin fades from half to full opacity and shrinks from 3x
						// to normal size, so it appears to settle into the slot.
						currentDrop.registerEntityModifier(new AlphaModifier(0.3f,0.5f,1.0f));
						currentDrop.registerEntityModifier(new ScaleModifier(0.3f, 3f, 1f));
						break;
					case 2:
						this.mScene.detachChild(currentDrop);
						currentDrop = new Sprite(_x, _y, this.mDropRedTexture);
						this.mScene.attachChild(currentDrop);
						pinCheck = 1;	
						currentDrop.registerEntityModifier(new AlphaModifier(0.3f,0.5f,1.0f));
						currentDrop.registerEntityModifier(new ScaleModifier(0.3f, 3f, 1f));
						break;
					case 3:
						this.mScene.detachChild(currentDrop);
						currentDrop = new Sprite(_x, _y, this.mDropGreenTexture);
						this.mScene.attachChild(currentDrop);
						pinCheck = 4;	
						currentDrop.registerEntityModifier(new AlphaModifier(0.3f,0.5f,1.0f));
						currentDrop.registerEntityModifier(new ScaleModifier(0.3f, 3f, 1f));
						break;
					case 4:
						this.mScene.detachChild(currentDrop);
						currentDrop = new Sprite(_x, _y, this.mDropOrangeTexture);
						this.mScene.attachChild(currentDrop);
						pinCheck = 5;	
						currentDrop.registerEntityModifier(new AlphaModifier(0.3f,0.5f,1.0f));
						currentDrop.registerEntityModifier(new ScaleModifier(0.3f, 3f, 1f));
						break;
					case 5:
						this.mScene.detachChild(currentDrop);
						currentDrop = new Sprite(_x, _y, this.mDropBlueTexture);
						this.mScene.attachChild(currentDrop);
						pinCheck = 3;	
						currentDrop.registerEntityModifier(new AlphaModifier(0.3f,0.5f,1.0f));
						currentDrop.registerEntityModifier(new ScaleModifier(0.3f, 3f, 1f));
						break;
					case 6:
						this.mScene.detachChild(currentDrop);
						currentDrop = new Sprite(_x, _y, this.mDropPurpleTexture);
						this.mScene.attachChild(currentDrop);
						pinCheck = 6;	
						currentDrop.registerEntityModifier(new AlphaModifier(0.3f,0.5f,1.0f));
						currentDrop.registerEntityModifier(new ScaleModifier(0.3f, 3f, 1f));
						break;
				}
			}
			
			// Only a hit slot is written back: its code digit and its new sprite, so the next drop
			// detaches the sprite that is actually shown. A miss changes nothing.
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
	
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		// Once the finish overlay is up, touches are still consumed but do nothing.
		if (!this.finishOverlayShown) {
			// Uses raw screen coordinates, scaled by the ScreenSize factors, to hit-test sprites
			// placed in 640x960 units.
			float pX = pSceneTouchEvent.getMotionEvent().getX();
			float pY = pSceneTouchEvent.getMotionEvent().getY();
			
			pX = pX*ScreenSize.touchMultiplyWidth;
			pY = pY*ScreenSize.touchMultiplyHeight;
	
			// Touch-down picks the first palette pin under the finger. Otherwise it may trigger
			// the check button, which does nothing unless all four slots are filled.
			if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
				this.prevX = pX;
				this.prevY = pY;
				
				if (this.yellowPin.contains(pX, pY)) {
					this.currentPin = this.yellowPin;
				}
				else if (this.redPin.contains(pX, pY)) {
					this.currentPin = this.redPin;
				}
				else if (this.greenPin.contains(pX, pY)) {
					this.currentPin = this.greenPin;
				}
				else if (this.orangePin.contains(pX, pY)) {
					this.currentPin = this.orangePin;
				}
				else if (this.bluePin.contains(pX, pY)) {
					this.currentPin = this.bluePin;
				}
				else if (this.purplePin.contains(pX, pY)) {
					this.currentPin = this.purplePin;
				}
				else if (this.checkSprite.contains(pX, pY)) {
					if (this.checkPin1 != 0 && this.checkPin2 != 0 && this.checkPin3 != 0 && this.checkPin4 != 0) {
						// Submit the guess
						postGuess();
					}
				}
				
				// While held, the pin is lifted, enlarged 1.5x and made translucent.
				if (this.currentPin != null) {
					this.currentPin.setZIndex(100);
					this.currentPin.setScale(1.5f);
					this.currentPin.setAlpha(0.7f);
				}
			}
			else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE) {
				if (this.currentPin != null) {
					// The dragged pin's top-left corner follows 72 units above and left of the
					// finger.
					this.currentPin.setPosition(pX-72, pY-72);
				}
				else {			
					// With no pin held, a vertical drag scrolls the wall. From -470, dragging down
					// 100 gives -370, while dragging up stays at -470.
					this.offsetY += (pY-prevY);
					if (this.offsetY < -470) {
						this.offsetY = -470;
					} else if (this.offsetY > 0) {
						this.offsetY = 0;
					}
					
					this.pinWall.setPosition(0, this.offsetY);
				}
				this.prevX = pX;
				this.prevY = pY;
			}
			else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
				// A drop is only checked when a palette pin was being held.
				if (this.currentPin != null) {
					// Stored in fields because the runnables below read them later, on the
					// engine's update thread, where checkDropLocation swaps the slot sprites.
					this.dropX = pX;
					this.dropY = pY;
					
					this.currentPin.setScale(1f);
					this.currentPin.setAlpha(1f);
					
					// Palette row height. Each pin snaps back to its own starting x after the drop
					// is queued.
					int yPos = 855;
					
					if (this.currentPin == this.yellowPin) {					
						// checkDropLocation runs on the update thread because it adds and removes
						// scene children.
						runOnUpdateThread(new Runnable() {
						     public void run() {
						    	 checkDropLocation(dropX, dropY, 1);
						     }
						});
						
						this.yellowPin.setPosition(8, yPos);
					}
					else if (this.currentPin == this.redPin) {							
						runOnUpdateThread(new Runnable() {
						     public void run() {
						    	 checkDropLocation(dropX, dropY, 2);
						     }
						});
						
						this.redPin.setPosition(114, yPos);
					}
					else if (this.currentPin == this.greenPin) {					
						runOnUpdateThread(new Runnable() {
						     public void run() {
						    	 checkDropLocation(dropX, dropY, 3);
						     }
						});
						
						this.greenPin.setPosition(220, yPos);
					}
					else if (this.currentPin == this.orangePin) {					
						runOnUpdateThread(new Runnable() {
						     public void run() {
						    	 checkDropLocation(dropX, dropY, 4);
						     }
						});
						
						this.orangePin.setPosition(326, yPos);
					}
					else if (this.currentPin == this.bluePin) {					
						runOnUpdateThread(new Runnable() {
						     public void run() {
						    	 checkDropLocation(dropX, dropY, 5);
						     }
						});
						
						this.bluePin.setPosition(432, yPos);
					}
					else if (this.currentPin == this.purplePin) {					
						runOnUpdateThread(new Runnable() {
						     public void run() {
						    	 checkDropLocation(dropX, dropY, 6);
						     }
						});
						
						this.purplePin.setPosition(538, yPos);
					}
					
					// Clears the drag so the next move scrolls the wall unless a new pin is picked
					// up.
					this.currentPin = null;
				}
			}
		}
		// Every touch is reported as handled, including ones ignored while the overlay is shown.
		return true;
	}
	
	@SuppressWarnings("deprecation")
	private void loadGuess(String guess) {
		// A null guess skips scoring and row drawing. Only the 15-row loss check below still runs.
		if (guess != null) {
			CBGameRow row = new CBGameRow();
			int correctPos = 0;
			int wrongPos = 0;
			boolean checked1 = false;
			boolean checked2 = false;
			boolean checked3 = false;
			boolean checked4 = false;
			
			// Scores the guess against the solution. A guess digit equal to the solution digit at
			// its own position counts as correctPos. Otherwise the first unconsumed solution
			// position j holding that digit, and not itself an exact match, is taken as wrongPos.
			// Each such j is consumed once, tracked by checked1 to checked4, so repeated digits are
			// not counted twice. Example: solution "1243" with guess "1234" gives 2 correct and 2
			// wrong; solution "1123" with guess "1111" gives 2 correct and 0 wrong.
			for (int i=0;i<guess.length();i++) {
				Sprite currentSprite = null;
				String character = guess.substring(i,i+1);
				
				// Assumes the solution is at least as long as the guess. Both are four digits
				// here.
				boolean exact = character.equalsIgnoreCase(solution.substring(i,i+1));
				if (exact) {
					correctPos++;
				}
				
				// The partial-match search runs only when this position is not already an exact
				// match.
				for (int j=0;!exact && j<guess.length();j++) {
					String correctChar = solution.substring(j,j+1);
					
					if (character.equalsIgnoreCase(correctChar)) {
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
						
						// Skips a solution position that the guess already matches exactly, since
						// that position has been counted in correctPos.
						if (!checked && !guess.substring(j,j+1).equalsIgnoreCase(correctChar)) {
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
							
							// One wrong-position credit per guess digit at most.
							break;
						}
					}
				}
				
				// A digit outside 1 to 6 leaves the row slot null.
				if (character.equalsIgnoreCase("1")) {
					currentSprite = new Sprite(0, 0, this.mRedActiveTexture);
				}
				else if (character.equalsIgnoreCase("2")) {
					currentSprite = new Sprite(0, 0, this.mYellowActiveTexture);
				}
				else if (character.equalsIgnoreCase("3")) {
					currentSprite = new Sprite(0, 0, this.mBlueActiveTexture);
				}
				else if (character.equalsIgnoreCase("4")) {
					currentSprite = new Sprite(0, 0, this.mGreenActiveTexture);
				}
				else if (character.equalsIgnoreCase("5")) {
					currentSprite = new Sprite(0, 0, this.mOrangeActiveTexture);
				}
				else if (character.equalsIgnoreCase("6")) {
					currentSprite = new Sprite(0, 0, this.mPurpleActiveTexture);
				}
				
				switch(i) {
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
			
			// Feedback slots fill black first, then white. For example, 2 exact and 1 misplaced
			// gives black, black, white, with the fourth slot left unset.
			int count = 0;
			
			for (int i=0;i<correctPos;i++) {
				Sprite resultPin = new Sprite(0,0,mResultBlackTexture);
					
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
			
			for (int i=0;i<wrongPos;i++) {
				Sprite resultPin = new Sprite(0,0,mResultWhiteTexture);
				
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
			
			this.rowList.add(row);
			
			// Row n is placed at y 1200 − 80n, so the first row sits at 1120 and the fifteenth at
			// 0.
			row.positionPins(1200-(this.rowList.size()*80));
			row.attachToScene(this.pinWall);
			
			// Scrolls to keep the newest row in view. Row 1 gives −1030, clamped to −470; row 10
			// gives −310; row 14 gives 10, clamped to 0.
			this.offsetY = (this.rowList.size()*80) - 1110;
			
			if (this.offsetY < -470) {
				this.offsetY = -470;
			} else if (this.offsetY > 0) {
				this.offsetY = 0;
			}
				
			this.pinWall.setPosition(0, this.offsetY);
			
			// A win is an exact string match with the solution.
			if (guess.equalsIgnoreCase(solution)) {
				// You won
				runOnUiThread(new Runnable() {
				     public void run() {
							// The flag is set inside the UI runnable, so touches can still arrive
							// until it runs.
							finishOverlayShown = true;
							RelativeLayout layout = (RelativeLayout)findViewById(R.id.finishLayout);
							layout.setVisibility(View.VISIBLE);
							
							ImageView winImage = (ImageView)findViewById(R.id.winImage);
							winImage.setImageResource(R.drawable.tut_win);
							
							TextView codeText = (TextView)findViewById(R.id.codeText);
							codeText.setVisibility(View.VISIBLE);
							
							SharedPreferences pref =  getSharedPreferences("CodeBusters", MODE_PRIVATE);
							// Only the first win requests a code. Later wins show the stored one.
							if (pref.getString("promocode", "").equalsIgnoreCase("")) {
								// Fetch a promo code from the server in the background
								new Thread() {
							        public void run() {
							        	try {
							        		getPromo();
							            }
							            catch(Exception e) {
							                Log.e("tag", "" + e.getMessage());
							            }
							        }
							    }.start();
							}
							else {
								// Shows the code saved by startElement on an earlier win.
								codeText.setText(pref.getString("promocode", ""));
							}
							
							ImageButton doneButton = (ImageButton)findViewById(R.id.doneButton);
							doneButton.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Done after a win closes the activity.
									finish();
								}
							});
							
							ImageButton webButton = (ImageButton)findViewById(R.id.webButton);
							webButton.setVisibility(View.VISIBLE);
							webButton.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Copy to clipboard
									ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
									// Copies the stored promo code to the clipboard before opening
									// the web page in a browser.
									ClipData clip = ClipData.newPlainText("promo", getSharedPreferences("CodeBusters", MODE_PRIVATE).getString("promocode", ""));
									clipboard.setPrimaryClip(clip);
									
									// Open safe website
									String url = "http://www.puzzle-site.example/safe.php";
									Intent i = new Intent(Intent.ACTION_VIEW);
								    i.setData(Uri.parse(url));
								    startActivity(i);	
								}
							});
				     }
				});
			}
		}
		
		// Runs after every call, even for a null guess. It ends the round once 15 rows exist
		// and the last guess did not solve the code.
		if (this.rowList.size() >= 15 && !solution.equalsIgnoreCase(guess)) {
			// You lost
			runOnUiThread(new Runnable() {
			     public void run() {
						// Shows the lose image and hides the code text.
						finishOverlayShown = true;
						RelativeLayout layout = (RelativeLayout)findViewById(R.id.finishLayout);
						layout.setVisibility(View.VISIBLE);
						
						ImageView winImage = (ImageView)findViewById(R.id.winImage);
						winImage.setImageResource(R.drawable.tut_lose);
						
						TextView codeText = (TextView)findViewById(R.id.codeText);
						codeText.setVisibility(View.GONE);
						
						ImageButton doneButton = (ImageButton)findViewById(R.id.doneButton);
						doneButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// New solution
								rowList.clear();
								
								SharedPreferences p = getSharedPreferences("CodeBusters", MODE_PRIVATE);
								
								int value1,value2,value3,value4;
								Random generator = new Random();
								
								// Uses the guided pattern while playedTutorial is false, and a
								// fully random code otherwise.
								if (!p.getBoolean("playedTutorial", false)) {
									value1 = generator.nextInt(6)+1;
									while (value1 == 1 || value1 == 3) {
										value1 = generator.nextInt(6)+1;
									}
									
									value2 = generator.nextInt(6)+1;
									while (value2 == 1 || value2 == 3 || value2 == value1) {
										value2 = generator.nextInt(6)+1;
									}
									
									solution = "1"+value1+value2+"3";
								}
								else {
									value1 = generator.nextInt(6)+1;
									value2 = generator.nextInt(6)+1;
									value3 = generator.nextInt(6)+1;
									value4 = generator.nextInt(6)+1;
									
									solution = ""+value1+value2+value3+value4;
								}
								
								// Logs the new secret under the tag "Solution".
								Log.d("Solution", "Solution: "+solution);
								
								// Removes every row sprite from the wall.
								pinWall.detachChildren();
								
								RelativeLayout layout = (RelativeLayout)findViewById(R.id.finishLayout);
								layout.setVisibility(View.GONE);
								
								// Re-enables touch input once the overlay is hidden.
								finishOverlayShown = false;
							}
						});
			     }
			});
		}
	}

	/**
	 * The ContentHandler callbacks left empty are not needed to read the promo reply.
	 */
	@Override
	public void setDocumentLocator(Locator locator) {
		
	}

	@Override
	public void startDocument() throws SAXException {
		
	}

	@Override
	public void endDocument() throws SAXException {
		// Dismisses the progress dialog on the UI thread if one is open, then nulls the field so a
		// later call skips it.
		runOnUiThread(new Runnable() {
		     public void run() {
		         if (dialog != null) {
		             dialog.dismiss();
		             dialog = null;
		         }
		     }
		});
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// Element names are matched by local name, ignoring case.
		if (localName.equalsIgnoreCase("Promocode")) {
			SharedPreferences pref = getSharedPreferences("CodeBusters", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// The "code" attribute is stored, and commit writes it synchronously, before the UI
			// runnable reads it back.
			editor.putString("promocode", atts.getValue("code"));
			editor.commit();
			
			runOnUiThread(new Runnable() {
			     public void run() {
						TextView codeText = (TextView)findViewById(R.id.codeText);
						codeText.setVisibility(View.VISIBLE);
						
						SharedPreferences pref = getSharedPreferences("CodeBusters", MODE_PRIVATE);
						codeText.setText(""+pref.getString("promocode", ""));
			     }
			});
		}
		else if (localName.equalsIgnoreCase("Error")) {
			// A server Error element shows its "error" attribute in an alert.
			this.errorString = atts.getValue("error");
			
			runOnUiThread(new Runnable() {
			     public void run() {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBTutorial.this);
	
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

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Nothing happens when a Game element closes.
		if (localName.equalsIgnoreCase("Game")) {
			
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
		
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
		
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
		
	}
	
	/**
	 * Supplies the four tutorial pages shown in the ViewPager on the first start without a promo
	 * code.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			// Must match the four cases in instantiateItem.
			return 4;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			View view = null;

			// Each page inflates a fresh copy of the page layout, with one image and a done
			// button.
			LayoutInflater inflater = (LayoutInflater) collection.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.cbtutorialpage, null);
			ImageView background = (ImageView)view.findViewById(R.id.tutImage);
			ImageButton doneButton = (ImageButton)view.findViewById(R.id.doneButton);
			// Done hides the whole tutorial overlay and shows the game beneath.
			doneButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RelativeLayout layout = (RelativeLayout)findViewById(R.id.tutorialLayout);
					layout.setVisibility(View.GONE);
				}
			});
			
			// Pages 0 to 2 hide the done button. Only the last page shows it.
			switch (position) {
				case 0:
					background.setBackgroundResource(R.drawable.tut_one);
					doneButton.setVisibility(View.GONE);
					break;
				case 1:
					background.setBackgroundResource(R.drawable.tut_two);
					doneButton.setVisibility(View.GONE);
					break;
				case 2:
					background.setBackgroundResource(R.drawable.tut_three);
					doneButton.setVisibility(View.GONE);
					break;
				case 3:
					background.setBackgroundResource(R.drawable.tut_four);
					doneButton.setVisibility(View.VISIBLE);
					break;
			}
			
			((ViewPager) collection).addView(view, 0);

			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key object.
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so after a restore the pager rebuilds pages from position
			// data alone.
			return null;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
