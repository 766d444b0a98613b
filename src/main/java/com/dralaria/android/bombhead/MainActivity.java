/*
 * Runs the game as one full-screen activity whose whole content is a single GlSurfaceView, and
 * loads the app_android native library when the class loads. Pause, resume and destroy are
 * forwarded to the view. Back presses and activity results go to the view first and reach the
 * default handling only when it returns false. The system bars are hidden again whenever the
 * window gains focus.
 */
package com.dralaria.android.bombhead;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class MainActivity extends Activity {

	/** Hold a reference to our GLSurfaceView */
	private GlSurfaceView mGLView;

	static {
		System.loadLibrary("app_android");
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(mGLView = new GlSurfaceView(this));
        
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }
    
    
    private void hideSystemUI() {
        // With sticky immersive mode, a swipe shows the bars briefly and they then hide again by
        // themselves.
        getWindow().getDecorView().setSystemUiVisibility(
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }
    
    
	@Override
	protected void onPause() {
		super.onPause();
		if (mGLView != null)
			mGLView.onPause();

		// The screen is kept on only while the activity is resumed, so a paused game doesn't hold
		// the display awake.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGLView != null)
			mGLView.onResume();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The hardware volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGLView != null)
			mGLView.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if (mGLView != null && !mGLView.onBackButton()) {
			super.onBackPressed();
		}
		
	}

	
	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		if (! mGLView.handleActivityResult(pRequestCode, pResultCode, pData)) {
			super.onActivityResult(pRequestCode, pResultCode, pData);
		}
    }


	
}
