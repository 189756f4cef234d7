/*
 * Reports Java heap sizes from the Runtime and native heap sizes from android.os.Debug, all as
 * byte counts. Each Java-heap getter first calls ensureRuntime, which recreates the soft reference
 * when it is unset or cleared.
 */
package cn.org.bjca.anysign.android.api.system;

import android.os.Debug;

import java.lang.ref.SoftReference;

public class MemoryMonitor {

    private static SoftReference<Runtime> runtimeRef;

    public static final long getTotalMemory() {

        ensureRuntime();

        return runtimeRef.get().totalMemory();

    }

    public static final long getAllocatedMemory() {

        ensureRuntime();

        Runtime rt = runtimeRef.get();

        // Used heap is reserved minus free: 64 MB total with 20 MB free gives 44 MB.
        return rt.totalMemory() - rt.freeMemory();

    }

    public static final long getHeapSizeLimit() {

        ensureRuntime();

        return runtimeRef.get().maxMemory();

    }

    public static final long getNativeHeapAllocatedSize() {

        return Debug.getNativeHeapAllocatedSize();

    }

    public static final long getNativeHeapFreeSize() {

        return Debug.getNativeHeapFreeSize();

    }

    private static void ensureRuntime() {

        if (null == runtimeRef || runtimeRef.get() == null) {

            runtimeRef = new SoftReference<Runtime>(Runtime.getRuntime());

        }

    }

}
