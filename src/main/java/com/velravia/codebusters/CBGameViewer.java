/*
 * Shows one game of a code-guessing board game read-only: the secret four-digit solution as
 * coloured pins on a bar, and every guess made so far as a row of pins with black/white scoring
 * pins on a wall the user drags up and down. The AndEngine callbacks run in order: onLoadEngine
 * sets the camera, onLoadResources packs the textures, and onLoadScene builds the wall, the bar
 * and the solution pins from the static solution. onLoadComplete then starts a thread that fetches
 * the guesses over SOAP and parses the reply with Xml.parse, with this activity as the SAX
 * handler. startElement turns each Guess element into a scored CBGameRow on the wall, and each
 * Error element into a dialog. onStart fills the header with both players' names, avatars and
 * scores and adds an ad banner unless ads were removed; the static gameID, solution and
 * currentCouple must be set before the activity starts.
 */
package com.velravia.codebusters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.MotionEvent;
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
 * Acts as its own touch listener for dragging the wall and as its own SAX ContentHandler, so the
 * parse callbacks below run on whichever thread calls Xml.parse, here the thread started in
 * onLoadComplete.
 */
public class CBGameViewer extends LayoutGameActivity implements Scene.IOnSceneTouchListener, ContentHandler {

    /**
     * Camera width in scene units; the drop-pin x positions and the screen-fit factor in
     * onLoadScene are worked out against it.
     */
    private static final int CAMERA_WIDTH = 640;
    private static final int CAMERA_HEIGHT = 960;
    /**
     * Camera height used while adsShown is true, 100 units shorter than CAMERA_HEIGHT; every y
     * used in that mode (bar, drop pins, scroll bound) is 100 smaller than in the other mode.
     */
    private static final int CAMERA_ADS_HEIGHT = 860;
    /**
     * Copied from the Error element so the dialog runnable, which runs later on the UI thread, can
     * still read it after startElement has returned.
     */
    private String errorString;
    /**
     * Picks between the two layouts: camera height, the wall's starting y, the y of the bar and
     * drop pins, and the lower scroll bound in onSceneTouchEvent all depend on it.
     */
    private boolean adsShown;

    /**
     * Static inputs set from outside before launch: gameID is sent to the server, solution is read
     * one character at a time at indexes 0 to 3 so it needs at least four characters, and
     * currentCouple fills the header in onStart.
     */
    public static String gameID;
    public static String solution;
    public static CodeBustersActivity.Couple currentCouple;

    /**
     * Set at the end of onLoadScene to the scene that the engine shows.
     */
    private Scene mScene;

    // ===========================================================
    // Fields
    // ===========================================================

    private BitmapTextureAtlas mPinTextureAtlas, mBarAtlas;
    private Camera mCamera;
    private TextureRegion mYellowPinTextureRegion, mRedPinTextureRegion, mGreenPinTextureRegion, mOrangePinTextureRegion, mBluePinTextureRegion, mPurplePinTextureRegion, mCheckTextureRegion, mRowsTexture, mBarTextureRegion;
    private TextureRegion mYellowActiveTexture, mRedActiveTexture, mGreenActiveTexture, mOrangeActiveTexture, mBlueActiveTexture, mPurpleActiveTexture;
    private TextureRegion mResultBlackTexture, mResultWhiteTexture;
    private BitmapTextureAtlas mDropPinTextureAtlas;
    private TextureRegion mDropYellowTexture, mDropRedTexture, mDropGreenTexture, mDropOrangeTexture, mDropBlueTexture, mDropPurpleTexture;

    /**
     * pinWall is the parent of every guess row, and its y position is always offsetY, so moving it
     * scrolls all rows together.
     */
    private Sprite yellowPin, redPin, greenPin, orangePin, bluePin, purplePin, bgSprite, checkSprite, barSprite, currentPin, pinWall;
    private Sprite dropPin1, dropPin2, dropPin3, dropPin4;
    /**
     * Scene coordinates used for the pin drop positions.
     */
    private float dropX, dropY;
    /**
     * Created in onLoadComplete before the loader thread starts; its size after each add decides
     * the y of the new row.
     */
    private ArrayList<CBGameRow> rowList;
    /**
     * Progress dialog that endDocument dismisses on the UI thread and then sets to null, so a
     * later endDocument does nothing.
     */
    private ProgressDialog dialog;
    
    private AdView adView;

    /**
     * Reset to false in onLoadScene; while it is true, onSceneTouchEvent ignores drags but still
     * consumes the touch.
     */
    private boolean finishOverlayShown;

    /**
     * The camera and the RatioResolutionPolicy get the same size, so the engine keeps a 640:860 or
     * 640:960 aspect ratio on every screen and fits it in, leaving borders where the screen's
     * shape differs.
     */
    @Override
    public Engine onLoadEngine() {

        // Set before the branch below reads it, so the layout follows this value and not any
        // earlier state.
        adsShown = true;


        if(adsShown)
        {
            this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_ADS_HEIGHT);
            final EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_ADS_HEIGHT), this.mCamera); 
            engineOptions.setNeedsMusic(true);
            engineOptions.setNeedsSound(true);
            return new Engine(engineOptions);
            
        }
        else {
            this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
            final EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), this.mCamera); 
            engineOptions.setNeedsMusic(true);
            engineOptions.setNeedsSound(true);
            return new Engine(engineOptions);
        }
    }

    /**
     * Places each image at a fixed offset in one of three atlases: the wall at 0,0, the pins in
     * cells 96 apart starting at x 641, the active pins 75 apart on y 1201, and the drop pins 90
     * apart. Each image must fit its cell and the atlas bounds, or the regions would overlap.
     */
    @Override
    public void onLoadResources()
    {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        this.mPinTextureAtlas = new BitmapTextureAtlas(1024, 2048, TextureOptions.BILINEAR);         //conainer for all the pin textures
        this.mYellowPinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "yellow.png",641,0);
        this.mRedPinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "red.png",737,0);
        this.mGreenPinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "green.png",833,0);
        this.mOrangePinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "orange.png", 641,96);
        this.mBluePinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "blue.png", 737,96);
        this.mPurplePinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "purple.png", 833,96);
        this.mCheckTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "check_btn.png", 641,192);
        this.mRowsTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "pin_wall.png",0,0);
        this.mYellowActiveTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "yellow_active.png",0,1201);
        this.mRedActiveTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "red_active.png",75,1201);
        this.mGreenActiveTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "green_active.png",150,1201);
        this.mOrangeActiveTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "orange_active.png",225,1201);
        this.mBlueActiveTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "blue_active.png",300,1201);
        this.mPurpleActiveTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "purple_active.png",375,1201);
        this.mResultBlackTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "result_black_pin.png",450,1201);
        this.mResultWhiteTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mPinTextureAtlas, this, "result_white_pin.png",500,1201);
        
        // Separate 512 by 256 atlas for the large solution pins; five sit on the first row and
        // purple starts a second row at y 90.
        this.mDropPinTextureAtlas = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR);
        this.mDropYellowTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "yellow_pin.png",0,0);
        this.mDropRedTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "red_pin.png",90,0);
        this.mDropGreenTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "green_pin.png",180,0);
        this.mDropOrangeTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "orange_pin.png",270,0);
        this.mDropBlueTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "blue_pin.png",360,0);
        this.mDropPurpleTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDropPinTextureAtlas, this, "purple_pin.png",0,90);
        
        this.mBarAtlas = new BitmapTextureAtlas(1024, 128, TextureOptions.BILINEAR); 
        this.mBarTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBarAtlas, this, "pin_move.png",0,0);
        // All three atlases are handed to the texture manager in one call, after every region has
        // been placed in them.
        this.mEngine.getTextureManager().loadTextures(this.mPinTextureAtlas,this.mBarAtlas,this.mDropPinTextureAtlas);
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
    }

    /**
     * Needs the regions from onLoadResources and the static solution; it also sets offsetY, which
     * onSceneTouchEvent then changes.
     */
    @Override
    public Scene onLoadScene()
    {
        // Registered on the engine, so frame rates are logged for as long as the engine runs.
        this.mEngine.registerUpdateHandler(new FPSLogger());					//logs the fps
        finishOverlayShown = false;

        final Scene scene = new Scene();

        scene.setBackground(new ColorBackground(1, 1, 1, 1));	//if background image fails to load, color of the background will be seen. this is to make sure
        scene.setOnSceneTouchListener(this);

        if(adsShown)
        {
            // The wall starts at the lower scroll bound, -450, so the part near the bar shows
            // first. The bar sits at y 740 and the solution pins at 750, just inside the 860-unit
            // camera.
            offsetY = -450;
            pinWall = new Sprite(0, offsetY, mRowsTexture);
            scene.attachChild(pinWall);
            barSprite = new Sprite(0, 740, mBarTextureRegion);
            scene.attachChild(barSprite);

            // Maps each of the first four solution digits to a drop-pin colour: 1 red, 2 yellow, 3
            // blue, 4 green, 5 orange, 6 purple. Any other character keeps the blue default. For
            // example, "1526" gives red, orange, yellow, purple.
            for(int i = 0; i < 4; i++)
            {
                TextureRegion textureReg = mDropBlueTexture;
                String solNumber = solution.substring(i, i+1);

                if(solNumber.equalsIgnoreCase("1"))
                    textureReg = mDropRedTexture;
                else if(solNumber.equalsIgnoreCase("2"))
                    textureReg = mDropYellowTexture;
                else if(solNumber.equalsIgnoreCase("3"))
                    textureReg = mDropBlueTexture;
                else if(solNumber.equalsIgnoreCase("4"))
                    textureReg = mDropGreenTexture;
                else if(solNumber.equalsIgnoreCase("5"))
                    textureReg = mDropOrangeTexture;
                else if(solNumber.equalsIgnoreCase("6"))
                    textureReg = mDropPurpleTexture;

                // Puts pin i at x 64, 182, 298 or 414, steps of 118, 116 and 116, so the four pins
                // line up across the bar.
                switch(i)
                {
                case 0:
                    dropPin1 = new Sprite(64, 750, textureReg);
                    break;
                case 1:
                    dropPin2 = new Sprite(182, 750, textureReg);
                    break;
                case 2:
                    dropPin3 = new Sprite(298, 750, textureReg);
                    break;
                case 3:
                    dropPin4 = new Sprite(414, 750, textureReg);
                    break;
                }
            }
        }
        else
        {
            // Same layout for the 960-unit camera: the wall bound, the bar and the pins are all
            // 100 units lower than in the branch above.
            offsetY = -350;
            pinWall = new Sprite(0, offsetY, mRowsTexture);
            scene.attachChild(pinWall);
            barSprite = new Sprite(0, 840, mBarTextureRegion);
            scene.attachChild(barSprite);

            for(int i = 0; i < 4; i++)
            {
                TextureRegion textureReg = mDropBlueTexture;
                String solNumber = solution.substring(i, i+1);

                if(solNumber.equalsIgnoreCase("1"))
                    textureReg = mDropRedTexture;
                else if(solNumber.equalsIgnoreCase("2"))
                    textureReg = mDropYellowTexture;
                else if(solNumber.equalsIgnoreCase("3"))
                    textureReg = mDropBlueTexture;
                else if(solNumber.equalsIgnoreCase("4"))
                    textureReg = mDropGreenTexture;
                else if(solNumber.equalsIgnoreCase("5"))
                    textureReg = mDropOrangeTexture;
                else if(solNumber.equalsIgnoreCase("6"))
                    textureReg = mDropPurpleTexture;

                switch(i)
                {
                case 0:
                    dropPin1 = new Sprite(64, 850, textureReg);
                    break;
                case 1:
                    dropPin2 = new Sprite(182, 850, textureReg);
                    break;
                case 2:
                    dropPin3 = new Sprite(298, 850, textureReg);
                    break;
                case 3:
                    dropPin4 = new Sprite(414, 850, textureReg);
                    break;
                }
            }
        }
        
        // Attached after the wall and the bar, so the engine draws the solution pins on top of
        // them.
        scene.attachChild(dropPin1);
        scene.attachChild(dropPin2);
        scene.attachChild(dropPin3);
        scene.attachChild(dropPin4);
        
        // Divides each camera dimension by the screen's pixel size and keeps the larger ratio, so
        // the 640x960 area fits on screen. For example, a 480x800 screen gives 1.333 and 1.2,
        // keeps 1.333, and passes 480 by 720.
        Display display = getWindowManager().getDefaultDisplay();
        float widthScreen = display.getWidth();
        float heightScreen = display.getHeight();

        float multiFactorWidth = CAMERA_WIDTH / widthScreen;                  
        float multiFactorHeight = CAMERA_HEIGHT / heightScreen;
        float maxFactor = multiFactorWidth;

        if (multiFactorWidth < multiFactorHeight) {
            maxFactor = multiFactorHeight;
        }

        ScreenSize.setScreen((int)(CAMERA_WIDTH/maxFactor), (int)(CAMERA_HEIGHT/maxFactor));

        mScene = scene;
        return scene;
    }
    
    /**
     * Makes a blocking SOAP call, so it runs on the thread from onLoadComplete. Any UI work from
     * here is posted to the UI thread.
     */
    private void getGuesses()
    {
        SOAP soapObject = new SOAP("getGuesses");
        
        soapObject.addProperty("gameID", gameID);
        
        String response = (String)soapObject.getResponse();
        
        // A null response is treated as no connection; no rows are built and the user gets a
        // dismissable alert.
        if(response == null)
        {
            this.runOnUiThread(new Runnable() {              
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBGameViewer.this);                    
                    alertDialogBuilder.setTitle("Server not responding");
                    alertDialogBuilder
                        .setMessage("Please make sure you're connected to the internet")
                        .setCancelable(true)
                        .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
              });
        }
        else
        {
            try {
                // Parsing is synchronous, so every startElement and loadGuess call, and then
                // endDocument, runs on this loader thread before parse returns. A SAXException is
                // only printed, and rows added before it stay.
                Xml.parse(response, this);
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * rowList must exist before the thread starts, because loadGuess adds to it from that thread.
     * Any exception from the fetch or the parse is logged and ends the thread without a message to
     * the user.
     */
    @Override
    public void onLoadComplete()
    {
        rowList = new ArrayList<CBGameRow>();

        new Thread() {
            public void run() {
                try {
                    getGuesses();
                } catch (Exception e) {
                    Log.e("tag", "" + e.getMessage());
                }
            }
        }.start();
    }
    
    /**
     * Fills the XML layout around the render surface; the views looked up here must exist in the
     * layout returned by getLayoutID.
     */
    public void onStart()
    {
        super.onStart();
        
        LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);
        SharedPreferences pref = this.getSharedPreferences("CodeBusters", Activity.MODE_PRIVATE);

        // The banner is shown unless the "remove_ads" preference is true; in that case the whole
        // ad container is hidden instead.
        if(pref.getBoolean("remove_ads", false) == false)
        {
            // adView is created only once, so when onStart runs again after a restart, no second
            // banner is added.
            if(adView == null)
            {

                // Create the adView
                adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

                // Add the adView to it                      
                if(layout != null)
                {
                    layout.addView(adView);
                    // Initiate a generic request to load it with an ad                      
                    adView.loadAd(new AdRequest());
                }
            }
        }
        else
        {
            layout.setVisibility(View.GONE);
        }
        
        ImageView playerAvatar = (ImageView)findViewById(R.id.playerAvatar);
        ImageView opponentAvatar= (ImageView)findViewById(R.id.opponentAvatar);
        TextView playerName= (TextView)findViewById(R.id.playerName);
        TextView playerPoints= (TextView)findViewById(R.id.playerPoints);
        TextView opponentName= (TextView)findViewById(R.id.opponentName);
        TextView opponentPoints= (TextView)findViewById(R.id.opponentPoints);
        
        // Compares the starting user's ID with the stored "ID" to find which side the local user
        // is on. On a match the starting user fills the player slots. Otherwise the sides are
        // swapped, so the opponent user fills the player slots.
        if(currentCouple.startUser.userID.equalsIgnoreCase(pref.getString("ID", "")))
        {
            // The default avatar is set first so that a user whose URL matches no cached entry
            // keeps it.
            playerAvatar.setImageResource(R.drawable.default_avatar);
            opponentAvatar.setImageResource(R.drawable.default_avatar);
            
            // Each cached avatar is checked against both users' URLs. If several entries match,
            // the last match wins.
            for(int i = 0; i < CodeBustersActivity.avatarList.size(); i++)
            {
                CodeBustersActivity.AvatarObject obj = CodeBustersActivity.avatarList.get(i);
                
                if(obj.avatarURL.equalsIgnoreCase(currentCouple.startUser.avatarURL))
                    playerAvatar.setImageBitmap(obj.avatarBitmap);
                
                if(obj.avatarURL.equalsIgnoreCase(currentCouple.opponentUser.avatarURL))
                    opponentAvatar.setImageBitmap(obj.avatarBitmap);
            }
            
            playerName.setText(currentCouple.startUser.userName);
            playerPoints.setText(currentCouple.startScore);
            opponentName.setText(currentCouple.opponentUser.userName);
            opponentPoints.setText(currentCouple.opponentScore);
        }
        else
        {
            // Mirror of the branch above: the starting user's data goes to the opponent views.
            playerAvatar.setImageResource(R.drawable.default_avatar);
            opponentAvatar.setImageResource(R.drawable.default_avatar);
            
            for(int i = 0; i < CodeBustersActivity.avatarList.size(); i++)
            {
                CodeBustersActivity.AvatarObject obj = CodeBustersActivity.avatarList.get(i);
                
                if(obj.avatarURL.equalsIgnoreCase(currentCouple.startUser.avatarURL))
                    opponentAvatar.setImageBitmap(obj.avatarBitmap);
                
                if(obj.avatarURL.equalsIgnoreCase(currentCouple.opponentUser.avatarURL))
                    playerAvatar.setImageBitmap(obj.avatarBitmap);
            }
            
            opponentName.setText(currentCouple.startUser.userName);
            opponentPoints.setText(currentCouple.startScore);
            playerName.setText(currentCouple.opponentUser.userName);
            playerPoints.setText(currentCouple.opponentScore);
        }
    }

    /**
     * LayoutGameActivity inflates this layout and finds the render surface in it by the ID from
     * getRenderSurfaceViewID.
     */
    @Override
    protected int getLayoutID()
    {
        return R.layout.cbgameboard;
    }

    @Override
    protected int getRenderSurfaceViewID()
    {
        return R.id.xmllayoutexample_rendersurfaceview;
    }

    /**
     * prevX and prevY hold the last touch point in scaled coordinates; offsetY is the wall's
     * current y and is shared with onLoadScene.
     */
    private float prevX, prevY, offsetY;

    /**
     * Always returns true, so the scene consumes every touch, even while the finish overlay blocks
     * drags.
     */
    @Override
    public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent touchEvent) {

        if(finishOverlayShown == false)
        {
            float x = touchEvent.getMotionEvent().getX();
            float y = touchEvent.getMotionEvent().getY();

            // Raw touch pixels are scaled by ScreenSize's multipliers so that the drag distance
            // matches the scene's units.
            x *= ScreenSize.touchMultiplyWidth;
            y *= ScreenSize.touchMultiplyHeight;

            // A press only records the start point; movement is measured from it on the next
            // ACTION_MOVE.
            if(touchEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
                prevX = x;
                prevY = y;
            }
            else if(touchEvent.getAction() == MotionEvent.ACTION_MOVE)
            {
                // drag scrolls the pin wall vertically within its bounds
                offsetY += (y - prevY);

                // Keeps the wall between -450 and 0 with ads, or between -350 and 0 without. For
                // example, offsetY -450 with prevY 300 and y 340 moves to -410, while a drag that
                // would pass 0 stops at 0.
                if(adsShown)
                {
                    if(offsetY < -450)
                        offsetY = -450;
                    else if(offsetY > 0)
                        offsetY = 0;
                }
                else
                {
                    if(offsetY < -350)
                        offsetY = -350;
                    else if(offsetY > 0)
                        offsetY = 0;
                }


                pinWall.setPosition(0, offsetY);
                // The point is stored after every move, so each move adds only the change since
                // the last event rather than since the press.
                prevX = x;
                prevY = y;
            }
        }


        return true;
    }

    /**
     * Scores one guess string against the solution and adds a CBGameRow for it. Guess and solution
     * are read at the same indexes, so the guess must be no longer than the solution, and only the
     * first four characters get pin slots.
     */
    private void loadGuess(String guess)
    {
        if(guess != null)
        {
            final CBGameRow row = new CBGameRow();

            int wrongPos = 0;
            int correctPos = 0;
            // One flag per solution position, set when that position has been used for a white
            // pin, so a single solution digit is never counted twice.
            boolean checked1 = false, checked2 = false, checked3 = false, checked4 = false;

            // A guess character matching the solution at its own position is black. Otherwise the
            // inner loop claims the first unclaimed solution position holding the same digit that
            // is not itself an exact match, and counts it white. Example: solution "1212" and
            // guess "2111" give 1 black and 2 white.
            for(int i = 0; i < guess.length(); i++)
            {
                Sprite sprite = null;
                String guessChar = guess.substring(i, i+1);

                boolean exact = guessChar.equalsIgnoreCase(solution.substring(i, i+1));
                if(exact)		//guess and solution are the same - black pin
                    correctPos++;

                for(int a = 0; !exact && a < guess.length(); a++)
                {
                    String correctChar = solution.substring(a, a+1);  	//loop each character in the solution

                    if(guessChar.equalsIgnoreCase(correctChar))		//check whether loop character matches with guess character
                    {
                        // For example, with solution "1123" and guess "1211": the first 1 is
                        // black, the 2 claims position 2, and the third character skips position 0
                        // (an exact match) and claims position 1. The last 1 finds both 1s used,
                        // so the result is 1 black and 2 white.
                        boolean checked = false;


                        switch(a){
                        case 0:	 checked = checked1; break;
                        case 1:	 checked = checked2; break;
                        case 2:	 checked = checked3; break;
                        case 3:	 checked = checked4; break;}

                        // An exact match at position a is left to its own black pin, so it is
                        // never claimed here.
                        if(checked == false && guess.substring(a, a+1).equalsIgnoreCase(correctChar) == false)
                        {
                            wrongPos++;		//guess matches in character but not in position in the solution - white pin

                            switch(a){			//depending on which position matches, mark that solution position as claimed
                            case 0:	checked1 = true; break;
                            case 1:	checked2 = true; break;
                            case 2:	checked3 = true; break;
                            case 3:	checked4 = true; break;
                            }

                            break;
                        }
                    }   
                }

                // Uses the same digit-to-colour mapping as the solution pins. Any other character
                // leaves the sprite null, and that null goes into the row's slot.
                if(guessChar.equalsIgnoreCase("1"))    //display relevant pin in each position of the guess (if 1 red pin if 2 yellow pin etc)
                    sprite = new Sprite(0, 0, this.mRedActiveTexture);
                else if(guessChar.equalsIgnoreCase("2"))
                    sprite = new Sprite(0, 0, this.mYellowActiveTexture);
                else if(guessChar.equalsIgnoreCase("3"))
                    sprite = new Sprite(0, 0, this.mBlueActiveTexture);
                else if(guessChar.equalsIgnoreCase("4"))
                    sprite = new Sprite(0, 0, this.mGreenActiveTexture);
                else if(guessChar.equalsIgnoreCase("5"))
                    sprite = new Sprite(0, 0, this.mOrangeActiveTexture);
                else if(guessChar.equalsIgnoreCase("6"))
                    sprite = new Sprite(0, 0, this.mPurpleActiveTexture);


                switch(i)
                {
                case 0:   row.pin1 = sprite;  break;
                case 1:   row.pin2 = sprite;  break;
                case 2:   row.pin3 = sprite;  break;
                case 3:   row.pin4 = sprite;  break;
                }

            }

            // One counter runs through both loops, so black pins fill the first slots and white
            // pins follow. For example, 1 black and 2 white fill solution1 with black, solution2
            // and solution3 with white, and leave solution4 unset.
            int count = 0;

            for(int b = 0; b < correctPos; b++)   	//display black pins
            {
                Sprite resultPin = new Sprite(0, 0, this.mResultBlackTexture);
                switch(count)
                {
                case 0:	  row.solution1 = resultPin;											      break;
                case 1:	  row.solution2 = resultPin;										      	  break;
                case 2:   row.solution3 = resultPin;										      break;
                case 3:   row.solution4 = resultPin;                                                  break;
                }
                count++;	
            }

            for(int b = 0; b < wrongPos; b++)			//display white pins
            {
                Sprite resultPin = new Sprite(0, 0, this.mResultWhiteTexture);
                switch(count)
                {
                case 0:   row.solution1 = resultPin;                                                  break;
                case 1:   row.solution2 = resultPin;                                                  break;
                case 2:   row.solution3 = resultPin;                                                  break;
                case 3:   row.solution4 = resultPin;                                                  break;
                }
                count++;
            }

            rowList.add(row);
            // The size after the add is 1 for the first row, so it gets y 1120, and each later row
            // sits 80 units higher: the fifth row is at 800.
            row.positionPins(1200 - (rowList.size()*80));
            // Rows hang off pinWall rather than the scene, so they scroll with the wall when it is
            // dragged. This runs on the loader thread, so the row joins the scene on the update
            // thread, where the engine walks it.
            runOnUpdateThread(new Runnable() {
                public void run() {
                    row.attachToScene(pinWall);
                }
            });
        }
    }
    
    /**
     * No-op: a guess or an error is handled as soon as its start tag's attributes are read.
     */
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        
    }
    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
    }
    /**
     * Runs after the last element, so any progress dialog is dismissed only after every row's
     * attach task has been queued.
     */
    @Override
    public void endDocument() throws SAXException {
        this.runOnUiThread(new Runnable() {              
            public void run() {
                if(dialog != null)
                {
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
    /**
     * Element names are matched without regard to case; elements other than Guess and Error are
     * ignored.
     */
    @Override
    public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
        if(localName.equalsIgnoreCase("Guess"))
        {
            loadGuess(atts.getValue("guess"));
        }
        else if(localName.equalsIgnoreCase("Error"))
        {
            // The runnable reads the field when it runs, not when it is posted, so it shows
            // whatever value the field holds at that time.
            errorString = atts.getValue("error");
            
            this.runOnUiThread(new Runnable() {              
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CBGameViewer.this);                    
                    alertDialogBuilder.setTitle("Error");
                    alertDialogBuilder
                        .setMessage(errorString)
                        .setCancelable(true)
                        .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
              });
        }
    }
    @Override
    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {
        
    }
}
