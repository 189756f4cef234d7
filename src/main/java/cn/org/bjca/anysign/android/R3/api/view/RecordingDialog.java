/*
 * Shows a borderless dialog that cannot be cancelled and holds a VolumeView. While the dialog is
 * open, a background thread samples the recorder's amplitude every 100 ms to drive the view's
 * level. Each constructor builds the view, then the window that wraps it, then starts the sampler,
 * so the view exists before it is laid out or fed. If the first five samples sum to zero, the
 * sampler asks the AudioRecorderManager to cancel recording. dismiss() releases the view, stops
 * the sampler and drops its references before closing the dialog.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.org.bjca.anysign.android.R3.api.recorder.MediaRecorderControl;
import cn.org.bjca.anysign.android.R3.api.recorder.AudioRecorderManager;

final public class RecordingDialog extends Dialog {
	private AudioRecorderManager controller;
	private MediaRecorderControl recorder;
	private AmplitudeThread amplitudeThread;
	private VolumeView volumeView;
	private int viewSize;
    private RecordingDialog(Context context, int theme,MediaRecorderControl recorder) {
        super(context, theme);
        this.recorder = recorder;
        setupVolumeView(context);
		setupWindow(context);
		startAmplitudeThread();
    }

    private RecordingDialog(Context context, boolean cancelable, OnCancelListener cancelListener,MediaRecorderControl recorder) {
        super(context, cancelable, cancelListener);
        this.recorder = recorder;
        setupVolumeView(context);
		setupWindow(context);
		startAmplitudeThread();
    }

    private RecordingDialog(Context context,MediaRecorderControl recorder) {
        super(context);
        this.recorder = recorder;
        setupVolumeView(context);
		setupWindow(context);
		startAmplitudeThread();
    }
    
    public RecordingDialog(Context context,MediaRecorderControl recorder,AudioRecorderManager controller){
    	super(context);
    	this.recorder = recorder;
    	this.controller = controller;
        setupVolumeView(context);
		setupWindow(context);
		startAmplitudeThread();
    }
    
    private void setupVolumeView(Context context){
    	WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	Display display = windowManager.getDefaultDisplay();
    	int shortSide = Math.min(display.getHeight(), display.getWidth());
    	// A quarter of the shorter display side is used for both width and height, so a 1080x1920
    	// display gives a 270x270 view.
    	viewSize = shortSide >> 2;
    	volumeView = new VolumeView(context, viewSize, viewSize);
    }
    
    private void setupWindow(Context context){
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither the back key nor a touch outside closes the dialog, so it stays up until code
        // dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(lp);
		
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
		wrapper.addView(volumeView);
		window.setContentView(wrapper);
    }
    
    private void startAmplitudeThread(){
    	amplitudeThread = new AmplitudeThread(recorder, volumeView);
		amplitudeThread.start();
    }
    
    @Override
    final public void dismiss() {
    	// Recycles the indicator bitmap before the view reference is dropped; the sampler clears
    	// its own copies in interrupt().
    	volumeView.release();
    	volumeView = null;
    	recorder = null;
    	controller = null;
    	// Sets the sampler's running flag false, wakes it from sleep and clears its references.
    	amplitudeThread.interrupt();
    	amplitudeThread = null;
    	super.dismiss();
    }
    
    final class AmplitudeThread extends Thread {
    	private MediaRecorderControl recorder;
    	private VolumeView volumeView;
    	/**
    	 * Cleared by interrupt() and finalize() so the loop ends even when an InterruptedException
    	 * from sleep has consumed the interrupt flag.
    	 */
    	private boolean running = true;
    	public AmplitudeThread(MediaRecorderControl recorder,VolumeView volumeView){
    		super();
    		this.recorder = recorder;
    		this.volumeView = volumeView;
    	}
    	@Override
    	final public void run() {
    		super.run();
    		int times = 0;
    		float total = 0;
    		while (running) {
    			if (recorder != null && volumeView != null) {
    				// Scales the amplitude to a level near 0-100: an amplitude of 8191 gives about
    				// 49.99, which is cast to 49. Values the view rejects leave its previous
    				// level.
    				float relative = recorder.getMaxAmplitude() / 16383.0F * 100;
    				volumeView.setLevel((int) relative);
    				total += relative;
    				// silent during the first five samples: cancel the recording
    				if(++times == 5 && total / times == 0){
    					controller.cancelRecording();
    					return;
    				}
				}
    			try {
    				if(!this.isInterrupted()) {
    					Thread.sleep(100);
				}
				else{
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
				
    		}
    	};
    	
    	@Override
    	final public void interrupt() {
    		running = false;
    		super.interrupt();
    		release();
    	}
    	
    	@Override
    	protected final void finalize() throws Throwable {
    		running = false;
    		super.finalize();
    		release();
    	};
    	
    	/**
    	 * Clears the enclosing dialog's controller field as well as the thread's own references.
    	 */
    	private void release(){
    		volumeView = null;
    		recorder = null;
    		controller = null;
    	}
    }
}
