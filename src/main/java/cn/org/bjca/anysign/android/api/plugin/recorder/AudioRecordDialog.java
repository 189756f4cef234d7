/*
 * A square, non-cancelable dialog that records audio through an AudioRecordManager, plays it back,
 * and saves it when closed. Button clicks reach onClick, which picks an action from the current
 * state. The start methods create a daemon Timer whose task runs off the UI thread and posts time,
 * level and completion messages to the handler. The handler updates the views and calls the
 * matching stop method. The state field, elapsedMillis and the handler are shared between the
 * dialog and its timer tasks; the save button always ends in dismissDialog, and detaching the
 * window releases the engine, timer and handler.
 */
package cn.org.bjca.anysign.android.api.plugin.recorder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.plugin.AudioObj;
import cn.org.bjca.anysign.android.api.plugin.PluginController;
import cn.org.bjca.anysign.android.api.plugin.pcore.audio.AudioRecordManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音Dialog
 */
public final class AudioRecordDialog extends Dialog 
implements android.view.View.OnClickListener {
	
	/**
	 * State codes select the action in onClick; the message codes are the handler's msg.what
	 * values.
	 */
	private static final int STATE_IDLE = 1;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_RECORDED = 3;
	private static final int STATE_BUSY = 4;
	private static final int STATE_ERROR = 5;
	private static final int STATE_PLAYING = 10;
	private static final int MSG_UPDATE_TIME = 6;
	private static final int MSG_RECORD_COMPLETE = 7;
	private static final int MSG_PLAY_COMPLETE = 8;
	private static final int MSG_UPDATE_LEVEL = 9;
	
	/**
	 * Current mode, written by the click actions, by the stop methods and again on every timer
	 * tick.
	 */
	int state = STATE_IDLE;
	

	private Context context;

	AudioRecordManager audioEngine;
	private ConfigManager configManager;

	private Timer timer;
	private TimerTask timerTask;
	
	private AudioObj audioObj;
	
	/**
	 * Milliseconds counted by the active timer task, 10 per recording tick and 1000 per playback
	 * tick; reset to 0 whenever recording or playback starts.
	 */
	int elapsedMillis;
	
	private WaveformView waveformView;
	private TextView timeView;
	private Button saveButton;
	private Button recordButton;
	private Button playButton;
	
	/**
	 * Fixed ids set on the buttons, used to look them up after setContentView and to tell them
	 * apart in onClick.
	 */
	private static final int ID_RECORD_BUTTON = 0x1f010000;
	private static final int ID_SAVE_BUTTON = 0x1f010001;
	private static final int ID_PLAY_BUTTON = 0x1f010002;
	
	private OnRecordStatusListener listener;
	
	@Deprecated
	private AudioRecordDialog(Context context,AudioRecordManager record,AudioObj audioObj) {
		super(context);
		this.context = context;
		this.audioEngine = record;
		this.audioObj = audioObj;
		this.configManager = ConfigManager.getInstance();
		initViews();
		adjustWindowSize();
	}
	
	/**
	 * Views are built first, then adjustWindowSize replaces the WRAP_CONTENT size that initViews
	 * gives the window.
	 */
	public AudioRecordDialog(Context context, AudioRecordManager record,AudioObj audioObj,OnRecordStatusListener listener){
		super(context);
		this.context = context;
		this.listener = listener;
		this.audioEngine = record;
		this.audioObj = audioObj;
		this.configManager = ConfigManager.getInstance();
		initViews();
		adjustWindowSize();
	}
	
	private void adjustWindowSize(){
		Window window = getWindow(); // 得到对话框的窗口．
		WindowManager wm = window.getWindowManager();		
		Display d = wm.getDefaultDisplay(); // 为获取屏幕宽、高
		int height = d.getHeight();
		int width = d.getWidth();
		// The dialog is a square based on the shorter screen side: on a 1080 x 1920 display it is
		// 972 px below 7 inches, otherwise 648 px.
		int size = Math.min(width, height);
		WindowManager.LayoutParams params = window.getAttributes(); // 得到对话框的布局参数
		if(configManager.isBelow7InchDevice()){
			params.width = (int) (size * 0.9);
			params.height = params.width;
		}
		else{
			params.width = (int) (size * 0.6);
			params.height = params.width;
		}
		
		window.setAttributes(params);
	}
	
	private void initViews(){
		Window dialogWindow = getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		
		WindowManager.LayoutParams params=getWindow().getAttributes();
        params.width=LayoutParams.WRAP_CONTENT;
        params.height=LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(params);
		
        LayoutParams params_ll = null;
		ConfigManager cfg = configManager;
		/**
		 * 根布局
		 */
		LinearLayout container = new LinearLayout(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(layoutParams);
		
		container.setBackgroundDrawable(cfg.getAudioBackground());
		
		/**
		 * 上部 + 下部
		 */
		LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams2.gravity = Gravity.CENTER;
		LinearLayout layer2 = new LinearLayout(context);
		layer2.setLayoutParams(layoutParams2);
		layer2.setOrientation(LinearLayout.VERTICAL);

		/**
		 * 上部布局
		 */
		params_ll = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		params_ll.gravity = Gravity.CENTER;
		// The time text, the waveform and the button row each get weight 1, so they share the
		// vertical space equally.
		params_ll.weight = 1;
		timeView = new TextView(context);
		timeView.setGravity(Gravity.CENTER);
		timeView.setTextSize(cfg.dipToPixel(20));
		timeView.setTextColor(Color.WHITE);
		timeView.setText("00.00");
		layer2.addView(timeView, params_ll);

		/**
		 * 波形
		 */
		params_ll = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		params_ll.gravity = Gravity.CENTER;
		params_ll.weight = 1;
		waveformView = new WaveformView(context);
		layer2.addView(waveformView,params_ll);
		
		/**
		 * 下部布局
		 */
		params_ll = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		params_ll.weight = 1;
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(params_ll);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER);
		
		LinearLayout linearLayoutTmp = new LinearLayout(context);
		params_ll = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params_ll.weight = 1;
		linearLayoutTmp.setGravity(Gravity.CENTER);
		linearLayoutTmp.setLayoutParams(params_ll);
		saveButton = new Button(context);
		params_ll = new LayoutParams(cfg.dipToPixel(50), cfg.dipToPixel(50));
		saveButton.setId(ID_SAVE_BUTTON);
		saveButton.setLayoutParams(params_ll);
		saveButton.setBackgroundDrawable(cfg.getAudioBtnSave());
		linearLayoutTmp.addView(saveButton);
		ll.addView(linearLayoutTmp);
		
		linearLayoutTmp = new LinearLayout(context);
		params_ll = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params_ll.weight = 1;
		linearLayoutTmp.setGravity(Gravity.CENTER);
		linearLayoutTmp.setLayoutParams(params_ll);
		recordButton = new Button(context);
		params_ll = new LayoutParams(cfg.dipToPixel(75), cfg.dipToPixel(75));
		recordButton.setId(ID_RECORD_BUTTON);
		recordButton.setLayoutParams(params_ll);
		recordButton.setBackgroundDrawable(cfg.getAudioBtnRecording());
		linearLayoutTmp.addView(recordButton);
		ll.addView(linearLayoutTmp);
		
		
		linearLayoutTmp = new LinearLayout(context);
		params_ll = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutTmp.setGravity(Gravity.CENTER);
		params_ll.weight = 1;
		linearLayoutTmp.setLayoutParams(params_ll);
		playButton = new Button(context);
		params_ll = new LayoutParams(cfg.dipToPixel(50),cfg.dipToPixel(50));
		playButton.setId(ID_PLAY_BUTTON);
		playButton.setLayoutParams(params_ll);
		playButton.setBackgroundDrawable(cfg.getAudioBtnPlay());
		linearLayoutTmp.addView(playButton);
		ll.addView(linearLayoutTmp);

		layer2.addView(ll);

		container.addView(layer2);
		
		requestWindowFeature(1); 
		dialogWindow.setContentView(container);
		
		// Looks the buttons up again in the installed content view; they are the same objects
		// created above, so the listeners attach to the visible buttons.
		saveButton = (Button) findViewById(ID_SAVE_BUTTON);
		recordButton = (Button) findViewById(ID_RECORD_BUTTON);
		playButton = (Button) findViewById(ID_PLAY_BUTTON);
		
		saveButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		
	}
	
	@Override
	public final void onClick(View v) {
		// Record starts, stops, or starts over after a finished recording. Play works only once
		// something is recorded and toggles playback. Save stops whatever is running, then saves
		// and closes.
		switch (v.getId()) {
		case ID_RECORD_BUTTON:
			switch (state) {
			case STATE_IDLE:
				startRecording();
				break;
			case STATE_RECORDING:
				stopRecording();
				break;
			case STATE_RECORDED:
				startRecording();
				break;
			case STATE_BUSY:
				Toast.makeText(context, "请等待播放完毕", Toast.LENGTH_SHORT).show();
				break;
			case STATE_PLAYING:
				Toast.makeText(context, "请等待播放完毕", Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		case ID_PLAY_BUTTON:
			switch (state) {
			// Play is ignored while recording.
			case STATE_RECORDING:
				break;
			case STATE_IDLE:
				Toast.makeText(context, "请先进行录音", Toast.LENGTH_SHORT).show();
				break;
			case STATE_RECORDED:
				startPlaying();
				break;
			case STATE_PLAYING:
				stopPlaying();
				break;
			}
			break;
		case ID_SAVE_BUTTON:
			switch (state) {
			case STATE_RECORDING:
				stopRecording();
				break;
			case STATE_RECORDED:
				break;
			case STATE_PLAYING:
				stopPlaying();
				break;
			default:
				break;
			}
			dismissDialog();
			break;

		}
	}
	
	private void startRecording(){
		// Reset before the timer starts so the display counts from zero; if the recorder fails to
		// start, the listener is told and the dialog closes through dismissDialog, which still
		// calls saveRecording.
		elapsedMillis = 0;
		boolean success = audioEngine.startRecorder();
		if(success){
			state = STATE_RECORDING;
			recordButton.setBackgroundDrawable(configManager.getAudioBtnStopRecording());
			startRecordingTimer();
		} else {
			listener.onPermissionDenied();
			dismissDialog();
		}
	}
	
	private void stopRecording(){
		// State and button are reset first. Queued level and time messages from earlier ticks are
		// then removed and the timer is cancelled, so no further ticks follow the zeroed waveform.
		state = STATE_RECORDED;
		recordButton.setBackgroundDrawable(configManager.getAudioBtnRecording());
		waveformView.setLevel(0);
		if(handler != null && timer != null && timerTask != null){
			handler.removeMessages(MSG_UPDATE_LEVEL);
			handler.removeMessages(MSG_UPDATE_TIME);
			timer.cancel();
			timerTask.cancel();
		}
		if(audioEngine != null) audioEngine.stopRecorder();
	}
	
	private void startPlaying(){
		state = STATE_PLAYING;
		elapsedMillis = 0;
		
		playButton.setBackgroundDrawable(configManager.getAudioBtnStopPlay());
		audioEngine.playRecording();
		
		startPlaybackTimer();
	}

	private void stopPlaying() {
		// Returns to STATE_RECORDED, so the same recording can be played again or recorded over.
		state = STATE_RECORDED;
		playButton.setClickable(true);
		playButton.setBackgroundDrawable(configManager.getAudioBtnPlay());
		audioEngine.stopPlayback();
		
		if(handler != null && timer != null && timerTask != null){
			handler.removeMessages(MSG_UPDATE_LEVEL);
			timer.cancel();
			timerTask.cancel();
		}
	}
	
	private void dismissDialog(){
		// The recording is saved before the window is dismissed, and the listener reference is
		// dropped afterwards.
		if(audioEngine != null){
			audioEngine.saveRecording();
		}
		dismiss();
		if(listener != null) listener = null;
	}
	
	/**
	 * The duration is rounded up to whole seconds, so 4750 ms becomes 5000. The task fires
	 * immediately and then every second, adding 1000 before it checks. For 4000 ms the ticks show
	 * 1 to 4 s, and the fifth tick (5000) posts MSG_PLAY_COMPLETE.
	 */
	private void startPlaybackTimer(){
		// A fresh Timer is needed on each start because a cancelled Timer cannot schedule again;
		// true makes its thread a daemon.
		this.timer = new Timer(true);
		float duration = audioEngine.getDuration();
		// 播放时长向上取整到整秒
		double mmDuration = Math.ceil(duration / 1000.0f);
		int durationMs = (int) (mmDuration * 1000.0);
		timerTask = new PlayTimerTask(this, durationMs);
		timer.schedule(timerTask, 0l, 1000l);
	}
	
	private void startRecordingTimer(){
		this.timer = new Timer(true);
		// The maximum is treated as seconds: 30 becomes 30000 ms, checked by a task that ticks
		// every 10 ms.
		int duration = this.audioObj.getMaxDuration();
		int durationMs = duration * 1000;
		timerTask = new RecordTimerTask(this, durationMs);
		timer.schedule(timerTask, 0l, 10l);
	}

	/**
	 * Built without a Looper, so messages are handled on the thread that constructs the dialog;
	 * the timer tasks post here instead of touching views from the Timer thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE_TIME) {
				int elapsedMillis = ((Integer) msg.obj).intValue();
				// Example: 75000 ms gives 1 minute and 15 seconds, passed through toTwoDigits and
				// joined with a dot.
				int elapsedMinutes = elapsedMillis / 60000;
				int elapsedSeconds = (elapsedMillis - elapsedMinutes * 60000) / 1000;
				timeView.setText(PluginController.toTwoDigits(elapsedMinutes) + "."
						+ PluginController.toTwoDigits(elapsedSeconds));
			}
			if (msg.what == MSG_RECORD_COMPLETE) {
				stopRecording();
			}
			if (msg.what == MSG_PLAY_COMPLETE) {
				stopPlaying();
			}
			if (msg.what == MSG_UPDATE_LEVEL) {
				float level = ((Float) msg.obj).floatValue();
				waveformView.setLevel(level);
			}
			return true;
		}

	});

	/**
	 * Each 10 ms tick advances the clock and eases the waveform level toward a target sampled
	 * every 100 ms. Once a second it posts the time, or, past the maximum, posts completion.
	 */
	private static final class RecordTimerTask extends TimerTask {

		private int maxDurationMs;
		private float previousLevel = 0f;
		private float level = 0f;
		private float levelStep = 0f;

		RecordTimerTask(AudioRecordDialog dialog,int maxDurationMs) {
			this.dialog = dialog;
			this.maxDurationMs = maxDurationMs;
		}

		private AudioRecordDialog dialog;

		@Override
		public void run() {
			dialog.state = STATE_RECORDING;
			dialog.elapsedMillis += 10;
			
			if (dialog.elapsedMillis % 100 == 0) {
				// Amplitudes above 1 become decibels. 10000 gives 80, then 80 / 110 ≈ 0.727. 1000
				// gives 60, which lies between 0 and 65 and is pinned to 0.2325. 0 stays 0. The
				// target never exceeds 0.8325.
				level = dialog.audioEngine.getAmplitude();
				if (level > 1) {
					level = (float) (20 * Math.log10(level));
				}
				if (level < 65 && level > 0) {
					level = 0.2325f;
				} else {
					level = Math.min(level / 110f, 0.8325f);
				}
				// The change to the new target is split across the ten ticks before the next
				// sample: going from 0.2325 to 0.7273 adds about 0.0495 per tick.
				levelStep = (level - previousLevel) / 10.0f;
				previousLevel = level;
			}
			level += levelStep;
			Message message = dialog.handler.obtainMessage(MSG_UPDATE_LEVEL,Float.valueOf(level));
			dialog.handler.sendMessage(message);

			// With a 5000 ms maximum, ticks at 1000 to 5000 post time updates, and 6000 is the
			// first to post MSG_RECORD_COMPLETE, whose handling cancels the timer.
			if (dialog.elapsedMillis % 1000 == 0) {
				if (dialog.elapsedMillis > maxDurationMs) {
					Message complete = dialog.handler.obtainMessage(MSG_RECORD_COMPLETE);
					dialog.handler.sendMessage(complete);
				} else {
					Message time = dialog.handler.obtainMessage(MSG_UPDATE_TIME,Integer.valueOf(dialog.elapsedMillis));
					dialog.handler.sendMessage(time);
				}
			}
		}
	}
	
	/**
	 * Runs once a second on the Timer thread and only posts messages; the handler calls
	 * stopPlaying once the count passes the rounded duration.
	 */
	private static final class PlayTimerTask extends TimerTask {
		
		PlayTimerTask(AudioRecordDialog dialog,int durationMs) {
			this.dialog = dialog;
			this.durationMs = durationMs;
		}

		private int durationMs;

		private AudioRecordDialog dialog;

		@Override
		public void run() {
			dialog.state = STATE_PLAYING;
			dialog.elapsedMillis += 1000;
			if (dialog.elapsedMillis > durationMs) {
				Message msg = dialog.handler.obtainMessage(MSG_PLAY_COMPLETE);
				dialog.handler.sendMessage(msg);
			} else {
				Message msg = dialog.handler.obtainMessage(MSG_UPDATE_TIME,Integer.valueOf(dialog.elapsedMillis));
				dialog.handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Runs on detach, however the dialog was closed. Afterwards the handler, waveformView, context
	 * and configManager are all null and the timer is cancelled.
	 */
	private void releaseResources() {
		if (audioEngine != null) {
			audioEngine.release();
		}
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		
		if (timerTask != null) {
			 timerTask.cancel();
		}
		
		if (handler != null) {
			handler.removeMessages(MSG_UPDATE_TIME);
			handler.removeMessages(MSG_UPDATE_LEVEL);
			handler = null;
		}
		
		
		if (waveformView != null) {
			 waveformView = null;
		}
		
		elapsedMillis = 0;
		context = null;
		configManager = null; 
	}
	

	@Override
	public final void onDetachedFromWindow() {
		releaseResources();
		super.onDetachedFromWindow();
	}

}
