/*
 * Reports Java heap and native heap figures in bytes. The Java heap getters first call
 * SignatureStore.ensureRuntime and then read the Runtime held in SignatureStore.runtimeRef. Native
 * figures come straight from android.os.Debug.
 */
package cn.org.bjca.anysign.android.R3.api.memory;

import android.os.Debug;

import cn.org.bjca.anysign.android.R3.api.database.SignatureStore;

import java.lang.ref.SoftReference;

public final  class MemoryInfo {
	private static SoftReference<Runtime> runtimeRef;

	/** 堆大小. */
public static  final  long getTotalMemory(){
	SignatureStore.ensureRuntime();
	return SignatureStore.runtimeRef.get().totalMemory();
	
}

/** 已用堆内存. */
public static  final  long getUsedMemory(){
	SignatureStore.ensureRuntime();
	Runtime r = SignatureStore.runtimeRef.get();
	// Used memory is heap size minus free heap, e.g. 64 MB total with 24 MB free gives 40 MB used.
	return r.totalMemory() - r.freeMemory();
	
}
public static  final  long getMaxMemory(){

	SignatureStore.ensureRuntime();
	return SignatureStore.runtimeRef.get().maxMemory();
	
}
public static  final  long getNativeAllocated(){

	return Debug.getNativeHeapAllocatedSize();
	
}

public static  final  long getNativeFree(){

	return Debug.getNativeHeapFreeSize();
	
}

/** 确保Runtime软引用可用. */
private static void ensureRuntime() {
	SoftReference<Runtime> ref = SignatureStore.runtimeRef;
	// Rebuilds the soft reference when it was never set or the collector has cleared it, so get()
	// returns a Runtime afterwards.
	if(ref==null || ref.get()==null){
		SignatureStore.runtimeRef = new SoftReference<Runtime>(Runtime.getRuntime());
	}
	
}

}
