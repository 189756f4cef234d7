/*
 * Process-wide holder for pending signature data. It is a lazily created singleton that owns two
 * lists and returns them by reference, so callers fill and read them directly. The result listener
 * is a separate static field. getInstance uses double-checked locking on the volatile instance
 * field, so concurrent first calls build only one cache.
 */
package cn.org.bjca.anysign.core;

import cn.org.bjca.anysign.Interface.BJCAAnySignOnSignatureResultListener;

import java.util.ArrayList;

public class BJCAAnySignAnySignMemcache{
    private ArrayList<BJCAAnySignSignature> signatures;			// 待签数据列表
    private ArrayList<BJCAAnySignSignatureObj> signatureObjs;
    private static volatile BJCAAnySignAnySignMemcache instance = null;		// 缓存器实例
    private static BJCAAnySignOnSignatureResultListener resultListener;	// 签名结果监听器

    /**
     * 构造函数
     */
    private BJCAAnySignAnySignMemcache(){
        signatures= new ArrayList<>();
        signatureObjs=new ArrayList<>();
    }

    /**
     * 获取签名数据管理器单例对象
     * @return	对象
     */
    public static BJCAAnySignAnySignMemcache getInstance(){
        if (instance == null) {
            synchronized (BJCAAnySignAnySignMemcache.class) {
                if (instance == null) {
                    instance = new BJCAAnySignAnySignMemcache();
                }
            }
        }
        return instance;
    }

    /**
     * 设置签名结果监听器实例
     * @param listener    监听器实例
     */
    protected static void setResultListener(BJCAAnySignOnSignatureResultListener listener){
        resultListener = listener;
    }

    /**
     * 获取签名结果监听器实例
     * @return	监听器实例
     */
    protected static BJCAAnySignOnSignatureResultListener getResultListener(){
        return resultListener;
    }

    public ArrayList<BJCAAnySignSignature> getSignatures() {
        return signatures;
    }

    public ArrayList<BJCAAnySignSignatureObj> getSignatureObjs(){
        return signatureObjs;
    }

    /**
     * 清除缓存
     */
    public void clearAll(){
        // Only the signatures list is emptied; signatureObjs keeps its entries.
        signatures.clear();
    }

}
