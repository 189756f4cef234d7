/*
 * Wraps GraphicUtil's face detection behind static calls: a detector is opened from a cascade XML
 * file, images are checked with doFaceDetect, and release frees it. The Context variant first
 * copies a raw resource into an app-private "cascade" directory, then opens it from that path. No
 * handle is passed between calls, so init must come before doFaceDetect.
 */
package cn.org.bjca.anysign.android.api.plugin.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

// 对 GraphicUtil 人脸检测接口的封装
public class AnySignFaceDetector {
    /**
     * 人脸检测器初始化的方法, 通过资源ID文件
     */
    public static boolean init(Context cxt, int rawRes) {
        // A null Context yields false without touching GraphicUtil.
        if (cxt == null)
            return false;

        try {
            InputStream is = cxt.getResources().openRawResource(rawRes); // 将人脸检测的XML配置文件文件放入应用包中，读取该文件

            File cascadeDir = cxt.getDir("cascade", Context.MODE_PRIVATE);
            File cascade = new File(cascadeDir, "haarcascade_frontalface_alt.xml");
            FileOutputStream os;

            // The copy runs only when the file is missing, so an existing file is reused as is,
            // even if the resource has changed.
            if (!cascade.exists()) {
                //	将haarcascade_frontalface_alt.xml 保存到本地文件系统中
                os = new FileOutputStream(cascade);
                byte[] buffer = new byte[4096];
                int bytesRead;

                // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                while ((bytesRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }

                is.close();
                os.close();
            }

            // Reached for both freshly copied and existing files; the result is whatever
            // openFaceDetector reports.
            return GraphicUtil.openFaceDetector(cascade.getAbsolutePath());
        } catch (Exception e) {
            // Any I/O or resource failure, such as an unknown rawRes, is printed and ends in
            // false.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 人脸检测器初始化的方法, 通过文件全路径
     *
     * @param xmlPath 检测器文件的全路径
     * @return true 成功, false 失败！
     */
    public static boolean init(String xmlPath) {
        return GraphicUtil.openFaceDetector(xmlPath);
    }

    /**
     * 检测指定的图像中是否包含人脸
     *
     * @param img 待检查的图像
     * @return 图像中的人脸数量，如果不包含人脸，则返回的值为零
     */
    public static int doFaceDetect(Bitmap img) {
        // Each call allocates a new five-slot Rect array and passes a fixed 0.2f; the count comes
        // straight from GraphicUtil.
        return GraphicUtil.doFaceDetect(img, new Rect[5], 0.2f);
    }

    /**
     * 释放人脸检测器所占用的资源
     */
    public static boolean release() {
        return GraphicUtil.releaseFaceDetector();
    }

    /**
     * Runs when any instance is collected and calls the static release, which ends the detector
     * opened through the static init methods.
     */
    @Override
    protected void finalize() throws Throwable {
        release();

        super.finalize();
    }
}
