/*
 * Bridges an Android GLSurfaceView to a native game engine that is reached only through the static
 * native methods at the end of the class. The first onSurfaceChanged creates the music handler,
 * pushes the screen setup, textures, fonts, sounds and level data into native memory, then starts
 * in-app billing. Each onDrawFrame runs the native process and draw steps, takes one code from the
 * native callback queue, turns it into a music action or a purchase launch, then advances the
 * music. Touches are scaled into the engine's virtual coordinates before they are forwarded.
 * Billing runs as a chain of listeners (setup, price query, owned-items query, purchase handling),
 * coordinated by two flags. onDestroy stops billing before it frees native memory.
 */
package com.dralaria.android.bombhead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.dralaria.android.bombhead.util.IabHelper;
import com.dralaria.android.bombhead.util.IabResult;
import com.dralaria.android.bombhead.util.Inventory;
import com.dralaria.android.bombhead.util.Purchase;
import com.dralaria.android.bombhead.util.SkuDetails;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView calls the three Renderer methods on its own render thread, so the native process,
 * draw and queue calls here all run on that thread. The other methods are called from outside this
 * class, and the billing listeners run wherever IabHelper delivers them.
 */
class GLRenderer implements GLSurfaceView.Renderer
{
    /**
     * Codes returned by AppAndroidCallBackQueueGet. -1 means the queue is empty, and the two
     * keyboard codes are accepted but do nothing in onDrawFrame.
     */
    private static final int APP_CALL_BACK_QUEUE_NO_ITEMS = -1;
	private static final int APP_CALL_BACK_QUEUE_KEYBOARD_ENABLE = 1;
	private static final int APP_CALL_BACK_QUEUE_KEYBOARD_DISABLE = 2;

    /**
     * Screen class passed to AppAndroidAlloc. initApp picks it from the configuration's size
     * bucket, and DEVICE_TYPE_SMALL also selects the 640-unit virtual height in place of 1152.
     */
    private static final int DEVICE_TYPE_SMALL = 0;
    private static final int DEVICE_TYPE_MEDIUM = 1;
    private static final int DEVICE_TYPE_LARGE = 2;
    /**
     * initApp passes these fixed values to AppAndroidAlloc whatever the device is.
     */
    private static final int DEVICE_DENSITY_HIGH = 2;
    private static final int DEVICE_SPEED_FAST = 2;

    /**
     * Slots in the native texture atlas table, filled in this order by initApp.
     */
    private static final int TEXTURE_ATLAS_MENU = 0;
    private static final int TEXTURE_ATLAS_GAME = 1;
    private static final int TEXTURE_ATLAS_INTRO = 2;

    /**
     * Music requests from the native queue. Each START plays one raw track, each STOP cuts the
     * current track at once, and GAME_FADE stops it with a slow fade.
     */
    private static final int APP_CALL_BACK_QUEUE_MUSIC_FRONT_SCREEN_START = 3;
    private static final int APP_CALL_BACK_QUEUE_MUSIC_FRONT_SCREEN_STOP = 4;
    private static final int APP_CALL_BACK_QUEUE_MUSIC_ROOM_SELECT_START = 5;
    private static final int APP_CALL_BACK_QUEUE_MUSIC_ROOM_SELECT_STOP = 6;
    private static final int APP_CALL_BACK_QUEUE_MUSIC_GAME_START = 7;
    private static final int APP_CALL_BACK_QUEUE_MUSIC_GAME_STOP = 8;
    private static final int APP_CALL_BACK_QUEUE_MUSIC_GAME_FADE = 9;
    private static final int APP_CALL_BACK_QUEUE_MUSIC_LEVEL_COMPLETE_START = 10;
    private static final int APP_CALL_BACK_QUEUE_MUSIC_LEVEL_COMPLETE_STOP = 11;

    /**
     * Purchase requests from the native queue. IAP_BUY is followed by a payload read to pick the
     * SKU, and IAP_RESTORE is only logged.
     */
    private static final int APP_CALL_BACK_QUEUE_IAP_BUY = 12;
    private static final int APP_CALL_BACK_QUEUE_IAP_RESTORE = 13;

    /**
     * Slot ids in the native sound atlas. Together with the block declared further down they cover
     * 0 to 90, and initApp loads one raw resource into each slot.
     */
    private static final int SND_DOOR_OPEN_01 = 0;
    private static final int SND_DOOR_CLOSE_01 = 1;

    private static final int SND_BONG = 13;
    private static final int SND_REJECTED = 14;
    private static final int SND_COLLECT = 15;
    private static final int SND_TELEPORT = 16;
    private static final int SND_WEAPON_SINGLE = 17;
    private static final int SND_WEAPON_MULTIPLE = 18;
    private static final int SND_WEAPON_START = 19;
    private static final int SND_WEAPON_STOP = 20;
    private static final int SND_EXPLOSION_1 = 21;
    private static final int SND_EXPLOSION_2 = 22;
    private static final int SND_EXPLOSION_3 = 23;
    private static final int SND_EXPLOSION_4 = 24;
    private static final int SND_RAIN = 25;
    private static final int SND_THUNDER_1 = 26;
    private static final int SND_THUNDER_2 = 27;
    private static final int SND_VAN_PASSING = 28;
    private static final int SND_POLICE1 = 29;
    private static final int SND_POLICE2 = 30;
    private static final int SND_ENGINE1 = 31;
    private static final int SND_BOMB_DROP = 32;
    private static final int SND_VAN_STOP = 33;
    private static final int SND_VAN_ENGINE_LOOP = 34;
    private static final int SND_VAN_ENGINE_INTERIOR = 35;
    private static final int SND_VAN_ENGINE_QUIET = 36;
    private static final int SND_VAN_DRIVE_OFF = 37;
    private static final int SND_VAN_DOOR_OPENING = 38;
    private static final int SND_BUTTON_PRESS = 39;
    private static final int SND_ROBOT_POWER_ON_BEEP = 40;
    private static final int SND_POWER_DOWN = 41;
    private static final int SND_ELECTRIC_ARCING = 42;
    private static final int SND_DRIPPING = 43;
    private static final int SND_ACID_FIZZ = 44;
    private static final int SND_LASER_HIT = 45;
    private static final int SND_WALKER_FOOTSTEP = 46;
    private static final int SND_SPLITTER_BOT = 47;
    private static final int SND_HEALTH_PARTIAL = 48;
    private static final int SND_HEALTH_FULL = 49;
    private static final int SND_SHOCKWAVE = 50;
    private static final int SND_SHIELD_UP = 51;
    private static final int SND_SHIELD_DOWN = 52;
    private static final int SND_SHIELD_IMPACT = 53;
    private static final int SND_COUNTDOWN_BEEP = 54;
    private static final int SND_COUNTDOWN_BEEP_HIGH = 55;
    private static final int SND_SWARM_BOT_EMITTER = 56;
    private static final int SND_HEAD_EXPLODE_SCREAM = 57;
    private static final int SND_BOMB_DEFUSE = 58;
    private static final int SND_BOMB_DEFUSED = 59;
    private static final int SND_TIME_ADD_TICK = 60;
    private static final int SND_TIME_ADD_COMPLETE = 61;
    private static final int SND_END_OF_LEVEL = 62;
    private static final int SND_BUTTON_BEEP = 63;
    private static final int SND_BABY = 64;
    private static final int SND_CURSOR = 65;
    private static final int SND_GAME_PLAY = 66;
    private static final int SND_ROBOT_ARM_1 = 67;
    private static final int SND_ROBOT_ARM_2 = 68;
    private static final int SND_ELECTRIC_ARC_SHORT_1 = 69;
    private static final int SND_ELECTRIC_ARC_SHORT_2 = 70;
    private static final int SND_ELECTRIC_ARC_SHORT_3 = 71;
    private static final int SND_ROBOT_GROAN = 72;
    private static final int SND_HEAD_REMOVE = 73;
    private static final int SND_HEAD_REPLACE = 74;
    private static final int SND_ELECTRIC_ARC_2_SECS = 75;
    private static final int SND_REJECTED_QUIET = 76;
    private static final int SND_FACTORY_DOOR_SHORT = 77;
    private static final int SND_ELEVATOR_START = 78;
    private static final int SND_ELEVATOR_STOP = 79;
    private static final int SND_TIRE_SCREECH_1 = 80;
    private static final int SND_TIRE_SCREECH_2 = 81;
    private static final int SND_TIRE_SCREECH_3 = 82;


    private static final int SND_LASER_ON = 83;
    private static final int SND_LASER_OFF = 84;
    private static final int SND_TRIP_HAMMER = 85;
    private static final int SND_BUTTON_CLICK = 86;
    private static final int SND_UNLOCK = 87;
    private static final int SND_SPIN_BOT = 88;

    private static final int SND_LAUGH_LOUD = 89;
    private static final int SND_HELICOPTER = 90;

    /**
     * These ids fill the gap between SND_DOOR_CLOSE_01 (1) and SND_BONG (13), so declaration order
     * does not follow numeric order.
     */
    private static final int SND_FACTORY_DOOR_OPEN = 2;
    private static final int SND_ROBOT_HOLDER_EXTEND = 3;
    private static final int SND_METAL_CLANK = 4;
    private static final int SND_GROWL = 5;
    private static final int SND_LAUGH_1 = 6;
    private static final int SND_LAUGH_2 = 7;
    private static final int SND_LAUGH_3 = 8;
    private static final int SND_LAUGH_4 = 9;
    private static final int SND_EXIT_DOOR_OPEN = 10;
    private static final int SND_EXIT_DOOR_CLOSE = 11;
    private static final int SND_SECRET = 12;

    /**
     * Payload value that onDrawFrame maps to APP_IAP_SKU_UPGRADE. Any other payload leaves the
     * product id empty, and no purchase is launched.
     */
    private static final int APP_IAP_PAYLOAD_UPGRADE = 1;

    /**
     * States sent to AppAndroidIAPsetState. iapStop sends NOT_INITIALISED, and the price listener
     * sends INITIALISED once prices have been pushed.
     */
    private static final int IAP_STATE_NOT_INITIALISED = 0;
    private static final int IAP_STATE_INITIALISED = 2;

    /**
     * The one SKU this class handles. It is registered by iapLoadProduct, used to launch the
     * purchase flow, and matched in iapHandlePurchase to unlock the upgrade.
     */
    private static final String APP_IAP_SKU_UPGRADE = "bomb_head_upgrade";

    /**
     * Set from native code in the constructor. It gates DebugLog and the helper's debug logging.
     */
    private Boolean mDebugEnabled = false;

    /**
     * Used both as a Context for resources and as an Activity for the purchase flow and
     * runOnUiThread.
     */
    private Context mContext;
    /**
     * Created on the first iapStart. It is set back to null when setup fails or iapStop disposes
     * it, so a later iapStart builds a fresh helper.
     */
    private IabHelper mHelper = null;
    /**
     * SKUs the price and owned-item listeners iterate. Entries are appended by iapLoadProduct
     * after a successful setup.
     */
    private List<String> mIapProductList;
    /**
     * Set when a buy request leaves the native queue. While it is set, iapStop keeps the helper
     * alive and iapStart skips its re-query; only iapStart clears it.
     */
    private Boolean mIapPurchaseInProgress;
    private boolean mIapQueryInventoryInProgress;
    /**
     * Guards the one-time initialisation in onSurfaceChanged. Nothing resets it, so later surface
     * changes only resume the native side.
     */
    private boolean mAppInitialised;
    /**
     * Stays null until the first onSurfaceChanged, which is why onPause checks it.
     */
    private MusicHandler mMusic;
    /**
     * Multiplier from screen pixels to the engine's virtual units, set in initApp. For example, on
     * a small-layout device 1920 pixels high it is 640/1920 ≈ 0.333, so a touch at y = 960 reaches
     * native code as 320.
     */
    private float mScreenVirtualScale;

    /**
     * AppAndroidDebugMode is a native method, so the native library must already be loaded when a
     * renderer is constructed, or this throws UnsatisfiedLinkError. mContext must be an Activity
     * for the casts in onDrawFrame and iapStart.
     */
    GLRenderer( Context context )
	{
		super();
        mIapProductList = new ArrayList<>();
        mIapPurchaseInProgress = false;
        mIapQueryInventoryInProgress = false;
        mDebugEnabled = AppAndroidDebugMode();

        mContext = context;
	}

    // DebugLog
	private void DebugLog(String debugString)
    {
        if (mDebugEnabled)
        {
            Log.v("NoolApp", debugString);
        }
    }

	// ------------------------------------------------------------------------
    // Thats the important part - the implementation 
    // of the three GLSurfaceView.Renderer methods
    // ------------------------------------------------------------------------
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		DebugLog("onSurfaceCreated\n");
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		DebugLog("onSurfaceChanged\n");

		// onSurfaceChanged runs on every size change, but allocation, asset loading and billing
		// setup must happen only once. It runs here, on the render thread with the GL context
		// current, rather than in the constructor.
		if (mAppInitialised == false)
        {
            DebugLog("  Initialising App");

            // The handler must exist before the first onDrawFrame, because every frame calls
            // mMusic.process and may call play or stop.
            mMusic = new MusicHandler(mContext);

            // Play a silent sound
            mMusic.play(R.raw.blank_sound, 0);

            //==============================================
            // Init the app
            //==============================================
            initApp();

            //==============================================
            // Start IAP incase we have something to handle
            //==============================================
            iapStart();

            // Set only after iapStart has been called, so a failure in initApp leaves the flag
            // clear.
            mAppInitialised = true;
        }

		// Runs on every surface change, including the first one right after initialisation.
		AppAndroidResume();
	}

	/**
	 * The order is fixed: native process, native draw, one callback code, then mMusic.process.
	 * Only one queued code is consumed per frame, so several requests queued together are handled
	 * over successive frames.
	 */
	public void onDrawFrame(GL10 gl)
	{
        //==============================================
        // Process the app
        //==============================================
        AppAndroidProcess();

        //==============================================
        // Draw the app
        //==============================================
        AppAndroidDraw();

        int retCode = AppAndroidCallBackQueueGet();
        int retCodePayload;

        switch(retCode)
        {
            case APP_CALL_BACK_QUEUE_NO_ITEMS:
            case APP_CALL_BACK_QUEUE_KEYBOARD_ENABLE:
            case APP_CALL_BACK_QUEUE_KEYBOARD_DISABLE:
            {
                break;
            }

            // This is the only start case that stops the current track first. The other starts
            // call play directly.
            case APP_CALL_BACK_QUEUE_MUSIC_FRONT_SCREEN_START:
            {
                mMusic.stop(MusicHandler.MUSIC_HANDLER_STOP_IMMEDIATE);
                mMusic.play(R.raw.front_screen, 10);
                break;
            }

            case APP_CALL_BACK_QUEUE_MUSIC_FRONT_SCREEN_STOP:
            {
                mMusic.stop(MusicHandler.MUSIC_HANDLER_STOP_IMMEDIATE);
                break;
            }

            case APP_CALL_BACK_QUEUE_MUSIC_ROOM_SELECT_START:
            {
                mMusic.play(R.raw.room_select, 0);
                break;
            }

            case APP_CALL_BACK_QUEUE_MUSIC_ROOM_SELECT_STOP:
            {
                mMusic.stop(MusicHandler.MUSIC_HANDLER_STOP_IMMEDIATE);
                break;
            }

            case APP_CALL_BACK_QUEUE_MUSIC_GAME_START:
            {
                mMusic.play(R.raw.game, 0);
                break;
            }

            case APP_CALL_BACK_QUEUE_MUSIC_GAME_STOP:
            {
                mMusic.stop(MusicHandler.MUSIC_HANDLER_STOP_IMMEDIATE);
                break;
            }

            case APP_CALL_BACK_QUEUE_MUSIC_GAME_FADE:
            {
                // The only music stop that fades instead of cutting immediately.
                mMusic.stop(MusicHandler.MUSIC_HANDLER_STOP_FADE_SLOW);
                break;
            }

            case APP_CALL_BACK_QUEUE_MUSIC_LEVEL_COMPLETE_START:
            {
                mMusic.play(R.raw.level_complete, 0);
                break;
            }

            case APP_CALL_BACK_QUEUE_MUSIC_LEVEL_COMPLETE_STOP:
            {
                mMusic.stop(MusicHandler.MUSIC_HANDLER_STOP_IMMEDIATE);
                break;
            }

            case APP_CALL_BACK_QUEUE_IAP_BUY:
            {
                DebugLog("callback iap purchase\n");

                // Set before the flow starts, so that iapStop during the purchase keeps the helper
                // that must receive the result. It stays set even when the payload maps to no SKU.
                mIapPurchaseInProgress = true;
                String productID = "";
                // The payload belongs to the IAP_BUY code just read, so it must be fetched in the
                // same frame before any other queue read.
                retCodePayload = AppAndroidCallBackQueueGetPayload();

                switch(retCodePayload)
                {
                    case APP_IAP_PAYLOAD_UPGRADE:
                    {
                        productID = APP_IAP_SKU_UPGRADE;
                        break;
                    }
                }

                DebugLog("  productID [" + productID + "]");

                // An unrecognised payload leaves productID empty and skips the launch, but the
                // in-progress flag stays set.
                if (!productID.isEmpty())
                {
                    // The purchase completes through iapQueryListenerPurchaseFinished once the
                    // activity result is forwarded to handleActivityResult. mContext must be an
                    // Activity, or the cast throws ClassCastException.
                    try
                    {
                        // Make the call to do the async purchase.
                        mHelper.launchPurchaseFlow((Activity)mContext, productID, 3838, iapQueryListenerPurchaseFinished, "purchase payload");
                    }
                    catch(IabHelper.IabAsyncInProgressException e)
                    {
                        DebugLog("Error querying inventory. Another async operation in progress.");
                    }
                }

                break;
            }

            case APP_CALL_BACK_QUEUE_IAP_RESTORE:
            {
                DebugLog("callback restore\n");
                break;
            }

            default:
            {
                DebugLog("callback unhandled" + "\n");
                break;
            }
        }

        // Runs every frame whatever code was read, after any play or stop issued above.
        mMusic.process();
	}

    void onPause()
    {
        /* Do stuff to pause the renderer */
        DebugLog("onPause\n");

        // No music handler exists before the first onSurfaceChanged.
        if (mMusic != null)
        {
            mMusic.stop(MusicHandler.MUSIC_HANDLER_STOP_IMMEDIATE);
        }

        // Music is stopped on the Java side first, then native code is told to pause.
        AppAndroidPause();
    }

    void onResume()
    {
        /* Do stuff to resume the renderer */
        DebugLog("onResume\n");
    }

    /**
     * iapStop runs before AppAndroidDealloc because it reports state to native code through
     * AppAndroidIAPsetState.
     */
    void onDestroy()
    {
        /* Do stuff to destroy the renderer */
        DebugLog("onDestroy");

        //==============================================
        // Stop IAP
        //==============================================
        iapStop();

        //==============================================
        // Dealloc
        //==============================================
        AppAndroidDealloc();
    }

    boolean onBackButton()
    {
        DebugLog("Back button pressed");

        // The native result is returned unchanged, so the caller can tell whether the engine
        // consumed the back press.
        return AppAndroidTouchBackButton();
    }

    /**
     * Converts Android pointer events into native start, move and end calls. Every coordinate is
     * multiplied by mScreenVirtualScale and truncated to int, and the method always returns true.
     */
    boolean onTouchEvent(MotionEvent e)
    {
        //===============================================
        // Handle multiple touches
        //===============================================
        int action = e.getAction();

        // Keeps the low byte, so ACTION_POINTER_DOWN and ACTION_POINTER_UP are recognised whatever
        // pointer index is packed into the high bits.
        int actionCode = action & MotionEvent.ACTION_MASK;
        // Stays 0 for ACTION_DOWN and ACTION_UP, which always concern the pointer at index 0.
        int pointIndex = 0;
        int pointID = 0;
        int pointerCount = e.getPointerCount();

        switch (actionCode)
        {
            case MotionEvent.ACTION_DOWN:
            {
                AppAndroidTouchStart
                    (
                        e.getPointerId(pointIndex),
                        (int)(e.getX(pointIndex) * mScreenVirtualScale),
                        (int)(e.getY(pointIndex) * mScreenVirtualScale)
                    );
                break;
            }

	        case MotionEvent.ACTION_POINTER_DOWN:
	        {
                // The pointer index sits in bits 8 to 15. For action 0x0105 the action code is 5
                // (ACTION_POINTER_DOWN) and the pointer index is 1.
                pointIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                AppAndroidTouchStart
                    (
                        e.getPointerId(pointIndex),
                        (int) (e.getX(pointIndex) * mScreenVirtualScale),
                        (int) (e.getY(pointIndex) * mScreenVirtualScale)
                    );

	            break;
	        }

	        case MotionEvent.ACTION_MOVE:
	        {
                // Only the first two pointers are forwarded on a move, so a third finger's
                // movement never reaches native code.
                if(pointerCount > 0)
                {
                    pointID = e.getPointerId(0);

                    AppAndroidTouchMove(pointID, (int) (e.getX(0) * mScreenVirtualScale), (int) (e.getY(0) * mScreenVirtualScale));
                }

                if(pointerCount > 1)
                {
                    pointID = e.getPointerId(1);

                    AppAndroidTouchMove(pointID, (int) (e.getX(1) * mScreenVirtualScale), (int) (e.getY(1) * mScreenVirtualScale));
                }

	            break;
	        }

            case MotionEvent.ACTION_UP:
            {
                AppAndroidTouchEnd
                    (
                        e.getPointerId(pointIndex),
                        (int)(e.getX(pointIndex) * mScreenVirtualScale),
                        (int)(e.getY(pointIndex) * mScreenVirtualScale)
                    );
                break;
            }

	        case MotionEvent.ACTION_POINTER_UP:
	        {
                pointIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                AppAndroidTouchEnd
                    (
                        e.getPointerId(pointIndex),
                        (int) (e.getX(pointIndex) * mScreenVirtualScale),
                        (int) (e.getY(pointIndex) * mScreenVirtualScale)
                    );
	            break;
	        }

	        // A cancel ends the first two pointers at their last positions, which mirrors the
	        // two-pointer limit of ACTION_MOVE.
	        case MotionEvent.ACTION_CANCEL:
            {
                if(pointerCount > 0)
                {
                    pointID = e.getPointerId(0);

                    AppAndroidTouchEnd
                        (
                            pointID,
                            (int)(e.getX(0) * mScreenVirtualScale),
                            (int)(e.getY(0) * mScreenVirtualScale)
                        );
                }

                if(pointerCount > 1)
                {
                    pointID = e.getPointerId(1);

                    AppAndroidTouchEnd
                        (
                            pointID,
                            (int)(e.getX(1) * mScreenVirtualScale),
                            (int)(e.getY(1) * mScreenVirtualScale)
                        );
                }
                break;
            }
        }

        return true;
    }

    /**
     * AppAndroidAlloc must come first, because every later call here hands data to native state it
     * creates. After it come the documents path, the GL setup, the textures, the fonts, the sounds
     * and the level pak.
     */
    private void initApp()
    {
        int screenType = DEVICE_TYPE_SMALL;

        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point pt = new Point();
        // getRealSize gives the full display size without subtracting system bars, so the scale
        // below uses the physical panel height.
        display.getRealSize(pt);

        int screenWidth = pt.x;
        int screenHeight = pt.y;

        // Normal, small and undefined layouts all fall through to DEVICE_TYPE_SMALL.
        boolean xlarge = ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

        if (xlarge == true)
        {
            screenType = DEVICE_TYPE_LARGE;
            DebugLog("SCREEN EXTRA LARGE");
        }
        else if (large == true)
        {
            screenType = DEVICE_TYPE_MEDIUM;
            DebugLog("SCREEN LARGE");
        }
        else
        {
            screenType = DEVICE_TYPE_SMALL;
            DebugLog("SCREEN SMALL");
        }

        int deviceDensity = DEVICE_DENSITY_HIGH;
        int deviceSpeed = DEVICE_SPEED_FAST;

        //===========================================================
        // Allocate memory
        //===========================================================
        AppAndroidAlloc(screenType, deviceDensity, deviceSpeed);

        //===========================================================
        // Set paths
        //===========================================================
        AppAndroidSetDocumentsPath(mContext.getFilesDir().toString());

        //===========================================================
        // Setup screen
        //===========================================================
        if (screenType == DEVICE_TYPE_SMALL)
        {
            // Example for a large layout: 1152/2048 = 0.5625, so a touch at y = 1024 becomes 576.
            // Every screen height maps to the same virtual height for its class.
            mScreenVirtualScale = 640.0f / screenHeight;
        }
        else
        {
            mScreenVirtualScale = 1152.0f / screenHeight;
        }

        float statusBarHeight = 0.0f;
        float screenNotchHeight = 0.0f;

        statusBarHeight = getStatusBarHeight();

        // The threshold is 24 dp in physical pixels. At 480 dpi that is 72 px, so a 96 px status
        // bar is treated as a notch and its height becomes the top offset.
        if (statusBarHeight > convertDpToPixel(24.0f))
        {
            DebugLog("  Has Notch");
            screenNotchHeight = statusBarHeight;
        }
        else
        {
            DebugLog("  No Notch");
        }

        // A density of 1.0f is always passed, and the notch height, or 0, becomes the top offset.
        AppAndroidSetupOpenGl(screenWidth, screenHeight, 1.0f, screenNotchHeight);

        //===========================================================
        // Load Textures
        //===========================================================
        loadTextureIntoAppGL(TEXTURE_ATLAS_MENU, R.raw.texture_menu);
        loadTextureIntoAppGL(TEXTURE_ATLAS_GAME, R.raw.texture_game);
        loadTextureIntoAppGL(TEXTURE_ATLAS_INTRO, R.raw.texture_intro);

        AppAndroidLoadFonts();

        //===========================================================
        // Load Sounds
        //===========================================================
        loadSoundIntoSoundAtlas(R.raw.door_open_01, SND_DOOR_OPEN_01);
        loadSoundIntoSoundAtlas(R.raw.door_close_01, SND_DOOR_CLOSE_01);
        loadSoundIntoSoundAtlas(R.raw.bong, SND_BONG);
        loadSoundIntoSoundAtlas(R.raw.rejected, SND_REJECTED);
        loadSoundIntoSoundAtlas(R.raw.collect, SND_COLLECT);
        loadSoundIntoSoundAtlas(R.raw.teleport, SND_TELEPORT);
        loadSoundIntoSoundAtlas(R.raw.weapon_single, SND_WEAPON_SINGLE);
        loadSoundIntoSoundAtlas(R.raw.weapon_multiple, SND_WEAPON_MULTIPLE);
        loadSoundIntoSoundAtlas(R.raw.weapon_start, SND_WEAPON_START);
        loadSoundIntoSoundAtlas(R.raw.weapon_stop, SND_WEAPON_STOP);
        loadSoundIntoSoundAtlas(R.raw.explosion_1, SND_EXPLOSION_1);
        loadSoundIntoSoundAtlas(R.raw.explosion_2, SND_EXPLOSION_2);
        loadSoundIntoSoundAtlas(R.raw.explosion_3, SND_EXPLOSION_3);
        loadSoundIntoSoundAtlas(R.raw.explosion_4, SND_EXPLOSION_4);
        loadSoundIntoSoundAtlas(R.raw.rain, SND_RAIN);
        loadSoundIntoSoundAtlas(R.raw.thunder1, SND_THUNDER_1);
        loadSoundIntoSoundAtlas(R.raw.thunder2, SND_THUNDER_2);
        loadSoundIntoSoundAtlas(R.raw.van_passing, SND_VAN_PASSING);
        loadSoundIntoSoundAtlas(R.raw.van_stop, SND_VAN_STOP);
        loadSoundIntoSoundAtlas(R.raw.van_engine_loop, SND_VAN_ENGINE_LOOP);
        loadSoundIntoSoundAtlas(R.raw.van_engine_interior, SND_VAN_ENGINE_INTERIOR);
        loadSoundIntoSoundAtlas(R.raw.van_engine_quiet, SND_VAN_ENGINE_QUIET);
        loadSoundIntoSoundAtlas(R.raw.van_drive_off, SND_VAN_DRIVE_OFF);
        loadSoundIntoSoundAtlas(R.raw.van_door_opening, SND_VAN_DOOR_OPENING);
        loadSoundIntoSoundAtlas(R.raw.police1, SND_POLICE1);
        loadSoundIntoSoundAtlas(R.raw.police2, SND_POLICE2);
        loadSoundIntoSoundAtlas(R.raw.engine1, SND_ENGINE1);
        loadSoundIntoSoundAtlas(R.raw.bomb_drop, SND_BOMB_DROP);
        loadSoundIntoSoundAtlas(R.raw.button_press, SND_BUTTON_PRESS);
        loadSoundIntoSoundAtlas(R.raw.factory_door_open, SND_FACTORY_DOOR_OPEN);
        loadSoundIntoSoundAtlas(R.raw.robot_holder_extend, SND_ROBOT_HOLDER_EXTEND);
        loadSoundIntoSoundAtlas(R.raw.metal_clank, SND_METAL_CLANK);
        loadSoundIntoSoundAtlas(R.raw.robot_power_on_beep, SND_ROBOT_POWER_ON_BEEP);
        loadSoundIntoSoundAtlas(R.raw.power_down, SND_POWER_DOWN);
        loadSoundIntoSoundAtlas(R.raw.electricity_arcing, SND_ELECTRIC_ARCING);
        loadSoundIntoSoundAtlas(R.raw.dripping, SND_DRIPPING);
        loadSoundIntoSoundAtlas(R.raw.acid_fizz, SND_ACID_FIZZ);
        loadSoundIntoSoundAtlas(R.raw.laser_hit, SND_LASER_HIT);
        loadSoundIntoSoundAtlas(R.raw.walker_footstep, SND_WALKER_FOOTSTEP);
        loadSoundIntoSoundAtlas(R.raw.splitter_bot, SND_SPLITTER_BOT);
        loadSoundIntoSoundAtlas(R.raw.health_partial, SND_HEALTH_PARTIAL);
        loadSoundIntoSoundAtlas(R.raw.health_full, SND_HEALTH_FULL);
        loadSoundIntoSoundAtlas(R.raw.shockwave, SND_SHOCKWAVE);
        loadSoundIntoSoundAtlas(R.raw.shield_up, SND_SHIELD_UP);
        loadSoundIntoSoundAtlas(R.raw.shield_down, SND_SHIELD_DOWN);
        loadSoundIntoSoundAtlas(R.raw.shield_impact, SND_SHIELD_IMPACT);
        loadSoundIntoSoundAtlas(R.raw.countdown_beep, SND_COUNTDOWN_BEEP);
        loadSoundIntoSoundAtlas(R.raw.countdown_beep_high, SND_COUNTDOWN_BEEP_HIGH);
        loadSoundIntoSoundAtlas(R.raw.swarm_bot_emitter, SND_SWARM_BOT_EMITTER);
        loadSoundIntoSoundAtlas(R.raw.head_explode_scream, SND_HEAD_EXPLODE_SCREAM);
        loadSoundIntoSoundAtlas(R.raw.bomb_defuse, SND_BOMB_DEFUSE);
        loadSoundIntoSoundAtlas(R.raw.bomb_defused, SND_BOMB_DEFUSED);
        loadSoundIntoSoundAtlas(R.raw.time_add_tick, SND_TIME_ADD_TICK);
        loadSoundIntoSoundAtlas(R.raw.time_add_complete, SND_TIME_ADD_COMPLETE);

        loadSoundIntoSoundAtlas(R.raw.growl, SND_GROWL);
        loadSoundIntoSoundAtlas(R.raw.laugh1, SND_LAUGH_1);
        loadSoundIntoSoundAtlas(R.raw.laugh2, SND_LAUGH_2);
        loadSoundIntoSoundAtlas(R.raw.laugh3, SND_LAUGH_3);
        loadSoundIntoSoundAtlas(R.raw.laugh4, SND_LAUGH_4);

        loadSoundIntoSoundAtlas(R.raw.exit_door_open, SND_EXIT_DOOR_OPEN);
        loadSoundIntoSoundAtlas(R.raw.exit_door_close, SND_EXIT_DOOR_CLOSE);
        loadSoundIntoSoundAtlas(R.raw.end_of_level, SND_END_OF_LEVEL);

        loadSoundIntoSoundAtlas(R.raw.button_beep, SND_BUTTON_BEEP);
        loadSoundIntoSoundAtlas(R.raw.baby, SND_BABY);
        loadSoundIntoSoundAtlas(R.raw.cursor, SND_CURSOR);
        loadSoundIntoSoundAtlas(R.raw.secret, SND_SECRET);
        loadSoundIntoSoundAtlas(R.raw.game_play, SND_GAME_PLAY);
        loadSoundIntoSoundAtlas(R.raw.robot_arm_1, SND_ROBOT_ARM_1);
        loadSoundIntoSoundAtlas(R.raw.robot_arm_2, SND_ROBOT_ARM_2);
        loadSoundIntoSoundAtlas(R.raw.electric_arc_short_1, SND_ELECTRIC_ARC_SHORT_1);
        loadSoundIntoSoundAtlas(R.raw.electric_arc_short_2, SND_ELECTRIC_ARC_SHORT_2);
        loadSoundIntoSoundAtlas(R.raw.electric_arc_short_3, SND_ELECTRIC_ARC_SHORT_3);
        loadSoundIntoSoundAtlas(R.raw.robot_groan, SND_ROBOT_GROAN);
        loadSoundIntoSoundAtlas(R.raw.head_remove, SND_HEAD_REMOVE);
        loadSoundIntoSoundAtlas(R.raw.head_replace, SND_HEAD_REPLACE);
        loadSoundIntoSoundAtlas(R.raw.electricity_arcing_2s, SND_ELECTRIC_ARC_2_SECS);
        loadSoundIntoSoundAtlas(R.raw.rejected_quiet, SND_REJECTED_QUIET);
        loadSoundIntoSoundAtlas(R.raw.factory_door_short, SND_FACTORY_DOOR_SHORT);

        loadSoundIntoSoundAtlas(R.raw.elevator_start, SND_ELEVATOR_START);
        loadSoundIntoSoundAtlas(R.raw.elevator_stop, SND_ELEVATOR_STOP);
        loadSoundIntoSoundAtlas(R.raw.tire_screech_1, SND_TIRE_SCREECH_1);
        loadSoundIntoSoundAtlas(R.raw.tire_screech_2, SND_TIRE_SCREECH_2);
        loadSoundIntoSoundAtlas(R.raw.tire_screech_3, SND_TIRE_SCREECH_3);

        loadSoundIntoSoundAtlas(R.raw.laser_on, SND_LASER_ON);
        loadSoundIntoSoundAtlas(R.raw.laser_off, SND_LASER_OFF);
        loadSoundIntoSoundAtlas(R.raw.trip_hammer, SND_TRIP_HAMMER);
        loadSoundIntoSoundAtlas(R.raw.button_click, SND_BUTTON_CLICK);
        loadSoundIntoSoundAtlas(R.raw.unlock, SND_UNLOCK);
        loadSoundIntoSoundAtlas(R.raw.spin_bot, SND_SPIN_BOT);
        loadSoundIntoSoundAtlas(R.raw.laugh_loud, SND_LAUGH_LOUD);
        loadSoundIntoSoundAtlas(R.raw.helicopter, SND_HELICOPTER);

        //===========================================================
        // Load levels
        //===========================================================
        loadLevelPakFile(R.raw.levels);
    }

    /**
     * Uses the system display metrics rather than mContext's resources. DENSITY_DEFAULT is 160, so
     * 24 dp at 420 dpi gives round(24 × 2.625) = 63 px.
     */
    private static int convertDpToPixel(float dp)
    {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }
	
	private int getStatusBarHeight()
    {
        Resources myResources = mContext.getResources();
        // getIdentifier returns 0 when no platform resource has that name, which the check below
        // turns into a height of 0.
        int idStatusBarHeight = myResources.getIdentifier("status_bar_height", "dimen", "android");

        if (idStatusBarHeight > 0)
        {
             return myResources.getDimensionPixelSize(idStatusBarHeight);
        }
         else
        {
             return 0;
        }
    }

	/**
	 * Copies the stream in 10240-byte chunks until read returns -1. A 25000-byte resource is read
	 * as 10240 + 10240 + 4520 bytes. The starting value of i is overwritten by the first read.
	 */
	private static byte[] convertStreamToByteArray(InputStream is) throws IOException
    {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    byte[] buff = new byte[10240];
	    int i = Integer.MAX_VALUE;

	    while((i = is.read(buff, 0, buff.length)) > 0)
        {
	        baos.write(buff, 0, i);
	    }

	    return baos.toByteArray();
	}

	/**
	 * If the read throws, the trace is printed and bArray stays null, and the native call still
	 * runs with whatever bArray holds.
	 */
	private void loadTextureIntoAppGL(int textureID, int resourceID)
	{
	    byte[] bArray = null;

        InputStream is = mContext.getResources().openRawResource(resourceID);

        try
        {
            bArray = convertStreamToByteArray(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        AppAndroidLoadTextureAtlas(textureID, bArray);
	}

	/**
	 * Works like the texture loader but takes the resource first and the SND_* id second.
	 */
	private void loadSoundIntoSoundAtlas(int resourceID, int soundID)
	{
		// The same read-then-hand-over pattern as the texture loader, including the null array
		// when reading throws.
		byte[] bArray = null;

        InputStream is = mContext.getResources().openRawResource(resourceID);

        try
        {
            bArray = convertStreamToByteArray(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        AppAndroidLoadSound(bArray, soundID);
	}

	private void loadLevelPakFile(int resourceID)
	{
		// The same pattern again, with the bytes passed to AppAndroidLoadPakFile.
		byte[] bArray = null;

		InputStream is = mContext.getResources().openRawResource(resourceID);

		try
		{
			bArray = convertStreamToByteArray(is);
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		AppAndroidLoadPakFile(bArray);
	}

    /**
     * There are two paths. With no helper, it builds one from the native key and starts
     * asynchronous setup, and the setup listener registers the product and starts the price query.
     * With a helper and no pending purchase, it posts a fresh price query to the UI thread. Either
     * way, a pending-purchase flag is cleared at the end.
     */
    private void iapStart()
    {
        DebugLog("Starting iap (android side).\n");

        if (mHelper == null)
        {
            DebugLog("  Creating iab helper\n");

            //===========================================================
            // For security iap requires a key to validate the purchase
            //===========================================================
            String keyContents = AppAndroidIAPGtKy();
            // The key string comes straight from native code and is passed to the helper as is.
            mHelper = new IabHelper(mContext, keyContents);

            if (mDebugEnabled)
            {
                mHelper.enableDebugLogging(true);
            }

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
            {
                public void onIabSetupFinished(IabResult result)
                {
                    DebugLog("  Setup finished.");

                    // On failure the helper is disposed and nulled, so no queries are attempted,
                    // and a later iapStart would start setup from scratch.
                    if (!result.isSuccess())
                    {
                        // Oh noes, there was a problem.
                        DebugLog("  Problem setting up in-app billing: " + result);

                        try
                        {
                            mHelper.dispose();
                        }
                        catch (IabHelper.IabAsyncInProgressException e)
                        {
                            DebugLog("Error querying inventory. Another async operation in progress.");
                        }

                        mHelper = null;

                        return;
                    }

                    // The product is registered before the query, because the price listener
                    // iterates mIapProductList and needs the SKU already there.
                    iapLoadProduct(APP_IAP_SKU_UPGRADE);

                    // mIapQueryInventoryInProgress keeps queries from overlapping. It is cleared
                    // only when iapQueryListenerRetrieveOwned reaches its end after a successful
                    // query, so a failed query leaves it set and no later query starts.
                    if (!mIapQueryInventoryInProgress)
                    {
                        if (mHelper != null)
                        {
                            mIapQueryInventoryInProgress = true;

                            try
                            {
                                // Asks for details of the SKUs in mIapProductList and delivers
                                // them to iapQueryListenerRetrievePrices, which then chains the
                                // owned-items query.
                                mHelper.queryInventoryAsync(true, mIapProductList, null, iapQueryListenerRetrievePrices);
                            }
                            catch (IabHelper.IabAsyncInProgressException e)
                            {
                                //================================================================================
                                // Failing to query inventory
                                //================================================================================
                                DebugLog("Error querying inventory. Another async operation in progress.");
                            }
                        }
                    }
                }
            });
        }
        else if (!mIapPurchaseInProgress)
        {
            DebugLog("  Already started - querying inventory\n");

            if (mIapQueryInventoryInProgress == false)
            {
                // Set before posting, so a second call made before the runnable runs does not post
                // a duplicate query.
                mIapQueryInventoryInProgress = true;
                //================================================================================
                // Run the inventory query on the UI thread
                //================================================================================
                Activity activity = (Activity)mContext;

                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Checked again inside the runnable, because iapStop may have nulled the
                        // helper between posting and running.
                        if (mHelper != null)
                        {
                            try
                            {
                                mHelper.queryInventoryAsync(true, mIapProductList, null, iapQueryListenerRetrievePrices);
                            }
                            catch (IabHelper.IabAsyncInProgressException e)
                            {
                                //================================================================================
                                // Failing to query inventory
                                //================================================================================
                                DebugLog("Error querying inventory. Another async operation in progress.");
                            }
                        }
                    }
                });
            }
        }

        // Clears the flag on both paths, so a purchase counts as pending only until the next
        // iapStart.
        if (mIapPurchaseInProgress)
        {
            mIapPurchaseInProgress = false;
            DebugLog("PURCHASE FLAG RESET");
        }
    }

    private void iapStop()
    {
        DebugLog("Stopping iap (android side).\n");

        // While a purchase is pending, the helper is left alive and the native state is not reset,
        // so the purchase result can still arrive through handleActivityResult.
        if (mIapPurchaseInProgress == false)
        {
            DebugLog("  Stopping");
            AppAndroidIAPsetState(IAP_STATE_NOT_INITIALISED);

            if (mHelper != null)
            {
                try
                {
                    mHelper.dispose();
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                    DebugLog("Error querying inventory. Another async operation in progress.");
                }
                mHelper = null;
            }
        }
        else
        {
            DebugLog("  Not stopping");
        }
    }

    private void iapLoadProduct(String productID)
    {
        // Add products
        mIapProductList.add(productID);

        // Load products into app
        AppAndroidIAPproductAdd(productID);
    }

    /**
     * On failure it returns at once, which leaves the native state unset, starts no owned-items
     * query and leaves mIapQueryInventoryInProgress set. On success, each SKU with details and a
     * non-empty price is turned into a float price and enabled in native code, while SKUs without
     * details stay disabled.
     */
    private IabHelper.QueryInventoryFinishedListener iapQueryListenerRetrievePrices = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            DebugLog("iapQueryListenerRetrievePrices");

            if (result.isFailure())
            {
                DebugLog("  Failed to query inventory: " + result);

                return;
            }

            for(String productID : mIapProductList)
            {
                //================================================
                // Get the price the user will pay
                //================================================
                SkuDetails productIAP = inventory.getSkuDetails(productID);

                if (productIAP == null)
                {
                    // This item is NOT enabled
                }
                else
                {
                    String priceString = productIAP.getPrice();

                    if (priceString == null || priceString.length() <= 0)
                    {
                        //================================================
                        // price string is bad
                        //================================================
                    }
                    else
                    {
                        //================================================
                        // Strip the price string
                        //================================================
                        priceString = priceString.replace(",", ".");
                        priceString = priceString.replace(" ", "");

                        Boolean bStripped;
                        int charLength;
                        char lastChar;

                        do
                        {
                            bStripped = false;
                            charLength = priceString.length();

                            // Each pass removes one offending character, and the inner loop stops
                            // immediately, because the string has just shrunk and its old length
                            // is stale. The outer loop repeats until a pass finds nothing to
                            // remove.
                            for (int i = 0; i < charLength && bStripped == false; ++i)
                            {
                                lastChar = priceString.charAt(i);

                                if (Character.isDigit(lastChar) == false)
                                {
                                    if (lastChar != '.')
                                    {
                                        // Turning the char into a String makes replace drop every
                                        // occurrence at once. In "12.50kr", the first pass removes
                                        // 'k', the second removes 'r', and the third finds nothing
                                        // and ends with "12.50".
                                        priceString = priceString.replace(lastChar + "", "");
                                        bStripped = true;
                                    }
                                }
                            }

                        } while (bStripped == true);

                        //================================================
                        // Create a float from the string removing anything non digit
                        //================================================
                        float pf = 0.0f;
                        DebugLog("  " + productID + " " + priceString);

                        // If parsing fails, pf stays 0.0f, and the product is still priced at 0
                        // and enabled.
                        try
                        {
                            pf = Float.parseFloat(priceString);
                        }
                        catch (NumberFormatException e)
                        {
                        }
                        //================================================
                        // Send price to the app
                        //================================================
                        AppAndroidIAPproductSetPrice(productID, pf);

                        //================================================
                        // Enable the product
                        //================================================
                        AppAndroidIAPproductEnable(productID);
                    }
                }
            }

            // Set after the loop even if no product was enabled.
            AppAndroidIAPsetState(IAP_STATE_INITIALISED);

            if (mHelper != null)
            {
                try
                {
                    // Started from inside this listener, so the owned-items query begins only
                    // after the price query has finished.
                    mHelper.queryInventoryAsync(iapQueryListenerRetrieveOwned);
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                    //================================================================================
                    // Failing to query inventory
                    //================================================================================
                    DebugLog("Error querying inventory. Another async operation in progress.");
                }
            }
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener iapQueryListenerRetrieveOwned = new IabHelper.QueryInventoryFinishedListener()
    {
        // Each SKU the user already owns is passed to iapHandlePurchase, which restores the
        // upgrade on every successful query. The query flag is cleared only when this success path
        // reaches its end.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            DebugLog("iapQueryListenerRetrieveOwned");

            // Is it a failure?
            if (result.isFailure())
            {
                DebugLog("  Failed to query inventory: " + result);
                return;
            }

            DebugLog("  Query inventory was successful.");

            // Do we have the premium upgrade?
			
			for(String productID : mIapProductList)
            {
                DebugLog("  testing: " + productID);

                Purchase product = inventory.getPurchase(productID);

                if (product != null)
                {
                    DebugLog("  Found owned product: " + productID);

                    // The SKU is taken from the Purchase object, not from the loop variable.
                    iapHandlePurchase(product.getSku(), product);
                }
            }

            mIapQueryInventoryInProgress = false;
            DebugLog("  iapQueryListenerRetrieveOwned finished.");
        }
    };

    /**
     * The upgrade SKU unlocks through native code, and any other SKU is reported as a cancel. The
     * purchase object is not read here.
     */
    private void iapHandlePurchase(String sku, Purchase purchase)
    {
        DebugLog("iapHandlePurchase");

        if(sku.equals(APP_IAP_SKU_UPGRADE))
        {
            DebugLog("  Upgrade");
            AppAndroidIAPpurchaseUpgrade();

        }
        else
        {
            DebugLog("Unknown " + sku);
            AppAndroidIAPcancel();
        }
    }

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener iapQueryListenerPurchaseFinished = new IabHelper.OnIabPurchaseFinishedListener()
    {
        // A failure tells native code to cancel, and a success hands the SKU to iapHandlePurchase.
        // mIapPurchaseInProgress is not cleared here.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            DebugLog("iapQueryListenerPurchaseFinished");

            if (result.isFailure())
            {
                DebugLog("  Error purchasing: " + result);
                AppAndroidIAPcancel();

                return;
            }

            DebugLog("  productID:" + purchase.getSku());

            iapHandlePurchase(purchase.getSku(), purchase);

            DebugLog("  Purchase successful.");
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        // Only logs the result; it provisions nothing itself.
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            DebugLog("mConsumeFinishedListener");

            if (result.isSuccess())
            {
                DebugLog("Consumption successful. Provisioning.");
           }
            else
            {
                DebugLog("Error while consuming: " + result);
            }
        }
    };

    //================================================================================
    // Allow the helper to handle the activity results
    //================================================================================
    boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        DebugLog("renderer handleActivityResult");
        if (mHelper.handleActivityResult(requestCode, resultCode, data))
        {
           return true;
        }

        return false;
    }

    //==========================================================================
    // Native calls - defined in C++ :)
    //==========================================================================

	private static native void    AppAndroidAlloc(int screenType, int deviceDensity, int speed);
    private static native void    AppAndroidDealloc();
    private static native void    AppAndroidSetupOpenGl(int width, int height, float density, float topOffset);
    private static native void    AppAndroidDraw();
    private static native void    AppAndroidProcess();
    private static native void    AppAndroidResume();
    private static native void    AppAndroidPause();

    /**
     * Returns -1 when nothing is queued. The payload is read only right after an IAP_BUY code.
     */
    private static native int     AppAndroidCallBackQueueGet();
    private static native int     AppAndroidCallBackQueueGetPayload();

    private static native void    AppAndroidSetDocumentsPath(String path); 

    private static native void    AppAndroidTouchStart(int pointerID, int xPos, int yPos);
    private static native void    AppAndroidTouchMove(int pointerID, int xPos, int yPos);
    private static native void    AppAndroidTouchEnd(int pointerID, int xPos, int yPos);
    private static native boolean AppAndroidTouchBackButton();

    //=====================================================
    // IAP
    //=====================================================
    private static native String  AppAndroidIAPGtKy();
    private static native void    AppAndroidIAPsetState(int state);
    private static native void    AppAndroidIAPproductAdd(String productID);
    private static native void    AppAndroidIAPproductSetPrice(String productID, float price);
    private static native void    AppAndroidIAPproductEnable(String productID);
    private static native void    AppAndroidIAPpurchaseUpgrade();
    private static native void    AppAndroidIAPcancel();

    //=====================================================
    // Debug
    //=====================================================
    private static native boolean AppAndroidDebugMode();

    //=====================================================
    // Loading support
    //=====================================================
    private static native void    AppAndroidLoadFonts();
    /**
     * Each loader receives the whole resource as one byte array, already read on the Java side.
     */
    private static native void    AppAndroidLoadTextureAtlas(int textureID, byte[] bArray);
    private static native void    AppAndroidLoadSound(byte[] bArray, int soundID);
    private static native void    AppAndroidLoadPakFile(byte[] bArray);
}
