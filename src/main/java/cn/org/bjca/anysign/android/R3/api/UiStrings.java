/*
 * Keeps user-facing prompt and button texts as public static strings that callers may read or
 * reassign at runtime, alongside a private step counter that starts at 1.
 */
package cn.org.bjca.anysign.android.R3.api;

public final class UiStrings {
    private static int stepIndex = 1;

    public static String analyzingMsg = "正在分析图片，请稍候…";
    public static String noFaceMsg = "未检测到人脸，请重新拍照";
    public static String confirmText = "确定";

    public static String afterText = "后";
    public static String beforeText = "前";
    private static String tipText;

    /**
     * Gives true only for 1.
     */
    private static boolean isValueOne(int value){
        boolean result = false;
        switch (value){
            case 1:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

}
