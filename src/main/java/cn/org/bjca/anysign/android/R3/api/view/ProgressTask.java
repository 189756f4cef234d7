/*
 * Ties a ProgressDialog to the AsyncTask lifecycle on the UI thread. The dialog is built in the
 * constructor, gets its message and is shown in onPreExecute, takes new text from publishProgress,
 * and is closed in onPostExecute or onCancelled. Subclasses supply doInBackground, and any
 * override of these callbacks must call super, or the dialog never appears or never closes.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Window;

/**
 * Shows a modal, untitled, non-cancelable dialog from onPreExecute until onPostExecute or
 * onCancelled.
 */
public abstract class ProgressTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	private ProgressDialog progressDialog = null;
	private String message = null;

	public ProgressTask(Context context, String message) {
		// A null context fails fast, before any dialog is created.
		if (context == null) {
			throw new IllegalArgumentException(
					"parameter context could not be null");
		}
		progressDialog = new ProgressDialog(context);
		// A transparent window background leaves only the dialog's content visible.
		progressDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		this.message = message;
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setMessage(message);
		progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Result result) {
		progressDialog.dismiss();
		super.onPostExecute(result);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onProgressUpdate(Progress... values) {
		// Only the first progress value is used and it is cast to String. Progress values must be
		// strings, and at least one must be passed.
		progressDialog.setMessage((String) values[0]);
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		progressDialog.dismiss();
		super.onCancelled();
	}

	private void updateMessage(String message) {
		progressDialog.setMessage(message);
	}
}
