/*
 * Lets the player build a four-pin secret code for a match and send it to the server. AndEngine
 * callbacks build a 640 by 230 scene with six coloured palette pins, four hidden drop slots and a
 * done button. onStart fills the surrounding Android layout with ads, avatars, names and scores
 * taken from the static currentCouple. Dragging a palette pin onto a slot runs checkDropLocation
 * on the update thread, which redraws that slot and records a digit in checkPin1 to checkPin4.
 * Tapping done once all four are set uploads the digits over SOAP on a background thread, and this
 * activity parses the reply itself as the SAX handler: it shows errors, dismisses the progress
 * dialog and leaves the screen when a Game element closes.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Serves as its own scene touch listener and as the ContentHandler given to Xml.parse, so the
 * parse callbacks below run on the upload thread and must post any view work to the UI thread.
 */
public class CBSolutionBoard extends LayoutGameActivity implements Scene.IOnSceneTouchListener, ContentHandler {

	/** UI **/
	private AdView 					adView;
	/**
	 * Written by startElement on the parsing thread and read later by the UI runnable that builds
	 * the error alert.
	 */
	private String 					errorString;
	/**
	 * Slot sprite being replaced. checkDropLocation stores it here, and each detach runnable it
	 * posts removes whatever this field holds when that runnable runs.
	 */
	private Sprite 					_toRemove;
	/**
	 * Upload progress dialog, created on the UI thread when done is tapped. Both endDocument and
	 * the null-response path dismiss it and set it to null, and their null checks stop a second
	 * dismiss.
	 */
	private ProgressDialog 			dialog;

	/** Game **/
	private static final int 			CAMERA_WIDTH = 640;
	/**
	 * Scene coordinates span 640 by 230, and every sprite position below is in these units.
	 */
	private static final int 			CAMERA_HEIGHT = 230;
	private Camera 						mCamera;
	private Scene 						mScene;

	// base layer
	private Sprite 						bgSprite;
	private Sprite 						barSprite;
	private Sprite 						checkSprite;
	private Sprite 						pinWall;
	public static String 				gameID;
	public static String 				solution;
	private BitmapTextureAtlas 			mPinTextureAtlas;

	/**
	 * Coloured versions of the slot marker; checkDropLocation swaps in one of these for each
	 * palette colour.
	 */
	private TextureRegion 				mCheckTextureRegion;
	private TextureRegion 				mDropYellowTexture;
	private TextureRegion 				mDropRedTexture;
	private TextureRegion 				mDropGreenTexture;
	private TextureRegion 				mDropOrangeTexture;
	private TextureRegion 				mDropBlueTexture;
	private TextureRegion 				mDropPurpleTexture;

	private Sprite 						yellowPin;
	private Sprite 						redPin;	
	private Sprite 						greenPin;	
	private Sprite 						orangePin;	
	private Sprite 						bluePin;	
	private Sprite 						purplePin;

	/**
	 * Palette sprite being dragged, set on ACTION_DOWN and cleared on ACTION_UP. It stays null
	 * when a touch starts off every pin.
	 */
	private Sprite 						currentPin;

	private float 						prevX, prevY;
	private TextureRegion 				mBarTextureRegion;
	private TextureRegion 				mYellowPinTextureRegion;
	private TextureRegion 				mRedPinTextureRegion;
	private TextureRegion 				mGreenPinTextureRegion;
	private TextureRegion 				mOrangePinTextureRegion;
	private TextureRegion 				mBluePinTextureRegion;
	private TextureRegion 				mPurplePinTextureRegion;

	/**
	 * Static match data that must be set before this activity starts, because onStart and
	 * uploadSolution dereference it directly.
	 */
	public static CodeBustersActivity.Couple 	currentCouple;
	private ArrayList<CBGameRow> 		rowList;

	private float 						offsetY;
	/**
	 * The release point is copied into fields so the runnable posted on ACTION_UP can read it when
	 * the update thread later runs it.
	 */
	private float 						dropX;
	private float 						dropY;

	/**
	 * Code digits for the four slots, from 1 to 6, with 0 meaning the slot is still empty. The
	 * done button is ignored until all four are nonzero.
	 */
	private int 						checkPin1;
	private int 						checkPin2;
	private int 						checkPin3;
	private int 						checkPin4;

	/**
	 * Sprite currently shown in each slot. checkDropLocation replaces these references, so later
	 * hit tests use the newest sprite.
	 */
	private Sprite 						dropPin1;
	private Sprite 						dropPin2;
	private Sprite 						dropPin3;
	private Sprite 						dropPin4;

	@Override
	public Engine onLoadEngine() {
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// A ratio resolution policy keeps the 640:230 aspect ratio when the render view is scaled
		// to the screen.
		final EngineOptions _options = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), this.mCamera);
		_options.setNeedsMusic(true);
		_options.setNeedsSound(true);

		return new Engine(_options);
	}

	@Override
	public void onLoadResources() {	
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		// One 1024 by 256 atlas holds every image. Each createFromAsset call places its image at
		// the given pixel offset, so any new image needs an area that overlaps none of the others.
		this.mPinTextureAtlas = new BitmapTextureAtlas(1024, 256, TextureOptions.BILINEAR);

		this.mYellowPinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "yellow.png", 0, 0);
		this.mRedPinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "red.png", 100, 0);
		this.mGreenPinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "green.png", 200, 0);
		this.mOrangePinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "orange.png", 300, 0);
		this.mBluePinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "blue.png", 400, 0);
		this.mPurplePinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "purple.png", 500, 0);
		this.mCheckTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "done_btn.png", 900, 0);		
		this.mDropYellowTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "yellow_pin.png", 700, 0);	
		this.mDropRedTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "red_pin.png", 800, 0);
		this.mDropGreenTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "green_pin.png", 600, 0);
		this.mDropOrangeTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "orange_pin.png", 0, 100);
		this.mDropBlueTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "blue_pin.png", 100, 100);
		this.mDropPurpleTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "purple_pin.png", 200, 100);
		this.mBarTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "pin_move.png", 300, 100);		

		// Hands the filled atlas to the engine's texture manager so that the regions can be drawn.
		mEngine.getTextureManager().loadTextures(this.mPinTextureAtlas);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
	}

	@Override
	public Scene onLoadScene() {
		this.mEngine.registerUpdateHandler(new FPSLogger());

		final Scene scene = new Scene();
		// Sets a white background behind all sprites.
		scene.setBackground(new ColorBackground(1, 1, 1, 1));
		scene.setOnSceneTouchListener(this);

		//***********************************************************************
		// public Sprite (float pX, float pY, TextureRegion pTextureRegion)
		//***********************************************************************
		barSprite = new Sprite(0, 0, this.mBarTextureRegion);
		scene.attachChild(barSprite);
		checkSprite = new Sprite(518, 15, this.mCheckTextureRegion);
		scene.attachChild(checkSprite);

		// The four slots are attached but fully transparent, so contains still detects drops on
		// them. checkDropLocation later swaps in a visible coloured sprite at the same spot.
		dropPin1 = new Sprite(64, 10, this.mDropBlueTexture);
		dropPin2 = new Sprite(182, 10, this.mDropBlueTexture);
		dropPin3 = new Sprite(298, 10, this.mDropBlueTexture);
		dropPin4 = new Sprite(414, 10, this.mDropBlueTexture);
		dropPin1.setAlpha(0);
		dropPin2.setAlpha(0);
		dropPin3.setAlpha(0);
		dropPin4.setAlpha(0);
		scene.attachChild(dropPin1);
		scene.attachChild(dropPin2);
		scene.attachChild(dropPin3);
		scene.attachChild(dropPin4);

		// Palette pins sit 106 units apart at y 125. The ACTION_UP branch snaps each pin back to
		// these same coordinates, so any change must be made in both places.
		yellowPin = new Sprite(8, 125, this.mYellowPinTextureRegion);
		redPin = new Sprite(114, 125, this.mRedPinTextureRegion);
		greenPin = new Sprite(220, 125, this.mGreenPinTextureRegion);
		orangePin = new Sprite(326, 125, this.mOrangePinTextureRegion);
		bluePin = new Sprite(432, 125, this.mBluePinTextureRegion);
		purplePin = new Sprite(538, 125, this.mPurplePinTextureRegion);

		scene.attachChild(yellowPin);	
		scene.attachChild(redPin);	
		scene.attachChild(greenPin);	
		scene.attachChild(orangePin);	
		scene.attachChild(bluePin);	
		scene.attachChild(purplePin);	

		// Automatic resolution
		Display display = getWindowManager().getDefaultDisplay(); 
		float screenW = display.getWidth();
		float screenH = display.getHeight();
		// Uses the larger of the width and height ratios, so that a 640 by 960 area fits the
		// display on both axes.
		float  mult = CAMERA_WIDTH/screenW;
		if (mult < 960f/screenH) mult = 960f/screenH;

		// Passes the size, in screen pixels, of that fitted area. For example, on a 480 by 800
		// screen mult is max(1.333, 1.2) = 1.333, which gives 480 by 720.
		ScreenSize.setScreen((int)(CAMERA_WIDTH/mult), (int)(960/mult));

		mScene = scene;
		return scene;
	}

	@Override
	public void onLoadComplete() {

	}

	@Override
	public void onStart(){
		super.onStart();

		// Ads appear unless the remove_ads preference is true. The banner is created only once per
		// activity, and it is not added when adLayout is missing.
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
		SharedPreferences sPref = getSharedPreferences("CodeBusters", MODE_PRIVATE);

		if(sPref.getBoolean("remove_ads", false) == false){
			if(this.adView == null){
				this.adView = new AdView(CBSolutionBoard.this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

				if(adLayout != null){
					adLayout.addView(this.adView);

					// Initiate a generic request to load it with an ad
					this.adView.loadAd(new AdRequest());
				}
			}	
		}
		else{
			adLayout.setVisibility(View.GONE);
		}

		ImageView playerAvatar = (ImageView)CBSolutionBoard.this.findViewById(R.id.playerAvatar);
		ImageView opponentAvatar = (ImageView)CBSolutionBoard.this.findViewById(R.id.opponentAvatar);

		TextView playerName = (TextView)CBSolutionBoard.this.findViewById(R.id.playerName);
		TextView playerPoint = (TextView)findViewById(R.id.playerPoints);

		TextView opponentName = (TextView)findViewById(R.id.opponentName);
		TextView opponentPoint = (TextView)findViewById(R.id.opponentPoints);

		// The signed-in ID stored in preferences decides which side is the player. If it matches
		// the starting user, that user fills the player views; otherwise the two sides are
		// swapped.
		if(currentCouple.startUser.userID.equalsIgnoreCase(sPref.getString("ID", ""))){
			playerAvatar.setImageResource(R.drawable.default_avatar);
			opponentAvatar.setImageResource(R.drawable.default_avatar);

			// Default avatars are set first and are replaced only when an avatarList entry has a
			// URL matching case-insensitively. The whole list is scanned, so the last match wins.
			for(int i=0;i<CodeBustersActivity.avatarList.size();i++){
				CodeBustersActivity.AvatarObject _obj = CodeBustersActivity.avatarList.get(i);

				if(_obj.avatarURL.equalsIgnoreCase(currentCouple.startUser.avatarURL)){
					playerAvatar.setImageBitmap(_obj.avatarBitmap);
				}
				if(_obj.avatarURL.equalsIgnoreCase(currentCouple.opponentUser.avatarURL)){
					opponentAvatar.setImageBitmap(_obj.avatarBitmap);
				}
			}


			playerName.setText(currentCouple.startUser.userName);
			playerPoint.setText(currentCouple.startScore);
			opponentName.setText(currentCouple.opponentUser.userName);
			opponentPoint.setText(currentCouple.opponentScore);
		}
		else{
			playerAvatar.setImageResource(R.drawable.default_avatar);
			opponentAvatar.setImageResource(R.drawable.default_avatar);

			for(int i=0;i<CodeBustersActivity.avatarList.size();i++){
				CodeBustersActivity.AvatarObject _obj = CodeBustersActivity.avatarList.get(i);

				if(_obj.avatarURL.equalsIgnoreCase(currentCouple.startUser.avatarURL)){
					opponentAvatar.setImageBitmap(_obj.avatarBitmap);
				}
				if(_obj.avatarURL.equalsIgnoreCase(currentCouple.opponentUser.avatarURL)){
					playerAvatar.setImageBitmap(_obj.avatarBitmap);
				}
			}

			opponentName.setText(currentCouple.startUser.userName);
			opponentPoint.setText(currentCouple.startScore);
			playerName.setText(currentCouple.opponentUser.userName);
			playerPoint.setText(currentCouple.opponentScore);
		}
	}

	/**
	 * LayoutGameActivity inflates this layout and renders into the surface view id returned below,
	 * so both ids must belong to the same layout.
	 */
	@Override
	protected int getLayoutID() {
		return R.layout.cbsolution;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.xmllayoutexample_rendersurfaceview;
	}

	/**
	 * Runs on the upload thread and blocks there until the SOAP call returns.
	 */
	private void uploadSolution(){
		SOAP upload = new SOAP("uploadSolution");						

		upload.addProperty("gameID", currentCouple.activeGame.gameID);						
		// Digits are joined in slot order. For example, slots holding 2, 1, 4 and 3 send "2143".
		upload.addProperty("solution", ""+checkPin1+checkPin2+checkPin3+checkPin4);

		String result = (String)upload.getResponse();	
		// A null result is treated as no server reply. Any other result is parsed with this
		// activity as the handler, so startElement, endElement and endDocument fire on this
		// thread.
		if(result == null){
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// hide the upload progress before reporting the failure
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}

					AlertDialog.Builder alertDialogBuilder = 
							new AlertDialog.Builder(CBSolutionBoard.this);

					// set title
					alertDialogBuilder.setTitle("Server not responding");

					// set dialog message
					alertDialogBuilder
					.setMessage("Please make sure you're connected to the internet")
					.setCancelable(true)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int id) {							
							// close the dialog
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
		else try {
			Xml.parse(result, this);			
		} catch (SAXException e) {						
			// A parse failure is only printed, so the user sees no alert for a malformed reply.
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the update thread and tests the drop point against each of the four slots. For a
	 * hit, it posts the old sprite's detach and attaches a new sprite of the dropped colour at the
	 * same position. The new sprite grows in from 3x scale and half alpha over 0.3 seconds, and
	 * the colour's digit is recorded.
	 */
	private void checkDropLocation(float pX, float pY, int pinColor){
		for(int i=0;i<4;i++){
			// Stays 0 when this slot is missed or the colour index is outside 1 to 6.
			int pinCheck = 0;
			Sprite currentDrop = dropPin1;
			switch(i){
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

			if(currentDrop.contains(pX, pY)){
				float _x = currentDrop.getX();
				float _y = currentDrop.getY();	
				_toRemove = currentDrop;
				// Maps the palette index to a code digit: yellow 1 gives 2, red 2 gives 1, green 3
				// gives 4, orange 4 gives 5, blue 5 gives 3 and purple 6 gives 6. Changing this
				// table changes the uploaded code.
				switch(pinColor){
				case 1:
					pinCheck = 2;
					// The detach is posted to a later update-thread pass, and it reads _toRemove
					// at that time rather than now.
					runOnUpdateThread(new Runnable(){
						@Override
						public void run() {
							_toRemove.detachSelf();
						}
					});

					currentDrop = new Sprite(_x, _y, this.mDropYellowTexture);
					mScene.attachChild(currentDrop);
					currentDrop.registerEntityModifier( new AlphaModifier(0.3f, 0.5f, 1));
					currentDrop.registerEntityModifier( new ScaleModifier(0.3f, 3f, 1f));
					break;
				case 2:
					runOnUpdateThread(new Runnable(){
						@Override
						public void run() {
							_toRemove.detachSelf();
						}
					});

					currentDrop = new Sprite(_x, _y, this.mDropRedTexture);
					mScene.attachChild(currentDrop);
					pinCheck = 1;
					currentDrop.registerEntityModifier( new AlphaModifier(0.3f, 0.5f, 1));
					currentDrop.registerEntityModifier( new ScaleModifier(0.3f, 3f, 1f));
					break;				
				case 3:
					runOnUpdateThread(new Runnable(){
						@Override
						public void run() {
							_toRemove.detachSelf();
						}
					});

					currentDrop = new Sprite(_x, _y, this.mDropGreenTexture);
					mScene.attachChild(currentDrop);
					pinCheck = 4;
					currentDrop.registerEntityModifier( new AlphaModifier(0.3f, 0.5f, 1));
					currentDrop.registerEntityModifier( new ScaleModifier(0.3f, 3f, 1f));
					break;		
				case 4:
					runOnUpdateThread(new Runnable(){
						@Override
						public void run() {
							_toRemove.detachSelf();
						}
					});

					currentDrop = new Sprite(_x, _y, this.mDropOrangeTexture);
					mScene.attachChild(currentDrop);
					pinCheck = 5;
					currentDrop.registerEntityModifier( new AlphaModifier(0.3f, 0.5f, 1));
					currentDrop.registerEntityModifier( new ScaleModifier(0.3f, 3f, 1f));
					break;	
				case 5:
					runOnUpdateThread(new Runnable(){
						@Override
						public void run() {
							_toRemove.detachSelf();
						}
					});
					currentDrop = new Sprite(_x, _y, this.mDropBlueTexture);
					mScene.attachChild(currentDrop);
					pinCheck = 3;
					currentDrop.registerEntityModifier( new AlphaModifier(0.3f, 0.5f, 1));
					currentDrop.registerEntityModifier( new ScaleModifier(0.3f, 3f, 1f));
					break;									
				case 6:
					runOnUpdateThread(new Runnable(){
						@Override
						public void run() {
							_toRemove.detachSelf();
						}
					});

					currentDrop = new Sprite(_x, _y, this.mDropPurpleTexture);
					mScene.attachChild(currentDrop);	
					pinCheck = 6;
					currentDrop.registerEntityModifier( new AlphaModifier(0.3f, 0.5f, 1));
					currentDrop.registerEntityModifier( new ScaleModifier(0.3f, 3f, 1f));
					break;	
				}		
			}

			// Only a slot that was hit is updated, so a drop outside every slot leaves the code
			// unchanged.
			if(pinCheck > 0){
				switch(i){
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
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// Raw pixel coordinates from the MotionEvent are scaled by the ScreenSize factors into
		// scene units before any hit test.
		float pX = pSceneTouchEvent.getMotionEvent().getX();
		float pY = pSceneTouchEvent.getMotionEvent().getY();

		pX *= ScreenSize.touchMultiplyWidth;
		pY *= ScreenSize.touchMultiplyHeight;

		if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
			prevX = pX;
			prevY = pY;			

			// On touch-down, the first palette pin containing the point becomes the dragged pin,
			// in yellow-to-purple order.
			if(yellowPin.contains(pX, pY)){
				currentPin = yellowPin;				
			}
			else if(redPin.contains(pX, pY)){
				currentPin = redPin;			
			}
			else if(greenPin.contains(pX, pY)){
				currentPin = greenPin;
			}
			else if(orangePin.contains(pX, pY)){
				currentPin = orangePin;				
			}
			else if(bluePin.contains(pX, pY)){
				currentPin = bluePin;				
			}
			else if(purplePin.contains(pX, pY)){
				currentPin = purplePin;				
			}
			else if(checkSprite.contains(pX, pY) && checkPin1 != 0 && checkPin2 != 0 && checkPin3 != 0 && checkPin4 != 0){
				dialog = ProgressDialog.show(this, "Loading", "Uploading your code!", true);

				// The upload runs off the UI thread because the SOAP call blocks, and any
				// exception it throws is only logged.
				new Thread(){
					@Override
					public void run() {
						try{
							uploadSolution();					
						} 
						catch (Exception e) {
							Log.e("tag", "" + e.getMessage());   
						}
						// Also closes the dialog when the reply did not parse or the call threw.
						endDocument();
					}
				}.start();
			}


			// Enlarges and fades the picked pin while it is dragged. ACTION_UP restores scale 1
			// and full alpha.
			if(currentPin != null){
				currentPin.setScale(1.5f);	
				currentPin.setAlpha(0.7f);
			}

		}
		else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE){
			// The offset places the sprite's corner 72 units up and to the left of the finger.
			if(currentPin != null)
				currentPin.setPosition(pX-72, pY-72);

			prevX = pX;
			prevY = pY;			
		}
		else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP){
			// Each branch posts checkDropLocation with that colour's palette index, 1 to 6, and
			// then snaps the pin straight back to its home spot. The drop test uses the saved
			// dropX and dropY, not the pin's position.
			if(currentPin != null){
				dropX = pX;
				dropY = pY;	
				currentPin.setScale(1f);
				currentPin.setAlpha(1f);

				if(currentPin == yellowPin){
					// checkDropLocation swaps target sprites in the scene, so it runs on the
					// engine's update thread.
					runOnUpdateThread(new Runnable(){
						@Override
						public void run() {
							checkDropLocation(dropX, dropY, 1);
						}
					});

					yellowPin.setPosition(8, 125);
				}
				else if(currentPin == redPin){
					runOnUpdateThread(new Runnable(){
						@Override
						public void run() {
							checkDropLocation(dropX, dropY, 2);
						}
					});

					redPin.setPosition(114, 125);
				}
				else if(currentPin == greenPin){
					runOnUpdateThread(new Runnable(){
						@Override
						public void run() {
							checkDropLocation(dropX, dropY, 3);
						}
					});

					greenPin.setPosition(220, 125);
				}
				else if(currentPin == orangePin){
					runOnUpdateThread(new Runnable(){
						@Override
						public void run() {
							checkDropLocation(dropX, dropY, 4);
						}
					});

					orangePin.setPosition(326, 125);
				}
				else if(currentPin == bluePin){
					runOnUpdateThread(new Runnable(){
						@Override
						public void run() {
							checkDropLocation(dropX, dropY, 5);
						}
					});

					bluePin.setPosition(432, 125);
				}
				else if(currentPin == purplePin){
					runOnUpdateThread(new Runnable(){
						@Override
						public void run() {
							checkDropLocation(dropX, dropY, 6);
						}
					});

					purplePin.setPosition(538, 125);
				}

				// Clearing the pin means a later move or release without a new pick does nothing.
				currentPin = null;
			}

		}
		// Consumes every touch event.
		return true;
	}


	/**
	 * Text content is ignored, because the reply is read only from element names and attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void endDocument() {
		// Reached after a response was parsed, and from the upload thread when it ends. The
		// null-result path closes the dialog itself.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {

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
	public void setDocumentLocator(Locator locator) {

	}

	@Override
	public void skippedEntity(String name) throws SAXException {

	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {	
		// The error attribute of an Error element becomes the alert message. It is stored in a
		// field because the alert is built later on the UI thread.
		if (localName.equalsIgnoreCase("Error")) {
			errorString = atts.getValue("error");
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					AlertDialog.Builder alertDialogBuilder = 
							new AlertDialog.Builder(CBSolutionBoard.this);

					// set title
					alertDialogBuilder.setTitle("Error");

					// set dialog message
					alertDialogBuilder
					.setMessage(errorString)
					.setCancelable(true)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int id) {							
							// close the dialog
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
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// A closing Game tag ends this screen. With ads enabled it starts CBAdActivity on top of
		// this one; otherwise it finishes the activity.
		if (localName.equalsIgnoreCase("Game")) {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					SharedPreferences sPref = getSharedPreferences("CodeBusters", MODE_PRIVATE);
					
					if(sPref.getBoolean("remove_ads", false) == false){
						Intent i = new Intent(CBSolutionBoard.this , CBAdActivity.class);
						startActivity(i);
					}
					else{
						finish();
					}
				}
			});
		}
	}	

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {

	}
}
