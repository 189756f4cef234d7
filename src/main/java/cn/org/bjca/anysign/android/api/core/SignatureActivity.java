/*
 * Hosts the signing screen full-screen and without a title bar, choosing between a
 * handwritten-signature flow and a seal-signature flow from intent extras. JumpActivity stores the
 * caller's cache in a static field, then starts this activity with an index and a type tag.
 * onCreate reads both, takes the matching SignatureManager instance with that static cache, sets
 * the index and starts signing. The cache travels through static fields rather than the intent, so
 * JumpActivity must run before the activity is created.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.org.bjca.anysign.core.BJCAAnySignAbsSingleInputApi;
import cn.org.bjca.anysign.core.BJCAAnySignBjcaSingleInputApiNew;

public class SignatureActivity extends Activity {

    private SignatureManager screen = null;
    /**
     * These are static because the intent carries only the index and the type tag. The last
     * JumpActivity call for each cache kind sets the value every later instance reads.
     */
    private static AnySignMemcache memCache;
    private static AnySignSealMemcache sealMemCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set no Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //set full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int index = getIntent().getExtras().getInt("index");
        String subSessionId_remote = getIntent().getExtras().getString("type");
        int errcode = 0;
        // The tag "sps" selects the signature manager with memCache; "sds" selects the seal
        // manager with sealMemCache.
        if("sps".equals(subSessionId_remote)){
            screen = SignatureManager.getInstance(this,memCache);
            screen.setSignIndex(index);
            errcode = screen.startSignature();
        }else if("sds".equals(subSessionId_remote)){
            screen = SignatureManager.getSealInstance(this,sealMemCache);
            screen.setSignIndex(index);
            errcode = screen.startSealSignature();
        }
        // A nonzero start code is only logged. The content view is then not set, so no signing
        // view is shown.
        if(errcode != 0){
            Log.e("info",errcode+"");
        }else{
            this.setContentView(screen.getSingleView());
        }
        // Registers this activity with both input classes after setup, whether or not starting
        // succeeded.
        BJCAAnySignBjcaSingleInputApiNew.setMyActivity(this);
        BJCAAnySignAbsSingleInputApi.setmActivity(this);
    }

    @Override
    protected void onDestroy() {
        screen.reset();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key, so back does not finish the activity here. Other
        // keys return false without calling super.
        if(keyCode == KeyEvent.KEYCODE_BACK){

            return true;
        }
        return false;
    }

    /**
     * 跳转至印章签名页面<br>
     *
     * @param context
     * 上下文环境<br>
     *
     * @param signIndex
     * 签名关键字索引(由签名关键字集合确定)<br>
     *
     * @param memCache
     * 数据缓冲区<br>
     */
    public static void JumpActivity(Context context,int signIndex,AnySignMemcache memCache){
        // The cache is stored before the intent is sent, because onCreate reads it from this
        // field.
        SignatureActivity.memCache = memCache;
        Intent it;
        it =new Intent(context, SignatureActivity.class);
        it.putExtra("index", signIndex);
        it.putExtra("type","sps");
        context.startActivity(it);
    }

    /**
     * 跳转至印章签名页面<br>
     *
     * @param context
     * 上下文环境<br>
     *
     * @param signIndex
     * 签名关键字索引(由签名关键字集合确定)<br>
     *
     * @param memCache
     * 数据缓冲区<br>
     */
    public static void JumpActivity(Context context, int signIndex, AnySignSealMemcache memCache) {
        // The seal cache is stored before starting, for the same reason as in the signature
        // variant.
        SignatureActivity.sealMemCache = memCache;
        Intent it;
        it =new Intent(context, SignatureActivity.class);
        it.putExtra("index", signIndex);
        it.putExtra("type","sds");
        context.startActivity(it);

    }
}
