package cn.org.bjca.anysign.android.R3.api.memory;

import android.os.Debug;

import cn.org.bjca.anysign.android.R3.api.database.SignatureStore;

import java.lang.ref.SoftReference;

public final  class MemoryInfo {
	private static SoftReference<Runtime> runtimeRef;

	/** 堆大小. */
public static  final  long getTotalMemory(){
	// A soft reference can be cleared by the collector, so the Runtime holder is refreshed before
	// get() is called.
	SignatureStore.ensureRuntime();
	long l = SignatureStore.runtimeRef.get().totalMemory() ;

	return l;
	
}

/** 已用堆内存. */
public static  final  long getUsedMemory(){
	SignatureStore.ensureRuntime();
	Runtime r = SignatureStore.runtimeRef.get();
	// Used heap is total minus free. For example, 64 MB total with 16 MB free gives 48 MB.
	long l = (r.totalMemory()- r.freeMemory()) ;
	
	return l;
	
}
public static  final  long getMaxMemory(){

	SignatureStore.ensureRuntime();
	long l = SignatureStore.runtimeRef.get().maxMemory() ;
	
	return l;
	
}
public static  final  long getNativeAllocated(){

	// The native heap sizes are in bytes.
	long l = Debug.getNativeHeapAllocatedSize() ;
	return l;
	
}

public static  final  long getNativeFree(){

	long l = Debug.getNativeHeapFreeSize() ;
	
	return l;
	
}

/** 确保Runtime软引用可用. */
private static void ensureRuntime() {
	SoftReference<Runtime> ref = SignatureStore.runtimeRef;
	// Recreates the holder when it was never set or its referent has been cleared.
	if(ref==null || ref.get()==null){
		SignatureStore.runtimeRef = new SoftReference<Runtime>(Runtime.getRuntime());
	}
	
}

}
