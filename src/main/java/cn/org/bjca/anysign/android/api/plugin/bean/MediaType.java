/*
 * Tags the kind of media delivered with saved data: photo or audio.
 */
package cn.org.bjca.anysign.android.api.plugin.bean;

public enum  MediaType {

	MEDIA_TYPE_PHOTO,
	MEDIA_TYPE_AUDIO;
}
