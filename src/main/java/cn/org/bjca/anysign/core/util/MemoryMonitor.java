/*
 * Keeps an in-memory list of pen samples, each holding x, y, width and time, which add fills and
 * which clear, dump, getShortString and saveToFile read or empty. dump and saveToFile write one
 * line per sample in insertion order. The nested Sample type also offers static helpers that read
 * JVM heap figures through a lazily created soft reference to the Runtime, and native heap figures
 * from Debug.
 */
package cn.org.bjca.anysign.core.util;

import android.os.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Collects Sample records in memory and renders them as lines of x,y,width,time.
 */
public final class MemoryMonitor {

    /**
     * One recorded pen point: x, y, the stroke width (-1 when the pen lifts) and the event time.
     */
    public class Sample {

        /**
         * Holds the Runtime softly; ensureRuntime recreates the reference whenever it is null or
         * cleared.
         */
        public static SoftReference<Runtime> runtimeRef;

        private int x;
        private int y;
        private int width;
        private long time;

        public Sample(int x, int y, int width, long time) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.time = time;
        }

        public Sample() {
        }

        public static long totalMemory() {
            ensureRuntime();
            Runtime runtime = runtimeRef.get();
            return runtime.totalMemory();
        }
        /**
         * Used memory is the total heap minus its free part: 64 MB total with 20 MB free gives 44
         * MB.
         */
        public static long usedMemory() {
            ensureRuntime();
            Runtime runtime = runtimeRef.get();
            return runtime.totalMemory() - runtime.freeMemory();
        }
        public static long maxMemory() {
            ensureRuntime();
            Runtime runtime = runtimeRef.get();
            return runtime.maxMemory();
        }
        /**
         * Native heap figures come straight from Debug and do not need the Runtime reference.
         */
        public static long nativeAllocated() {
            return Debug.getNativeHeapAllocatedSize();
        }
        public static long nativeFree() {
            return Debug.getNativeHeapFreeSize();
        }


        /**
         * Creates the soft reference on first use and again after it is cleared; the heap helpers
         * above call it before reading.
         */
        public static void ensureRuntime() {
            if (runtimeRef == null || runtimeRef.get() == null) {
                runtimeRef = new SoftReference<>(Runtime.getRuntime());
            }
        }
    }

    /**
     * Samples in the order they were added; dump, getShortString and saveToFile walk it front to
     * back.
     */
    private ArrayList<Sample> records = new ArrayList<>();


    public void clear() {
        records.clear();
    }

    private ArrayList<Sample> getRecords() {
        return records;
    }

    private void addRecord(Sample sample) {
        records.add(sample);
    }

    /**
     * Wraps the four values in a new Sample and appends it; nothing is checked or deduplicated.
     */
    public void add(int x, int y, int width, long time) {
        records.add(new Sample(x, y, width, time));
    }

    /**
     * Writes the same text as dump to the named file, replacing any earlier contents.
     */
    private void saveToFile(String filename) {
        File file = new File(filename);
        try {
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            StringBuffer buffer = new StringBuffer();
            for (Sample sample : records) {
                buffer.append(sample.x + "," + sample.y + "," + sample.width + "," + sample.time + "\n");
            }
            // getBytes uses the platform default charset.
            outputStream.write(buffer.toString().getBytes());
            outputStream.flush();
            outputStream.close();
            // The list is emptied only after a successful write; on IOException the stack trace is
            // printed and the samples stay.
            records.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives one line per sample, so a sample 10, 20, 3, 1500 becomes "10,20,3,1500" and a newline;
     * an empty list gives an empty string.
     */
    public String dump() {
        ArrayList<Sample> list = records;
        StringBuffer buffer = new StringBuffer();
        for (Sample sample : list) {
            buffer.append(sample.x + "," + sample.y + "," + sample.width + "," + sample.time + "\n");
        }
        return buffer.toString();
    }


    /**
     * Writes only x and y, each followed by a comma, with no line breaks, for example
     * "3,1,4,2,".
     */
    public String getShortString() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < records.size(); i++) {
            Sample sample = records.get(i);
            buffer.append(sample.x + "," + sample.y + ",");
        }
        return buffer.toString();
    }

    public int size() {
        if (records == null) return 0;
        return records.size();
    }

    // 每秒采样数
    private int computeRate() {
        ArrayList<Sample> list = records;
        // This local int shadows the records field and holds the list's size.
        int records = list.size();
        if (records > 2) {
            // Samples per second over the span from the first to the last time, with the factor
            // 1000 treating time as milliseconds: 50 samples over 2000 give 25; two or fewer
            // samples give 0.
            return (int)((1000 * records) / (list.get(records-1).time - list.get(0).time));
        }
        return 0;
    }
}
