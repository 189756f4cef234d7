/*
 * Turns a stream of three-axis readings into discrete turns among four directions. update pushes
 * each reading into three-sample buffers and averages them. The x and y averages drive an idle,
 * settling and confirmed state machine, so a direction is reported only after three consecutive
 * updates whose average stays beyond 7 on the same side. The result is offset by the constructor's
 * rotation and passed to the listener, and the same direction is not reported twice in a row.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OrientationDetector {

	public interface RotationListener {
		void onRotate(int newDirection);
	}

	private RotationListener listener;

	/**
	 * Candidate direction; meaningful only in the settling and confirmed states.
	 */
	private int direction;

	private int rotation;
	/**
	 * Last reported direction before rotation. It starts at 0x99, which matches none of the four
	 * directions, so the first turn is never suppressed.
	 */
	private int settledDirection;

	private int state;

	private static int DIRECTION_TOP = 0;
	private static int DIRECTION_LEFT = 1;
	private static int DIRECTION_BOTTOM = 2;
	private static int DIRECTION_RIGHT = 3;
	private static int DIRECTION_NONE = 4;
	private static int NO_DIRECTION = 0x99;
	private static final int STATE_IDLE = 1;
	private static final int STATE_SETTLING = 2;
	private static final int STATE_CONFIRMED = 3;

	/**
	 * Sensor axis value buffers.
	 */
	private float[] axisX;
	private float[] axisY;
	private float[] axisZ;

	/**
	 * This constructor allocates the buffers that update needs; the no-argument constructor does
	 * not.
	 */
	public OrientationDetector(int rotation) {
		settledDirection = 0x99;
		state = STATE_IDLE;
		axisX = new float[3];
		axisY = new float[3];
		axisZ = new float[3];
		this.rotation = rotation;
	}

	/**
	 * Buffers start at zero, so from rest three readings of x = 9 average 3, 6 and 9. Only the
	 * third moves the state from idle to settling, two more readings above 7 confirm the
	 * direction, and the fifth reports it. In idle, x is checked before y.
	 */
	public final void update(float x, float y, float z) {

		shiftIn(axisX, x);
		shiftIn(axisY, y);
		shiftIn(axisZ, z);

		float flaredX = average(axisX);
		float flaredY = average(axisY);

		switch (state) {
		case STATE_IDLE: {

			if (flaredX > 7 && settledDirection != DIRECTION_RIGHT) {
				state = STATE_SETTLING;
				direction = DIRECTION_RIGHT;
				return;
			}
			if (flaredX < -7 && settledDirection != DIRECTION_LEFT) {
				state = STATE_SETTLING;
				direction = DIRECTION_LEFT;
				return;
			}
			if (flaredY > 7 && settledDirection != DIRECTION_TOP) {
				state = STATE_SETTLING;
				direction = DIRECTION_TOP;
				return;
			}
			if (flaredY < -7 && settledDirection != DIRECTION_BOTTOM) {
				state = STATE_SETTLING;
				direction = DIRECTION_BOTTOM;
				return;
			}
			break;
		}
		case STATE_SETTLING: {
			if (flaredX > 7 && direction == DIRECTION_RIGHT) {
				state = STATE_CONFIRMED;
				return;
			}
			if (flaredX < -7 && direction == DIRECTION_LEFT) {
				state = STATE_CONFIRMED;
				return;
			}
			if (flaredY > 7 && direction == DIRECTION_TOP) {
				state = STATE_CONFIRMED;
				return;
			}
			if (flaredY < -7 && direction == DIRECTION_BOTTOM) {
				state = STATE_CONFIRMED;
				return;
			}
			state = STATE_IDLE;
			break;
		}
		case STATE_CONFIRMED: {
			if (flaredX > 7 && direction == DIRECTION_RIGHT) {
				state = STATE_IDLE;
				// With rotation 1, right (3) is reported as (3 + 1) % 4 = 0, the top value.
				notifyRotation(((DIRECTION_RIGHT + rotation) % 4));
				settledDirection = DIRECTION_RIGHT;
				return;
			}
			if (flaredX < -7 && direction == DIRECTION_LEFT) {
				state = STATE_IDLE;
				notifyRotation(((DIRECTION_LEFT + rotation) % 4));
				settledDirection = DIRECTION_LEFT;
				return;
			}
			if (flaredY > 7 && direction == DIRECTION_TOP) {
				state = STATE_IDLE;
				notifyRotation(((DIRECTION_TOP + rotation) % 4));
				settledDirection = DIRECTION_TOP;
				return;
			}
			if (flaredY < -7 && direction == DIRECTION_BOTTOM) {
				state = STATE_IDLE;
				notifyRotation(((DIRECTION_BOTTOM + rotation) % 4));
				settledDirection = DIRECTION_BOTTOM;
				return;
			}
			// A confirmed candidate that no longer holds falls back to idle without a report.
			state = STATE_IDLE;
		}
		}
	}

	public final void setListener(RotationListener listener) {
		this.listener = listener;
	}

	private void notifyRotation(int direction) {
		if (listener != null) {
			listener.onRotate(direction);
		}
	}

	/**
	 * The newest value goes to index 0, and the oldest drops off the end.
	 */
	private static void shiftIn(float[] buffer, float value) {
		for (int i = buffer.length - 1; i > 0; --i) {
			buffer[i] = buffer[i - 1];
		}
		buffer[0] = value;
	}

	private static float average(float[] data) {
		float sum = 0;
		for (int i = 0; i < data.length; i++) {
			sum += data[i];
		}
		return sum / data.length;
	}

	public OrientationDetector() {}

	/**
	 * Builds a view intent for a local file typed as application/pdf. FLAG_ACTIVITY_NEW_TASK lets
	 * it start from a context that is not an activity.
	 */
	private static Intent buildPdfIntent(final String fileName) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final Uri uri = Uri.fromFile(new File(fileName));
		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}
}
