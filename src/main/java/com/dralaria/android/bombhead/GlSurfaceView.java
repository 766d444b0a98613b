/*
 * Hosts an OpenGL ES 2.0 surface whose renderer sits in a static field, so every view built while
 * one exists shares it. onDestroy releases and clears that renderer, and the next view to be
 * constructed creates a fresh one. Touch, back-button, pause, resume and activity-result calls are
 * passed through to the renderer.
 */
package com.dralaria.android.bombhead;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class GlSurfaceView extends GLSurfaceView {
	
	/**
	 * Static, so it survives across view instances; only onDestroy resets it to null.
	 */
	static GLRenderer mRenderer = null;
	Context mContext;
	
	public GlSurfaceView(Context context) {
		super(context);
		mContext = context;
		if (mRenderer == null) {
			mRenderer = new GLRenderer(mContext);
		}
		setEGLContextClientVersion(2);
		setPreserveEGLContextOnPause(true);	
		setRenderer(mRenderer);
	}
	
	
	public void onDestroy() {
		mRenderer.onDestroy();
		mRenderer = null;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mRenderer != null)
			return mRenderer.onTouchEvent(e);
		else
			return false;
		
	}

	
	public boolean onBackButton() {
		if (mRenderer != null)
			return mRenderer.onBackButton();
		else
			return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mRenderer != null)
			mRenderer.onPause();
	}
	
	@Override
	public void onResume() {
		 super.onResume();
		 if (mRenderer != null)
			 mRenderer.onResume();
	}


	public boolean handleActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		return mRenderer.handleActivityResult(pRequestCode, pResultCode, pData);
	}

}
