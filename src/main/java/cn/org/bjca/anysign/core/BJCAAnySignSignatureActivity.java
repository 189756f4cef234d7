/*
 * Full-screen, untitled activity that hosts the signature view: on creation it has the dialog
 * manager singleton build the view and sets it as content, and on destruction it resets that
 * manager.
 */
package cn.org.bjca.anysign.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BJCAAnySignSignatureActivity extends Activity {

	private SignatureDialogManager dialogManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must precede setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialogManager = SignatureDialogManager.getInstance();
		dialogManager.setContext(this);
		dialogManager.showSignatureDialog();
		View view = dialogManager.getDialogView();
		setContentView(view);
		// Registers this activity statically with both input API classes.
		BJCAAnySignBjcaSingleInputApiNew.setMyActivity(BJCAAnySignSignatureActivity.this);
		BJCAAnySignAbsSingleInputApi.setmActivity(BJCAAnySignSignatureActivity.this);

	}

	@Override
	protected void onDestroy() {
		dialogManager.reset();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming the back key keeps it from closing the activity; other keys return false
			// without reaching super.
			return true;
		}
		return false;
	}

}
