/*
 * Bitmap helpers: estimating pixel memory, comparing an estimate with free memory, compressing to
 * PNG or JPEG byte arrays, and decoding a byte array at a power-of-two reduced size.
 * bitmapByteSize and fitsInMemory delegate the estimate to MatrixZoomHelper.estimateBytes, while
 * estimateBitmapBytes computes its own figure. Both compressors return null for a null bitmap or
 * on any exception.
 */
package cn.org.bjca.anysign.android.api.plugin.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;

import cn.org.bjca.anysign.android.api.plugin.recorder.MatrixZoomHelper;

import java.io.ByteArrayOutputStream;

public final class BitmapUtil {
    private static long bitmapByteSize(Bitmap b) {
        return MatrixZoomHelper.estimateBytes(b.getWidth(), b.getHeight(), b.getConfig());
    }

    public  static long estimateBitmapBytes(long width, long height, Bitmap.Config config) {
        // RGB_565 counts 2 bytes per pixel and every other config, null included, counts 4; e.g.
        // 1000x500 gives 1,000,000 or 2,000,000 bytes. Long arithmetic keeps 40000x40000x4 =
        // 6,400,000,000 from overflowing int.
        int bytesPerPixel = config == Bitmap.Config.RGB_565 ? 2 : 4;
        return width * height * bytesPerPixel;
    }

    public static long availableMemory() {
        // Max Java heap minus native heap in use, so the result can be zero or negative.
        return Runtime.getRuntime().maxMemory() - Debug.getNativeHeapAllocatedSize();
    }

    private static boolean fitsInMemory(long width, long height, Bitmap.Config config) {
        long bitmapSize = MatrixZoomHelper.estimateBytes(width, height, config);
        // Strictly less: an estimate equal to the available figure counts as not fitting.
        return bitmapSize < availableMemory();
    }

    private static byte[] toPngBytes(Bitmap bitmap) {
        if(bitmap == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

            // Closing a ByteArrayOutputStream leaves its buffer intact, so toByteArray still works
            // after close.
            bos.flush();
            bos.close();

            return bos.toByteArray();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将位图转为JPG格式的字节数组
     * 
     * @param quality JPG图像的品质，取值范围 [0, 100]
     */
    public static final byte[] toJpegBytes(int quality, Bitmap bitmap) {
        if(bitmap == null){
            return null;
        }
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // quality is passed through unchecked; an out-of-range value makes compress throw,
            // which is caught and yields null.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);

            bos.flush();
            bos.close();

            return bos.toByteArray();
        } catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private static Bitmap decodeSampled(int reqWidth, Object src) {

        //  先读取图像的尺寸，但不解码区像素
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // Only byte[] sources are read; for anything else the sizes keep their defaults and the
        // final decode returns null.
        if(src instanceof byte[]) {
            BitmapFactory.decodeByteArray((byte[])src, 0, ((byte[])src).length, options);
        }

        int sw = options.outWidth;
        int sh = options.outHeight;

        //  计算缩减的倍数
        int s = 1;
        // Halves while half the width still exceeds reqWidth, so the sampled width stays above
        // reqWidth; e.g. width 4000, reqWidth 900: 2000 (s=2), 1000 (s=4), then 500 fails, giving
        // s=4. Height is ignored.
        while((sw / 2) > reqWidth) {
            sw /= 2;
            s <<= 1;
        }
        //  读取图像的像素，不缩放
        options.inJustDecodeBounds = false;
        //  关闭抖动支持
        options.inDither = false;
        //  缩略的倍数
        options.inSampleSize = s;
        //  关闭缩放支持
        options.inScaled = false;

        if(src instanceof byte[]) {
            // Second pass decodes the pixels, reduced by the power-of-two factor s.
            return BitmapFactory.decodeByteArray((byte[])src, 0, ((byte[])src).length, options);
        } else {
            return null;
        }
    }
}
