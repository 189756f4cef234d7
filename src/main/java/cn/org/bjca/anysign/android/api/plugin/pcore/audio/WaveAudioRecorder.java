/*
 * Records 16-bit PCM from the microphone into a WAV file. create() picks the first sample rate
 * whose AudioRecord initializes. prepareRecording() opens the file and reserves the header, and
 * start() launches a capture thread that turns samples into little-endian bytes, tracks the peak
 * and enforces the limits. stop() joins that thread, stops AudioRecord and writes the real header.
 * Calls must go prepareRecording, start, stop, and prepareRecording must run again before each new
 * take because stop closes the file.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * wav录音器：AudioRecord 采集 16 位 PCM，写成 RIFF/WAVE 文件；达到最大时长或最大文件大小时停止采集，
 * 并像 MediaRecorder 一样在创建者的线程上回调 OnInfoListener
 */
public final class WaveAudioRecorder implements AudioRecorder {

	private static final int[] SAMPLE_RATES = {44100, 22050, 16000, 11025, 8000};
	/**
	 * 12 bytes of RIFF header, 24 of fmt chunk and 8 of data chunk header; PCM data starts right
	 * after them.
	 */
	private static final int HEADER_SIZE = 44;

	private final AudioRecord audioRecord;
	private final int sampleRate;
	private final int channels;
	private final int bufferSize;
	private final Handler handler;

	private String outputPath;
	private int maxDurationMs;
	private long maxFileSize;
	private MediaRecorder.OnInfoListener infoListener;

	private RandomAccessFile file;
	private Thread thread;
	private volatile boolean capturing;
	private boolean started;
	/**
	 * Written only by the capture thread; writeHeader reads it after stop() has joined that
	 * thread.
	 */
	private int dataSize;
	private volatile int maxAmplitude;
	private MediaPlayer player;

	private WaveAudioRecorder(AudioRecord audioRecord, int sampleRate, int channels, int bufferSize) {
		this.audioRecord = audioRecord;
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.bufferSize = bufferSize;
		// Uses the creating thread's looper, or the main looper when that thread has none, so info
		// callbacks arrive there.
		Looper looper = Looper.myLooper();
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	/**
	 * 创建录音器：依次尝试各采样率，设备上 AudioRecord 都无法初始化（如没有录音权限）时返回 null
	 *
	 * @param stereo 是否双声道
	 */
	public static WaveAudioRecorder create(boolean stereo) {
		int channelConfig = stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		for (int rate : SAMPLE_RATES) {
			int minSize = AudioRecord.getMinBufferSize(rate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
			// getMinBufferSize returns a negative error code for a rate or channel setup the
			// device rejects.
			if (minSize <= 0) {
				continue;
			}
			try {
				// The buffer is twice the minimum, for example 7056 bytes when the minimum is
				// 3528.
				AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig,
						AudioFormat.ENCODING_PCM_16BIT, minSize * 2);
				if (record.getState() == AudioRecord.STATE_INITIALIZED) {
					return new WaveAudioRecorder(record, rate, stereo ? 2 : 1, minSize * 2);
				}
				record.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void setOutputPath(String path) {
		outputPath = path;
	}

	public void setMaxDuration(int maxDurationMs) {
		this.maxDurationMs = maxDurationMs;
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	@Override
	public void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
		infoListener = listener;
	}

	/**
	 * 创建(或清空)输出文件并写入文件头，数据长度在 stop() 时补写
	 */
	public void prepareRecording() throws IOException {
		if (started) {
			throw new IllegalStateException("recording in progress");
		}
		closeFile();
		// Truncating the file and writing 44 zero bytes puts the first sample at offset 44; stop()
		// fills in the header later.
		file = new RandomAccessFile(outputPath, "rw");
		file.setLength(0);
		file.write(new byte[HEADER_SIZE]);
		dataSize = 0;
		maxAmplitude = 0;
	}

	public void start() {
		if (file == null || started) {
			throw new IllegalStateException("prepareRecording() first");
		}
		audioRecord.startRecording();
		if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			throw new IllegalStateException("AudioRecord could not start");
		}
		started = true;
		capturing = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				capture();
			}
		}, "WaveAudioRecorder");
		thread.start();
	}

	private void capture() {
		short[] samples = new short[bufferSize / 2];
		byte[] bytes = new byte[bufferSize];
		// Example: 44100 Hz stereo gives 44100 * 2 * 2 = 176400 bytes per second.
		long bytesPerSecond = (long) sampleRate * channels * 2;
		while (capturing) {
			int count = audioRecord.read(samples, 0, samples.length);
			if (count < 0) {
				break; // AudioRecord reports an error
			}
			int peak = 0;
			for (int i = 0; i < count; i++) {
				bytes[2 * i] = (byte) samples[i];
				bytes[2 * i + 1] = (byte) (samples[i] >> 8);
				peak = Math.max(peak, Math.abs((int) samples[i]));
			}
			// Math.abs(-32768) is 32768, so the peak is clamped to 32767; the value keeps growing
			// until getMaxAmplitude resets it.
			maxAmplitude = Math.max(maxAmplitude, Math.min(peak, 32767));
			int length = 2 * count;
			if (maxFileSize > 0 && HEADER_SIZE + dataSize + length > maxFileSize) {
				// Whole frames only, so the file stays within the limit.
				length = (int) ((maxFileSize - HEADER_SIZE - dataSize) / (2 * channels) * (2 * channels));
			}
			try {
				file.write(bytes, 0, length);
			} catch (IOException e) {
				e.printStackTrace();
				capturing = false;
				return;
			}
			dataSize += length;
			// Reports the size limit once one more frame would not fit. Example: mono, limit 1000
			// and dataSize 956 give 1002 > 1000. This check comes first, so it wins when both
			// limits are reached.
			if (maxFileSize > 0 && HEADER_SIZE + dataSize + 2 * channels > maxFileSize) {
				limitReached(MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED);
			} else if (maxDurationMs > 0 && dataSize * 1000L >= maxDurationMs * bytesPerSecond) {
				limitReached(MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED);
			}
		}
	}

	/**
	 * Only ends the capture loop; started stays true, so the caller must still call stop() to
	 * write the header.
	 */
	private void limitReached(final int what) {
		capturing = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the post runs, so a reset() before then suppresses the
				// callback; the recorder argument is null because no MediaRecorder exists here.
				MediaRecorder.OnInfoListener listener = infoListener;
				if (listener != null) {
					listener.onInfo(null, what, 0);
				}
			}
		});
	}

	/**
	 * 停止采集并补写文件头
	 *
	 * @throws IllegalStateException 未开始录音
	 */
	@Override
	public void stop() {
		if (!started) {
			throw new IllegalStateException("stop() called before start()");
		}
		started = false;
		// The thread is joined before AudioRecord stops and the header is written, so no sample
		// write can race the header.
		capturing = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		thread = null;
		audioRecord.stop();
		try {
			writeHeader();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			closeFile();
		}
	}

	private void writeHeader() throws IOException {
		// Bytes left untouched stay zero and supply the high bytes of the 16-bit fields. Example:
		// 16000 Hz mono gives a byte rate of 32000 and a block align of 2.
		byte[] header = new byte[HEADER_SIZE];
		putString(header, 0, "RIFF");
		putInt(header, 4, 36 + dataSize);
		putString(header, 8, "WAVE");
		putString(header, 12, "fmt ");
		putInt(header, 16, 16);
		header[20] = 1; // PCM
		header[22] = (byte) channels;
		putInt(header, 24, sampleRate);
		putInt(header, 28, sampleRate * channels * 2);
		header[32] = (byte) (channels * 2);
		header[34] = 16;
		putString(header, 36, "data");
		putInt(header, 40, dataSize);
		file.seek(0);
		file.write(header);
	}

	private static void putString(byte[] dst, int offset, String s) {
		for (int i = 0; i < s.length(); i++) {
			dst[offset + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] dst, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			// Little-endian: 44100 (0xAC44) becomes 44 AC 00 00.
			dst[offset + i] = (byte) (value >> (8 * i));
		}
	}

	private void closeFile() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			file = null;
		}
	}

	/**
	 * 回到未设置状态：停止录音和回放，清除输出路径、限制和监听
	 */
	@Override
	public void reset() {
		stopPlaying();
		if (started) {
			stop();
		}
		closeFile();
		outputPath = null;
		maxDurationMs = 0;
		maxFileSize = 0;
		infoListener = null;
	}

	@Override
	public void release() {
		reset();
		audioRecord.release();
	}

	/**
	 * @return 自上次调用以来的最大采样幅度(0~32767)
	 */
	@Override
	public int getMaxAmplitude() {
		int amplitude = maxAmplitude;
		maxAmplitude = 0;
		return amplitude;
	}

	@Override
	public void play() throws IOException {
		stopPlaying();
		player = new MediaPlayer();
		player.setDataSource(outputPath);
		player.prepare();
		player.start();
	}

	@Override
	public void stopPlaying() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public int getDuration() {
		return (player != null) ? player.getDuration() : 0;
	}
}
