/*
 * Static helpers reporting memory figures in bytes. The heap figures come from a Runtime read
 * through MemoryMonitor.Sample.runtimeRef, after calling MemoryMonitor.Sample.ensureRuntime. The
 * native heap figures come from android.os.Debug.
 */
package cn.org.bjca.anysign.memory;

import android.os.Debug;

import cn.org.bjca.anysign.core.util.MemoryMonitor;

import java.lang.ref.SoftReference;

public final class MemoryUtils
{
	private static SoftReference<Runtime> runtimeRef;

	/**
	 * 获得进程分配到的内存空间(byte)
	 */
	public static final long totalMemory()
	{
		MemoryMonitor.Sample.ensureRuntime();
		Runtime runtime = MemoryMonitor.Sample.runtimeRef.get();
		return runtime.totalMemory();
	}

	/**
	 * 获得进程已用内存(byte)
	 */
	public static final long usedMemory()
	{
		MemoryMonitor.Sample.ensureRuntime();
		Runtime runtime = MemoryMonitor.Sample.runtimeRef.get();
		// Heap memory in use is the allocated heap minus its free part, e.g. 64 MB total with 20
		// MB free gives 44 MB.
		return runtime.totalMemory() - runtime.freeMemory();
	}

	/**
	 * 获得进程最大可支配的内存(byte)
	 */
	public static final long maxMemory()
	{
		MemoryMonitor.Sample.ensureRuntime();
		// The ceiling the heap may grow to, as opposed to the amount currently allocated.
		return MemoryMonitor.Sample.runtimeRef.get().maxMemory();
	}

	/**
	 * 获得进程已用native内存(byte)
	 */
	public static final long nativeAllocated()
	{
		return Debug.getNativeHeapAllocatedSize();
	}

	/**
	 * 获得进程空闲的native内存(byte)
	 */
	public static final long nativeFree()
	{
		return Debug.getNativeHeapFreeSize();
	}
	
	private static void ensureRuntime()
	{
		SoftReference<Runtime> ref = MemoryMonitor.Sample.runtimeRef;
		if (ref == null || ref.get() == null)
		{
			MemoryMonitor.Sample.runtimeRef = new SoftReference<Runtime>(Runtime.getRuntime());
		}
	}

}
