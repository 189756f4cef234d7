package cn.org.bjca.anysign.android.R3.api.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records 16-bit PCM from the microphone through AudioRecord into a WAV file. The duration and
 * file-size limits end the recording and are reported with RecorderEventListener's 800 and 801.
 */
public final class WaveRecorder implements MediaRecorderControl {

	public enum State { INITIALIZING, READY, RECORDING, ERROR, STOPPED }

	private static final int[] SAMPLE_RATES = {44100, 22050, 16000, 11025, 8000};
	private static final int HEADER_SIZE = 44;

	private final AudioRecord audioRecord;
	private final int sampleRate;
	private final int channels;
	private final int bufferSize;
	private volatile State state = State.INITIALIZING;
	private String outputFile;
	private int maxDuration;
	private long maxFileSize;
	private RecorderEventListener listener;
	private RandomAccessFile file;
	private int payloadSize;
	private volatile int maxAmplitude;
	private Thread reader;

	private WaveRecorder(AudioRecord audioRecord, int sampleRate, int channels, int bufferSize) {
		this.audioRecord = audioRecord;
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.bufferSize = bufferSize;
	}

	/**
	 * Tries the sample rates from the highest down; null when no AudioRecord can be set up.
	 */
	public static WaveRecorder create(boolean stereo) {
		int channelConfig = stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		for (int rate : SAMPLE_RATES) {
			int minSize = AudioRecord.getMinBufferSize(rate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
			if (minSize <= 0) {
				continue;
			}
			try {
				AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig,
						AudioFormat.ENCODING_PCM_16BIT, minSize);
				if (record.getState() == AudioRecord.STATE_INITIALIZED) {
					return new WaveRecorder(record, rate, stereo ? 2 : 1, minSize);
				}
				record.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void setOutputFile(String path) {
		outputFile = path;
	}

	@Override
	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}

	@Override
	public void setMaxFileSize(long maxFilesize) {
		this.maxFileSize = maxFilesize;
	}

	@Override
	public void setEventListener(RecorderEventListener listener) {
		this.listener = listener;
	}

	public State getState() {
		return state;
	}

	/**
	 * Opens the output file and leaves room for the header, which stop() writes.
	 */
	public void prepare() throws IOException {
		if (state != State.INITIALIZING || outputFile == null) {
			state = State.ERROR;
			throw new IllegalStateException("prepare() called in state " + state);
		}
		file = new RandomAccessFile(outputFile, "rw");
		file.setLength(0);
		file.write(new byte[HEADER_SIZE]);
		payloadSize = 0;
		state = State.READY;
	}

	@Override
	public void start() {
		if (state != State.READY) {
			state = State.ERROR;
			throw new IllegalStateException("start() called in state " + state);
		}
		audioRecord.startRecording();
		state = State.RECORDING;
		reader = new Thread() {
			@Override
			public void run() {
				readLoop();
			}
		};
		reader.start();
	}

	private void readLoop() {
		short[] samples = new short[bufferSize / 2];
		byte[] bytes = new byte[samples.length * 2];
		long bytesPerSecond = sampleRate * channels * 2L;
		while (state == State.RECORDING) {
			int read = audioRecord.read(samples, 0, samples.length);
			if (read <= 0) {
				continue;
			}
			int peak = maxAmplitude;
			for (int i = 0; i < read; i++) {
				bytes[i * 2] = (byte) samples[i];
				bytes[i * 2 + 1] = (byte) (samples[i] >> 8);
				peak = Math.max(peak, Math.abs(samples[i]));
			}
			maxAmplitude = peak;
			synchronized (this) {
				if (state != State.RECORDING) {
					break;
				}
				try {
					file.write(bytes, 0, read * 2);
				} catch (IOException e) {
					state = State.ERROR;
					break;
				}
				payloadSize += read * 2;
			}
			if (listener == null) {
				continue;
			}
			if (maxDuration > 0 && payloadSize * 1000L >= maxDuration * bytesPerSecond) {
				listener.onEvent(this, RecorderEventListener.STOP_MAX_DURATION);
			} else if (maxFileSize > 0 && payloadSize + HEADER_SIZE >= maxFileSize) {
				listener.onEvent(this, RecorderEventListener.STOP_MAX_FILESIZE);
			}
		}
	}

	/**
	 * Ends the recording and completes the WAV header.
	 */
	@Override
	public synchronized void stop() {
		if (state != State.RECORDING) {
			state = State.ERROR;
			throw new IllegalStateException("stop() called in state " + state);
		}
		state = State.STOPPED;
		audioRecord.stop();
		try {
			writeHeader();
			file.close();
		} catch (IOException e) {
			state = State.ERROR;
		}
	}

	private void writeHeader() throws IOException {
		int byteRate = sampleRate * channels * 2;
		file.seek(0);
		file.writeBytes("RIFF");
		file.writeInt(Integer.reverseBytes(36 + payloadSize));
		file.writeBytes("WAVEfmt ");
		file.writeInt(Integer.reverseBytes(16));
		file.writeShort(Short.reverseBytes((short) 1));
		file.writeShort(Short.reverseBytes((short) channels));
		file.writeInt(Integer.reverseBytes(sampleRate));
		file.writeInt(Integer.reverseBytes(byteRate));
		file.writeShort(Short.reverseBytes((short) (channels * 2)));
		file.writeShort(Short.reverseBytes((short) 16));
		file.writeBytes("data");
		file.writeInt(Integer.reverseBytes(payloadSize));
	}

	/**
	 * The loudest sample since the last call.
	 */
	@Override
	public int getMaxAmplitude() {
		int peak = maxAmplitude;
		maxAmplitude = 0;
		return peak;
	}

	/**
	 * Back to INITIALIZING; a running recording is ended first.
	 */
	@Override
	public void reset() {
		if (state == State.RECORDING) {
			stop();
		}
		closeFile();
		outputFile = null;
		state = State.INITIALIZING;
	}

	@Override
	public void release() {
		if (state == State.RECORDING) {
			stop();
		}
		closeFile();
		audioRecord.release();
	}

	private void closeFile() {
		try {
			if (file != null) {
				file.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
