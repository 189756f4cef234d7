package cn.org.bjca.anysign.android.R3.api.Interface;

import android.location.Location;

import cn.org.bjca.anysign.android.R3.api.BioType;

/**
 * 音视频录制过程结果状态回调类。
 * application需要通过该回调类获取底层的录制结果通知。
 */
public abstract class RecordStatusListener {
    
    /**
     * 录音、录像开始时的回调
     * @param result    录制开始结果
     */
    public abstract void onStartRecording(int result);
    
    /**
     * 录音、录像结束时的回调
     * @param pressed  录制结束原因
     */
    public abstract void onStopRecording(int pressed);
    
    /**
     * 录音录像过程中，如果发现未授权某个权限的回调
     * @param code 未授权的权限类型
     */
    public abstract void onPermissionDenied(int code);
    
    /**
     * 录制数据拦截回调，默认返回true
     */
    public boolean onInterceptRecordedData(Object data,Object biodata,BioType type){
    	// Subclasses that do not override this keep the default of true for every piece of
    	// recorded data. The other non-abstract callbacks, including the deprecated geo ones, have
    	// empty bodies, so subclasses need only implement the abstract methods.
    	return true;
    }
    /**
     * 音视频数据回调
     * @param b 保存结果
     * @param data 音视频数据
     * @param type 生物特征类型
     */
    public abstract void onDataSaved(int b, Object data,BioType type);
    
    /**
     * 音视频录制过程中，获取地理信息结果通知---超时
     * @param keyCode Key标识位
     */
    @Deprecated
    public void onGeoRequestTimeout(int context, int keyCode) {};

    /**
     * 音视频录制过程中，获取地理信息结果通知---成功
     * @param keyCode Key标识位
     * @param location
     */
    @Deprecated
    public void onGeoObtained(int context, int keyCode, Location location) {};

    /**
     * 音视频录制过程中，用户关闭定位功能的回调
     * @param keyCode Key标识位
     * @param provider  关闭的定位类型
     */

    @Deprecated
    public void onGeoProviderDisabled(int context, int keyCode, String provider) {};

}
