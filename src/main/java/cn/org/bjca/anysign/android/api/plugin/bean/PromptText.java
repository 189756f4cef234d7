/*
 * Holds Chinese message and button text as public, non-final static strings that any caller can
 * reassign; isFirstState returns true only for state 1.
 */
package cn.org.bjca.anysign.android.api.plugin.bean;

public final class PromptText {
	public  static String analyzingMessage = "正在分析图片，请稍候…";
	public  static String faceFailMessage = "系统检测不到人脸图像或照片模糊，请重新拍照";
	public  static String retakeLabel = "重拍";
	public  static String confirmLabel = "确定";

    private static int selectedState = 1;

    private static String extraMessage;

    private static boolean isFirstState(int state){
        switch(state){
            case 1:  return true;

            default: return false;
        }
    }
}
