package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

/**
 * 为脸部特征预留空间
 */
public class FaceFeature {	
	
}
