/*
 * Full-screen host for a comment-input screen. JumpActivity stores the memcache in a static field
 * and starts the activity with the comment index. onCreate passes that index to CommentSignManager
 * before showing the manager's view.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class CommentActivity extends Activity {
	private CommentSignManager presenter = null;
	private static AnySignMemcache memcache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		int massIndex = this.getIntent().getExtras().getInt("MassIndex");
		// Relies on JumpActivity having set memcache before the activity was started.
		this.presenter = CommentSignManager.getInstance(memcache);
		this.presenter.setCid(massIndex);
		this.presenter.setContext(this);
		int returnResult = this.presenter.show();
		// A nonzero show result is only logged, and the activity is left without any content view.
		if(returnResult != 0){
			Log.e("info", returnResult+"");
		}else{
			this.setContentView(this.presenter.getView());
		}
		// Registered whatever the show result was.
		SignCommentDialog.setActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.presenter.reset();
	}
	
	

	public static void JumpActivity(Context ctx, int mIndex, AnySignMemcache memcache) {
		CommentActivity.memcache = memcache;
		Intent intent = new Intent(ctx, CommentActivity.class);
		intent.putExtra("MassIndex", mIndex);
		ctx.startActivity(intent);
	}
}
