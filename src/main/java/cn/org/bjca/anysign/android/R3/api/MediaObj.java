/*
 * Describes an audio or video data item. It keeps a media type and a format, and each setter
 * limits these to the public constants. The recording length is capped by RECORD_DURATION_LIMIT.
 * updateFormat and updateEvidenceType copy the chosen format and type into the inherited Format
 * and evidenceType fields, and loadData reads a cached file and stores it as base64 in Data.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.content.Context;
import android.util.Base64;

import cn.org.bjca.anysign.android.R3.api.net.HttpResult;

/**
 * 音频/视频委托类对象，继承自数据委托类对象。
 *
 */
public class MediaObj extends DataObj{
	public static final String MEDIA_TYPE_AUDIO = "audio";
	public static final String MEDIA_TYPE_VIDEO = "video";
	
	public static final String MEDIA_FORMAT_MPEG4 = "mpeg4";
	public static final String MEDIA_FORMAT_3GP = "3gp";
	public static final String MEDIA_FORMAT_WAV = "wav";
	protected String mediaType = MEDIA_TYPE_AUDIO;
	protected String mediaFormat = MEDIA_FORMAT_MPEG4;
	//最长录音时长
	private int maxDuration = 10;
	public static final int RECORD_DURATION_LIMIT = 50;//录音时长的上限
	
	
	public int getMaxDuration() {
		return maxDuration;
	}





	/**
	 * 设置最长录音时间，最长不超过50。
	 */
	public void setMaxDuration(int maxDuration) {
		// Out-of-range values are ignored without notice: 0 or 60 leaves the current value
		// (default 10), while 50 is accepted.
		if(!(maxDuration <= 0 || maxDuration > RECORD_DURATION_LIMIT)){
			this.maxDuration = maxDuration;
		}
	}





	/**
	 * 音频委托类对象。
	 * @param cid			委托类对象标记，参见DataObj构造器的注释。
	 * @param encodeToDataGram	是否编码成为Datagram。
	 */
	public MediaObj(int cid, boolean encodeToDataGram){
		super(cid, encodeToDataGram);
	}

	private MediaObj(int cid, String data, String name, boolean nessesary, boolean encodeToDataGram){
		super(cid, data, name, nessesary, encodeToDataGram);
	}



	/**
	 * 设置媒体类型，只接受MEDIA_TYPE_AUDIO或MEDIA_TYPE_VIDEO。
	 */
	public boolean setMediaType(String	mediaType){
		if(null != mediaType 
				&& (mediaType.equals(MEDIA_TYPE_AUDIO) ||
					mediaType.equals(MEDIA_TYPE_VIDEO)
					)){
			this.mediaType = mediaType;
			return true;
		}
		return false;
	}
	
	public boolean setMediaFormat(String mediaFormat){
		if(null != mediaFormat &&
				(mediaFormat.equals(MEDIA_FORMAT_3GP) ||	
					mediaFormat.equals(MEDIA_FORMAT_MPEG4) ||
					mediaFormat.equals(MEDIA_FORMAT_WAV))){
			this.mediaFormat = mediaFormat;
			return true;
		}
		return false;
	}

	/**
	 * 是否为视频
	 */
	public boolean isVideoObj(){
		return MEDIA_TYPE_VIDEO.equals(mediaType);
	}

	/**
	 * 是否为音频
	 */
	public boolean isAudioObj(){
		return MEDIA_TYPE_AUDIO.equals(mediaType);
	}
	
	private void loadData(Context context, String fileName){
		byte[] data = HttpResult.readCacheFile(context, fileName, true);
		if(null != data){
			// NO_WRAP keeps the base64 text on one line; when the cache read returns null, Data
			// keeps its earlier value.
			Data = new String(Base64.encode(data, Base64.NO_WRAP));
		}
	}

	protected final void updateFormat(){
		// Maps the format constant to the string stored in Format, for example mpeg4 becomes
		// media/mp4.
		if(MEDIA_FORMAT_3GP.equals(mediaFormat)){
			Format = "media/3gp";
		}else if(MEDIA_FORMAT_MPEG4.equals(mediaFormat)){
			Format = "media/mp4";
		}else if(MEDIA_FORMAT_WAV.equals(mediaFormat)){
			Format = "media/wave";
		}
	}
	
	protected final void updateEvidenceType(){
		// Any type other than video, including the audio default, yields TYPE_AUDIO.
		if(MEDIA_TYPE_VIDEO.equals(mediaType)){
			evidenceType = TYPE_VIDEO;
		}else{
			evidenceType = TYPE_AUDIO;
		}
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getMediaFormat() {
		return mediaFormat;
	}
}
