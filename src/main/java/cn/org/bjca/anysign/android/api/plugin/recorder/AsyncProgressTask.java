/*
 * Shows a modal progress dialog for the life of an AsyncTask. The dialog appears with the given
 * message before the background work, shows each string the task publishes, and closes when the
 * work finishes or is cancelled. Subclasses supply doInBackground and publish progress as Strings.
 */
package cn.org.bjca.anysign.android.api.plugin.recorder;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Window;

/**
 * AsyncTask with ProgressDialog
 */
public abstract class AsyncProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	
	private ProgressDialog progressDialog;
	private String message;
	
	public AsyncProgressTask(Context context,String message){
		if(context == null) 
			throw new IllegalArgumentException("parameter context could not be null");
		progressDialog = new ProgressDialog(context);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCanceledOnTouchOutside(false);
		// Neither the back key nor outside touches close the dialog, so only onPostExecute or
		// onCancelled dismisses it.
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
	
	@Override
    protected void onProgressUpdate(Progress... progress) {
		// Only the first progress value is read, and it must be a String or the cast throws
		// ClassCastException; publishing with no values throws ArrayIndexOutOfBoundsException.
		String msg = (String) progress[0];
		progressDialog.setMessage(msg);
		super.onProgressUpdate(progress);
	}
	
	@Override
	protected void onCancelled() {
		progressDialog.dismiss();
		super.onCancelled();
	}
	
	private void updateMessage(String msg){
		progressDialog.setMessage(msg);
	}
	
}
