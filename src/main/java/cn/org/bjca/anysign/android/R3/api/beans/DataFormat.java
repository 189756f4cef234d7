/*
 * Holds the MIME-style format strings used to label image and media content; the constants are
 * plain strings that callers store or compare as they are.
 */
package cn.org.bjca.anysign.android.R3.api.beans;

public class DataFormat {
	public  final static String      IMAGE_GIF       = "image/gif";

	public  final static String      IMAGE_JPEG       = "image/jpeg";

	public  final static String      IMAGE_PNG       = "image/png";
	
	
	/**
	 * Audio and video entries all share the media/ prefix, the same literals hardcoded in
	 * SealCertOID.addEvidence.
	 */
	public final static String MEDIA_AU="media/au";
	public final static String MEDIA_AIFF="media/aiff";
	public final static String MEDIA_WAVE="media/wave";
	public final static String MEDIA_MIDI="media/midi";
	public final static String MEDIA_MP4="media/mp4";
	public final static String MEDIA_M4V="media/m4v";
	public final static String MEDIA_3G2="media/3g2";
	public final static String MEDIA_3GP2="media/3gp2";
	public final static String MEDIA_3GP="media/3gp";
	public final static String MEDIA_3GPP="media/3gpp";
}
