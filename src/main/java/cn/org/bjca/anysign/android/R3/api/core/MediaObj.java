/*
 * Extends DataObj for audio or video recordings. Media type and format are strings whose setters
 * accept only the listed constants, and max duration is kept between 1 and 50. Protected helpers
 * load a cached file as Base64 into Data, map mediaFormat to a Format string and set evidenceType
 * from mediaType. Set the type and format first, because the helpers read the current fields.
 */
package cn.org.bjca.anysign.android.R3.api.core;

import android.content.Context;
import android.util.Base64;

import cn.org.bjca.anysign.android.api.exceptions.FileManager;

/**
 * 封装在MASS系统中的语音/视频数据
 */

public class MediaObj extends DataObj {
	
	/**
	 * Upper bound for setMaxDuration; the default max_duration is 50/5 = 10.
	 */
	public static final int RECORD_DURATION_LIMIT = 50;
	
	/**媒体类型：音频.*/
	public static final String MEDIA_TYPE_AUDIO = "audio";
	
	/**媒体类型：视频.*/
	public static final String MEDIA_TYPE_VIDEO = "video";
	
	/**媒体文件格式：mpeg4.*/
	public static final String MEDIA_FORMAT_MPEG4 = "mpeg4";
	
	/**媒体文件格式：3gp.*/
	public static final String MEDIA_FORMAT_3GP = "3gp";
	
	/**媒体文件格式：wav.*/
	public static final String MEDIA_FORMAT_WAV = "wav";
	
	
	/**类型，音频/视频*/
	protected String mediaType = MEDIA_TYPE_AUDIO;
	
	/**媒体文件格式（3gp/mpeg4/wav等）*/
	protected String mediaFormat = MEDIA_FORMAT_MPEG4;
	
	/** 最大录制时长，最大50*/
	protected int max_duration = RECORD_DURATION_LIMIT/5;
	
	/**
	 * 获取最大录制时长。
	 * 
	 * @return 最大录制时长
	 */
	public int getMaxDuration() { return max_duration; }
	
	/**
	 * 
	 * @param max_duration 无效数据会被抛弃不做处理
	 */
	public void setMaxDuration(int max_duration)
	{
		// Out-of-range input is ignored, so 0 or 51 keeps the previous value, while 50 is
		// accepted.
		if( 0 < max_duration && max_duration <= RECORD_DURATION_LIMIT )
			this.max_duration = max_duration;
	}
	
	/**
	 * The first argument becomes the inherited Cid context id.
	 */
	public MediaObj(int data_type, boolean encodeToDataGram) {
		super(data_type, encodeToDataGram);
	}

	protected MediaObj(int data_type, String data, String name, boolean nessesary, boolean encodeToDataGram) 
	{
        super(data_type, data, name, nessesary, encodeToDataGram);
	}
	
	
	/**
	 * 请使用final类型的常量进行赋值。
	 * 
	 * @param mediaType 音频/视频
	 * @return 合规状态
	 */
	public boolean setMediaType(String mediaType)
	{
		// Matching is case-sensitive, so "Audio" or null returns false and leaves mediaType
		// unchanged.
		if (null != mediaType && 
			(mediaType.equals(MEDIA_TYPE_AUDIO) || mediaType.equals(MEDIA_TYPE_VIDEO)))
		{
			this.mediaType = mediaType;
			return true;
		}
		
		return false;
	}
	
	/**
	 * 请使用final类型的常量进行赋值。
	 * 
	 * @param mediaFormat 媒体格式（3gp/mpeg4/wav等）
	 * @return 合规状态
	 */
	public boolean setMediaFormat(String mediaFormat)
	{
		if (null != mediaFormat && 
				(mediaFormat.equals(MEDIA_FORMAT_MPEG4) || 
				 mediaFormat.equals(MEDIA_FORMAT_3GP) ||
				 mediaFormat.equals(MEDIA_FORMAT_WAV))
			 ) {
			this.mediaFormat = mediaFormat;
			return true;
		}
		
		return false;
	}

	/**
	 * 如果是视频文件，返回true。
	 * 
	 * @return 是否是视频文件
	 */
	public boolean isVideoObj()
	{
		return MEDIA_TYPE_VIDEO.equals(mediaType);
	}
	
	/**
	 * 如果是音频文件，返回true。
	 *
	 * @return 是否是音频文件
	 */
	public boolean isAudioObj()
	{
		return MEDIA_TYPE_AUDIO.equals(mediaType);
	}
	
	// for audio record and video record
	protected void setMediaData(Context ctx, String fileName)
	{
		// If the read yields null, Data keeps whatever it held before.
		byte[] tmpData = FileManager.readBytesFromAppCache(ctx, fileName, true);
		if (null != tmpData)
		{
			// NO_WRAP gives a single Base64 line without newline characters.
			Data = new String(Base64.encode(tmpData, Base64.NO_WRAP));
		}
	}
	
	// for audio record and video record
	protected void autoAsignDataFormat()
	{
		// With the default mpeg4 this yields "media/mp4"; any other value leaves Format unchanged.
		if (MEDIA_FORMAT_MPEG4.equals(mediaFormat))
		{
			this.Format = "media/mp4";
		}
		else if(MEDIA_FORMAT_3GP.equals(mediaFormat))
		{
			this.Format = "media/3gp";
		}
		else if(MEDIA_FORMAT_WAV.equals(mediaFormat))
		{
			this.Format = "media/wave";
		}
	}
	
	// for audio record and video record
	protected void autoAsignEvidenceType()
	{
		// Any type other than video, including audio, gives evidence type 2.
		if (MEDIA_TYPE_VIDEO.equals(mediaType))
		{
			evidenceType = MediaObj.TYPE_VIDEO;
		}
		else 
		{
			evidenceType = MediaObj.TYPE_AUDIO;
		}
	}
	
	
	public String getMediaType() { return mediaType; }
	public String getMediaFormat() { return mediaFormat; }

}
