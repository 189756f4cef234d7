/*
 * Handles a dialog click: only when the task's activity has a rotation pending does it run that
 * rotation and then clear the capturing flag; otherwise the click does nothing.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {
	
	private PhotoProcessTask task;

	ExitDialogClickListener(PhotoProcessTask task) {
		this.task = task;
	}

	public final void onClick(DialogInterface dialog, int i) {
		if (task.activity.rotationPending) {
			task.activity.executeRotation();
			task.activity.capturing=false;
		}
	}
}
