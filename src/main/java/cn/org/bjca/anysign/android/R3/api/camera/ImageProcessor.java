/*
 * Runs pixel filters over one Android bitmap held in the bitmap field: grayscale, Otsu
 * binarization, per-channel thresholding, edge detection, inversion, a horizontal median,
 * brightening and a split into text rows. Each pixel filter copies the bitmap into the shared
 * pixels scratch array, rewrites it, recycles the old bitmap, and then stores and returns a new
 * ARGB_8888 one. A bitmap returned by one call is therefore recycled by the next call, and callers
 * must not keep using it. Both binarizing paths take their cut-off from otsuThreshold, which runs
 * over a byte luma array. Static helpers estimate bitmap memory, encode a bitmap to PNG or JPEG,
 * and decode a byte array with power-of-two subsampling.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Debug;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageProcessor {

    private Bitmap bitmap;
    private int width;
    private int height;
    /**
     * Scratch buffer of width*height ARGB values in row-major order (index y*width+x), reused by
     * every pixel filter. Width and height are fixed at construction, so the filters assume the
     * bitmap keeps its original size.
     */
    private int[] pixels;

    public ImageProcessor(Bitmap jobImage) {
        bitmap = jobImage;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
    }

    /**
     * recycle bitmap
     */
    private void recycleBitmap() {
        // Skips a null or already recycled bitmap, so a second call does nothing. Afterwards
        // bitmap is null and the filters need a new instance.
        if( bitmap != null && !bitmap.isRecycled() ){
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Unlike binarize, this tests each colour channel separately against the luma-derived
     * threshold, so a pixel can become any of eight pure colours and keeps its alpha. Example with
     * threshold 120: (200, 90, 130) becomes (255, 0, 255).
     */
    private Bitmap binarizeChannels() {
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] Y = new byte[pixels.length];

        for (int i = 0; i < pixels.length; i++) {
            Y[i] = (byte) (0.229 * Color.red(pixels[i]) + 0.587 * Color.green(pixels[i]) + 0.144 * Color.blue(pixels[i]));
        }

        // The threshold is chosen on luma but applied to raw channel values in the loop below.
        int gravyValue = otsuThreshold(Y, width, height);

        for (int i = 0; i < width * height; i++) {
            int alpha = Color.alpha(pixels[i]);
            int red = ((Color.red(pixels[i]) > gravyValue) ? 255 : 0);
            int green = (Color.green(pixels[i]) > gravyValue) ? 255 : 0;
            int blue = (Color.blue(pixels[i]) > gravyValue) ? 255 : 0;
            pixels[i] = alpha << 24 | red << 16 | green << 8 | blue;
        }
        bitmap.recycle();
        bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    /**
     * @return the bitmap
     */
    private Bitmap getBitmap() {
        return bitmap;
    }

    // Edge detection from the right and lower neighbour differences of each channel
    private Bitmap detectEdges()
    {
        // Rewrites pixels in place in row-major order. Each pixel reads only its right and lower
        // neighbours, which are not yet rewritten, so it still sees original values; the one-pixel
        // border keeps its input colour. Example for red: centre 100, right 130, below 60 gives
        // |30| + |-40| = 70, and sums above 255 are clamped.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int A = Color.alpha(pixels[y * width + x]);
                int vDeltaR = Color.red(pixels[y * width + x + 1]) - Color.red(pixels[y * width + x]);
                int hDeltaR = Color.red(pixels[(y + 1) * width + x]) - Color.red(pixels[y * width + x]);
                int tmpR = Math.abs(vDeltaR) + Math.abs(hDeltaR);

                int vDeltaG = Color.green(pixels[y * width + x + 1]) - Color.green(pixels[y * width + x]);
                int hDeltaG = Color.green(pixels[(y + 1) * width + x]) - Color.green(pixels[y * width + x]);
                int tmpG = Math.abs(vDeltaG) + Math.abs(hDeltaG);

                int vDeltaB = Color.blue(pixels[y * width + x + 1]) - Color.blue(pixels[y * width + x]);
                int hDeltaB = Color.blue(pixels[(y + 1) * width + x]) - Color.blue(pixels[y * width + x]);
                int tmpB = Math.abs(vDeltaB) + Math.abs(hDeltaB);

                int newPix;
                int newR = ((tmpR > 255) ? 255 : tmpR);
                int newG = ((tmpG > 255) ? 255 : tmpG);
                int newB = ((tmpB > 255) ? 255 : tmpB);
                // Packs A, R, G and B into one 0xAARRGGBB int. Each channel must already be within
                // 0..255, or it would spill into the next channel.
                newPix = ((((A << 8) | newR) << 8) | newG) << 8 | newB;
                pixels[y * width + x] = newPix;
            }
        }
        bitmap.recycle();
        bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    // Inverts the RGB channels, keeping alpha
    private Bitmap invert()
    {
        // Each channel c becomes 255 - c, so red 200 becomes 55. Every pixel is covered, border
        // included, so applying the filter twice restores the colours.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int A = Color.alpha(pixels[y * width + x]);
                int R = Color.red(pixels[y * width + x]);
                int B = Color.blue(pixels[y * width + x]);
                int G = Color.green(pixels[y * width + x]);

                int newPix;
                int black = 255;
                int newR = black - R;
                int newG = black - G;
                int newB = black - B;

                newPix = ((((A << 8) | newR) << 8) | newG) << 8 | newB;
                pixels[y * width + x] = newPix;
            }
        }
        bitmap.recycle();
        bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    private Bitmap medianFilter() {
        // horizontal three-pixel median filter per channel
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int A = Color.alpha(pixels[y * width + x]);

                int R0 = Color.red(pixels[y * width + x - 1]);
                int R1 = Color.red(pixels[y * width + x]);
                int R2 = Color.red(pixels[y * width + x + 1]);
                int med;
                // Nested comparisons pick the middle of three values without sorting. Example
                // R0=10, R1=50, R2=30: R0 < R1, R0 is not above R2, and R1 is above R2, so med =
                // 30.
                if (R0 >= R1) {
                    if (R1 < R2) {
                        if (R0 >= R2)
                            med = R2;
                        else
                            med = R0;
                    } else
                        med = R1;
                } else     // (R0 < R1)
                {
                    if (R0 > R2)
                        med = R0;
                    else if (R1 > R2)
                        med = R2;
                    else
                        med = R1;
                }
                int newR, newG, newB;
                newR = med;

                R0 = Color.green(pixels[y * width + x - 1]);
                R1 = Color.green(pixels[y * width + x]);
                R2 = Color.green(pixels[y * width + x + 1]);
                if (R0 >= R1) {
                    if (R1 < R2) {
                        if (R0 >= R2)
                            med = R2;
                        else
                            med = R0;
                    } else
                        med = R1;
                } else     // (R0 < R1)
                {
                    if (R0 > R2)
                        med = R0;
                    else if (R1 > R2)
                        med = R2;
                    else
                        med = R1;
                }
                newG = med;
                R0 = Color.blue(pixels[y * width + x - 1]);
                R1 = Color.blue(pixels[y * width + x]);
                R2 = Color.blue(pixels[y * width + x + 1]);
                if (R0 >= R1) {
                    if (R1 < R2) {
                        if (R0 >= R2)
                            med = R2;
                        else
                            med = R0;
                    } else
                        med = R1;
                } else     // (R0 < R1)
                {
                    if (R0 > R2)
                        med = R0;
                    else if (R1 > R2)
                        med = R2;
                    else
                        med = R1;
                }
                newB = med;

                pixels[y * width + x] = ((((A << 8) | newR) << 8) | newG) << 8 | newB;
            }
        }
        bitmap.recycle();
        bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    // Linear brightness boost, clamped to 255
    private Bitmap brighten()
    {
        // Each channel becomes (int)(c * 1.1 + 30), capped at 255. For example, 100 gives 140, and
        // 210 gives 261, which is capped. No channel ends below 30, so pure black becomes (30, 30,
        // 30); alpha is unchanged.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < width * height; i++) {
            int A = Color.alpha(pixels[i]);
            int R = Color.red(pixels[i]);
            int G = Color.green(pixels[i]);
            int B = Color.blue(pixels[i]);
            double rate;

            rate = 1.1;

            int newR = (int) (R * rate + 30);
            int newG = (int) (G * rate + 30);
            int newB = (int) (B * rate + 30);

            newR = (newR >= 255 ? 255 : newR);
            newG = (newG >= 255 ? 255 : newG);
            newB = (newB >= 255 ? 255 : newB);
            pixels[i] = ((((A << 8) | newR) << 8) | newG) << 8 | newB;
        }
        bitmap.recycle();
        bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    /**
     * Draws the bitmap through a zero-saturation colour matrix onto a new bitmap of the same size,
     * without touching the pixels array; the local width and height shadow the fields. The source
     * is recycled only after drawBitmap has read it.
     */
    public final Bitmap toGrayscale() {
        int height = this.bitmap.getHeight();
        int width = this.bitmap.getWidth();

        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Paint paint = new Paint();
        ColorMatrix localColorMatrix = new ColorMatrix();
        localColorMatrix.setSaturation(0.0F);
        ColorMatrixColorFilter localColorFilte = new ColorMatrixColorFilter(localColorMatrix);
        paint.setColorFilter(localColorFilte);
        canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, paint);

        this.bitmap.recycle();
        this.bitmap = b;
        return this.bitmap;
    }

    /**
     * RowRange Class
     */
    final class RowRange {

        /**
         * A vertical span of one row band in source pixels. The crop uses height bottom - top, so
         * top is included and bottom is not.
         */
        public int top, bottom;

        public RowRange(int top, int bottom) {
            this.top = top;
            this.bottom = bottom;
        }
    }

    /**
     * crop bmp by line mode
     */
    private ArrayList<Bitmap> splitRows() {

        // Finds runs of consecutive rows with at least one pixel exactly equal to Color.WHITE;
        // near-white or translucent pixels do not count. Each run is widened by two rows above and
        // below, cropped at full width and doubled in size. Example: white in rows 10 to 14 and
        // none in row 15 gives range 8 to 17, a 9-row crop scaled to 18 rows.
        ArrayList<Bitmap> list = new ArrayList<Bitmap>();
        List<RowRange> all = new ArrayList<RowRange>();

        int basey = 0;
        boolean isOutRange = false;
        // The outer one-pixel border is never scanned, and a run still open at the last scanned
        // row is not added to the list.
        for (int i = 1; i < height - 1; i++) {
            // current line contains white pixel?
            boolean temp = false;

            for (int j = 1; j < width - 1; j++) {
                // basey is set only on the first white pixel of a run; later white pixels just
                // mark the row as containing white.
                if (!isOutRange && bitmap.getPixel(j, i) == Color.WHITE) {
                    isOutRange = true;
                    basey = i - 2;
                    temp = true;
                } else if (bitmap.getPixel(j, i) == Color.WHITE) {
                    temp = true;
                }
            }

            // line end, crop it
            if (isOutRange && !temp) {
                isOutRange = false;
                all.add(new RowRange(basey, i + 2));
            }
        }

        for (RowRange range : all) {
            Bitmap bt = Bitmap.createBitmap(bitmap, 0, range.top, bitmap.getWidth(), (range.bottom - range.top));
            bt = Bitmap.createScaledBitmap(bt, (bt.getWidth() << 1), (bt.getHeight() << 1), true);
            list.add(bt);
        }

        return list;
    }

    /**
     * Otsu-style search over h rows of w values spaced ns apart in L, each value in 0..255. row is
     * the same array as L, so each arraycopy moves the next row over the first w entries of the
     * caller's array. L must hold h*ns + w entries, because a copy follows the last row too. Class
     * one holds values below k, and the means are truncated integer quotients.
     */
    private int histogramThreshold(int[] L, int w, int h, int ns) {
        int[] histogram = new int[256];
        int grandMom = 0, grandFre = 0;
        double betamax = 0;
        int threshold = 0;
        int offset = 0;
        int[] row = L;

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                histogram[row[x]]++;
            }
            offset += ns;
            System.arraycopy(L, offset, row, 0, w);
        }

        for (int i = 0; i < 256; i++) {
            grandMom += histogram[i];
            grandFre += histogram[i] * i;
        }

        for (int k = 0; k < 256; k++) {
            int m1 = 0, f1 = 0;
            for (int i = 0; i < k; i++) {
                m1 += histogram[i];
                f1 += histogram[i] * i;
            }
            double mean1 = (m1 > 0) ? f1 / m1 : 0.0;
            double mean2 = (grandMom - m1 > 0) ? (grandFre - f1) / (grandMom - m1) : 0.0;
            double variance = m1 * (grandMom - m1) * (mean1 - mean2) * (mean1 - mean2);

            // Keeps the first k with the largest variance, or 0 if no variance is positive.
            if (variance > betamax) {
                betamax = variance;
                threshold = k;
            }
        }

        return threshold;
    }

    /**
     * Walks rows like histogramThreshold but adds the counts into the caller's histogram, so
     * repeated calls accumulate. It overwrites the start of L the same way and returns true in
     * every case.
     */
    private boolean accumulateHistogram(int[] L, int w, int h, int ns, int[] histogram) {
        int offset = 0;
        int[] row = L;

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                histogram[row[x]]++;
            }

            offset += ns;
            copyRow(row, offset, L, w);
        }

        return true;
    }

    /**
     * Copies w entries of s, starting at o, into the start of t; the target comes first, unlike
     * System.arraycopy.
     */
    private static void copyRow(int[] t, int o, int[] s, int w) {
        System.arraycopy(s, o, t, 0, w);
    }

    /**
     * Builds a 256-bin histogram of unsigned luma and normalizes it to probabilities. For each k
     * it splits the values into those up to k and those above, scoring w1*w2*(mean1 - mean2)^2,
     * and returns the first k with the top score. An empty side gives 0/0 = NaN, which fails the
     * comparison, so an image of a single grey level returns 0.
     */
    private static int otsuThreshold(byte[] Y, int w, int h) {
        double maxVariance = 0;
        int[] MN = new int[256];
        float[] u = new float[256];
        double u1, u2, u3 = 0;
        double w1, w2;
        int t;
        int i, j, k;
        int threshold;

        for (i = 0; i < h; i++) {
            for (j = 0; j < w; j++) {

                // Negative bytes map back to their unsigned value: -56 gives 200.
                MN[(Y[i * w + j] < 0) ? (256 + Y[i * w + j]) : Y[i * w + j]]++;
            }
        }

        for (i = 0; i < 256; i++) {
            u[i] = (float) MN[i] / (h * w);
        }

        u3 = 0;
        t = 0;
        for (k = 0; k < 256; k++) {
            u1 = u2 = w1 = w2 = 0;
            for (i = 0; i < 256; i++) {
                if (i <= k) {
                    w1 += u[i];
                    u1 += i * u[i];
                } else {
                    w2 += u[i];
                    u2 += i * u[i];
                }
            }
            // u1/w1 and u2/w2 are the class means, because u1 and u2 are probability-weighted
            // sums.
            u3 = (float) (w1 * w2 * Math.pow((u1 / w1 - u2 / w2), 2));
            if (u3 > maxVariance) {
                maxVariance = u3;
                t = k;
            }

        }
        threshold = t;
        return threshold;
    }

    /**
     * Sets each pixel to opaque white when its unsigned luma is strictly above the Otsu threshold,
     * otherwise to opaque black. The source alpha is discarded.
     */
    public final Bitmap binarize() {
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] Y = new byte[pixels.length];

        for (int i = 0; i < pixels.length; i++) {
            // The double narrows to byte and keeps the low eight bits, so 200.5 is stored as -56
            // and read back as 200 below.
            Y[i] = (byte) (0.229 * Color.red(pixels[i]) + 0.587 * Color.green(pixels[i]) + 0.144 * Color.blue(pixels[i]));
        }

        int threshold = otsuThreshold(Y, width, height);

        for (int i = 0; i < pixels.length; i++) {

            // Example with threshold 120: a stored -56 compares as 200 and turns white, while 90
            // or exactly 120 turns black.
            if (Y[i] < 0) {
                if ((256 + Y[i]) > threshold) {
                    pixels[i] = Color.WHITE;
                } else {
                    pixels[i] = Color.BLACK;
                }
            } else {
                if (Y[i] > threshold) {
                    pixels[i] = Color.WHITE;
                } else {
                    pixels[i] = Color.BLACK;
                }
            }

        }

        bitmap.recycle();
        bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    /**
     * Mean of the 3x3 block centred on srcImage[x][y], where x indexes rows bounded by height and
     * y indexes columns bounded by width. Neighbours outside the array count as 0xFF, pulling
     * edges toward white. At corner (0,0), five missing neighbours add 1275 before the integer
     * division by 9.
     */
    private static int averageNeighborhood(int[][] srcImage, int x, int y, int height, int width) {
        int neighbor = 0;
        neighbor += srcImage[x][y];
        neighbor += (x == 0) ? 0xFF : srcImage[x - 1][y];
        neighbor += (x == 0 || y == 0) ? 0xFF : srcImage[x - 1][y - 1];
        neighbor += (x == 0 || y == width - 1) ? 0xFF : srcImage[x - 1][y + 1];
        neighbor += (y == 0) ? 0xFF : srcImage[x][y - 1];
        neighbor += (y == width - 1) ? 0xFF : srcImage[x][y + 1];
        neighbor += (x == height - 1) ? 0xFF : srcImage[x + 1][y];
        neighbor += (x == height - 1 || y == 0) ? 0xFF : srcImage[x + 1][y - 1];
        neighbor += (x == height - 1 || y == width - 1) ? 0xFF : srcImage[x + 1][y + 1];
        return neighbor / 9;
    }

    /**
     * Leaves bitmap null and pixels unallocated, so only the static helpers work on such an
     * instance.
     */
    public ImageProcessor() {}

    private static long estimateBytes(final Bitmap bitmap) {
        return estimateBitmapBytes(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

    /**
     * Counts 2 bytes per pixel for RGB_565 and 4 for any other config, null included. For example,
     * 640 x 480 ARGB_8888 gives 1,228,800 bytes; long arithmetic keeps large sizes from
     * overflowing.
     */
    public static long estimateBitmapBytes(final long w, final long h, final Bitmap.Config configuration) {
        final long pixels = w * h;
        final long bytesPerPixel = configuration == Bitmap.Config.RGB_565 ? 2 : 4;
        return pixels * bytesPerPixel;
    }

    public static long availableMemory() {
        final Runtime runtime = Runtime.getRuntime();
        // The Java heap ceiling from the runtime minus the native heap bytes currently allocated,
        // as reported by Debug.
        return runtime.maxMemory() - Debug.getNativeHeapAllocatedSize();
    }

    private static boolean canAllocate(final long w, final long h, final Bitmap.Config configuration) {
        final long bytes = estimateBitmapBytes(w, h, configuration);
        final long availableMemorySize = availableMemory();
        // Strictly less than: an estimate equal to the available memory counts as not enough.
        return bytes < availableMemorySize;
    }

    private static byte[] toPngBytes(final Bitmap srcBm) {

        // Returns null for a null bitmap or when compression throws; otherwise returns the whole
        // PNG encoding.
        if (null == srcBm) {
            return null;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            srcBm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            baos.flush();
            baos.close();
            return baos.toByteArray();
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] toJpegBytes(int quality, final Bitmap srcBm) {

        if (null == srcBm) {
            return null;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Same as toPngBytes but JPEG at the caller's quality, which Bitmap.compress expects
            // in 0..100.
            srcBm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            baos.flush();
            baos.close();
            return baos.toByteArray();
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the bounds first, then halves the width while the half still exceeds minWide,
     * doubling inSampleSize each time, and decodes again. Example: width 3000 and minWide 640 give
     * halves 1500 and 750, so the scale is 4 and the result is about 750 wide. A source that is
     * not a byte array returns null.
     */
    private static Bitmap decodeSampledBitmap(final int minWide, final Object srcObj) {

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;

        if (srcObj instanceof byte[]) {
            byte[] obj = (byte[]) srcObj;
            BitmapFactory.decodeByteArray(obj, 0, obj.length, option);
        }

        int scale = 1;

        int wide = option.outWidth;
        int high = option.outHeight;

        while (wide / 2 > minWide) {
            wide /= 2;
            scale <<= 1;
        }

        option.inJustDecodeBounds = false;
        option.inDither = false;
        option.inSampleSize = scale;
        option.inScaled = false;

        if (srcObj instanceof byte[]) {
            byte[] obj = (byte[]) srcObj;
            return BitmapFactory.decodeByteArray(obj, 0, obj.length, option);
        } else {
            return null;
        }
    }
}
