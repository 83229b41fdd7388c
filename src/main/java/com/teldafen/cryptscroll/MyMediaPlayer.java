/*
 * Wraps the platform media player so it also acts as the control target for an on-screen
 * MediaController, through one lazily created shared instance. The context and views live in
 * static fields written by the constructor, and getInstance builds the instance from whatever
 * those fields hold. play() must run before preparation completes: it creates the controller and
 * registers onPrepared, which then shows the controls.
 */
package com.teldafen.cryptscroll;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.MediaController;

import java.io.IOException;

public class MyMediaPlayer extends MediaPlayer  implements MediaPlayer.OnPreparedListener,
MediaController.MediaPlayerControl {
	
    private Handler handler = new Handler();
    static MediaController mediaController;
    private static Context context;
    private static View view;
    private static View parentView;
    private static MyMediaPlayer INSTANCE = null;

	MyMediaPlayer(Context context, View view, View parentView) {
		super();
		MyMediaPlayer.context = context;
		MyMediaPlayer.parentView = parentView;
		MyMediaPlayer.view = view;
	}
	
	
	public void showControl() {
	    try {
	        // Both control methods swallow every exception, so calling them before play() has
	        // created the controller silently does nothing.
	        if (!mediaController.isShowing()) {
	            if (CryptScroll.baseContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	                // In landscape the right padding is the view's width minus the parent's width,
	                // e.g. 1280 minus 800 gives 480 pixels.
	                mediaController.setPadding (0, 0, view.getWidth() - parentView.getWidth(), 0);
	            } else {
	                mediaController.setPadding (0, 0, 0, 0);
	            }
	            // The controls hide on their own after 1500 ms.
	            mediaController.show(1500);
	        }
	    } catch (Exception e) {
	    }
	}
	
	public void hideControl() {
	    try {
	    	mediaController.hide();
	    } catch (Exception e) {
	    }
	}	
	
	public static MyMediaPlayer getInstance(OnCompletionListener onCompeletionListener) {
	      if (INSTANCE  == null) {
	         INSTANCE  = new MyMediaPlayer(context, view, parentView);
	      }
	      // The completion listener is replaced on every call, so only the last caller's listener
	      // stays active.
	      INSTANCE.setOnCompletionListener(onCompeletionListener);
	      return INSTANCE;
	   }

	@Override
	public void reset() {
		super.reset();
	}
	
	public void play() throws IllegalStateException, IOException {
	    // A new controller replaces the shared one on each call, anchored to the stored view.
	    mediaController = new MediaController(context);
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(view);
        mediaController.setEnabled(true);
        mediaController.setBackgroundColor(0x66FFFFFF);
        setOnPreparedListener(this);		
	}

	@Override
	public void start() throws IllegalStateException {
		super.start();
	}

	@Override
	public int getDuration() throws IllegalStateException {
		return super.getDuration();
	}

	@Override
	public int getCurrentPosition() throws IllegalStateException {
		return super.getCurrentPosition();
	}

	@Override
	public void seekTo(int msec) throws IllegalStateException {
		super.seekTo(msec);
	}

	@Override
	public boolean isPlaying() throws IllegalStateException {
		return super.isPlaying();
	}

	@Override
	public void stop() throws IllegalStateException {
		super.stop();
	}

	@Override
	public void pause() throws IllegalStateException {
		super.pause();
	}

	@Override
	public boolean canPause() {
		return true;
	}
	@Override
	public boolean canSeekBackward() {
		return true;
	}
	@Override
	public boolean canSeekForward() {
		return true;
	}
	@Override
	public int getBufferPercentage() {
		// Always reports no buffering progress.
		return 0;
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		showControl();
	}
}
