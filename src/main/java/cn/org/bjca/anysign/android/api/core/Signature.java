/*
 * Holds one signature's placement rule, signer, image and point data for serialisation, together
 * with pen settings for capture. A Bitmap set through setSignature is turned into Base64 PNG text
 * by encodeImage. addBioEvidence lazily builds the chain of point data, certificate record and
 * biometric feature, then files photo, sound or video evidence according to its data type.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import cn.org.bjca.anysign.android.api.core.core.bean.signature.BioFeature;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.CertOID;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.PlainData;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.TimeTag;
import cn.org.bjca.anysign.android.api.core.domain.BioType;
import cn.org.bjca.anysign.android.api.core.domain.DataType;

import com.google.gson.annotations.Expose;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Signature {

	private static final int DEFAULT_IMAGE_WIDTH = 150;
	private static final int DEFAULT_IMAGE_HEIGHT = 120;


	@Expose
	protected int Cid;

	@Expose
	public SignRule SignRule ; // 用户设置的签名规则
	@Expose
	public Signer Signer;//签名者个人信息，不可为空
	@Expose
	protected String Image = null;
	@Expose
	protected String ImageFMT; //图片格式
	/**
	 * Defaults to 150 by 120, the same numbers as the single box size in SealSignObj.
	 */
	@Expose
	protected ImageSize ImageSize = new ImageSize(DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_HEIGHT);
	@Expose
	public boolean IsTSS = false;

	public TimeTag TimeTag;
	@Expose
	protected PlainData Points = null;
	protected Bitmap signature = null;//签名图片
	protected String pointStrackString = null;//签名轨迹点数据

	/*
	 * 以下部分为签名配置相关字段
	 */
	public boolean nessesary = true; // 默认必须签名
	public boolean antialias = false; // 抗锯齿
	public int penColor = Color.BLACK; // 画笔颜色
	public int penSize = 6; // 画笔大小    设置默认的打笔大小
	public boolean isdistinguish = false; //是否自动识别

	public int getCid(){
		return this.Cid;
	}

	protected void encodeImage() {

		// Returns at once when no bitmap is set or a previous call has cleared it, so Image keeps
		// its earlier value.
		if (null == signature) {
			return;
		}

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			signature.compress(Bitmap.CompressFormat.PNG, 100, baos);
			baos.flush();
			// The bitmap is recycled and the reference dropped, so the Bitmap passed to
			// setSignature cannot be drawn afterwards.
			signature.recycle();
			Image = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
			signature = null;
			ImageFMT = "image/png";
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}






	/**
	 * Modifies the point data of the signature argument, while the lock, taken on this object,
	 * guards only the evidence insertion.
	 */
	protected int addBioEvidence(Signature signature,int cid, String content,BioType type,DataType dataType){
		// Each level is created only if missing, so repeated calls append to the same BioFeature.
		if (signature.Points == null) {
			signature.Points = new PlainData();
		}
		if (signature.Points.CertOID == null) {
			signature.Points.CertOID = new CertOID();
		}
		if (signature.Points.CertOID.BioFeature == null) {
			signature.Points.CertOID.BioFeature = new BioFeature();
		}

		synchronized (this) {

			switch (dataType){

				// All three image formats are filed as PHOTO_SIGNER_IDENTITY_CARD_FRONT, and only
				// the MIME string differs.
				case IMAGE_PNG:
					signature.Points.CertOID.BioFeature.addPhotoEvidence(cid, content, BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT, "image/png");
					break;

				case IMAGE_JPEG:
					signature.Points.CertOID.BioFeature.addPhotoEvidence(cid, content, BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT, "image/jpeg");
					break;

				case IMAGE_GIF:
					signature.Points.CertOID.BioFeature.addPhotoEvidence(cid, content, BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT, "image/gif");
					break;

				// Audio formats go to addSoundEvidence as SOUND_SIGNER_OTHER with a media/ MIME
				// string.
				case MEDIA_AU:
					signature.Points.CertOID.BioFeature.addSoundEvidence(cid, content, BioType.SOUND_SIGNER_OTHER, "media/au");
					break;
				case MEDIA_AIFF:
					signature.Points.CertOID.BioFeature.addSoundEvidence(cid, content, BioType.SOUND_SIGNER_OTHER, "media/aiff");
					break;
				case MEDIA_WAVE:
					signature.Points.CertOID.BioFeature.addSoundEvidence(cid, content, BioType.SOUND_SIGNER_OTHER, "media/wave");
					break;
				case MEDIA_MIDI:
					signature.Points.CertOID.BioFeature.addSoundEvidence(cid, content, BioType.SOUND_SIGNER_OTHER, "media/midi");
					break;

				// Video formats go to addVideoEvidence as VIDEO_SIGNER_ACTIVE_OTHER.
				case MEDIA_MP4:
					signature.Points.CertOID.BioFeature.addVideoEvidence(cid, content, BioType.VIDEO_SIGNER_ACTIVE_OTHER, "media/mp4");
					break;
				case MEDIA_M4V:
					signature.Points.CertOID.BioFeature.addVideoEvidence(cid, content, BioType.VIDEO_SIGNER_ACTIVE_OTHER, "media/m4v");
					break;
				case MEDIA_3G2:
					signature.Points.CertOID.BioFeature.addVideoEvidence(cid, content, BioType.VIDEO_SIGNER_ACTIVE_OTHER, "media/3g2");
					break;
				case MEDIA_3GP2:
					signature.Points.CertOID.BioFeature.addVideoEvidence(cid, content, BioType.VIDEO_SIGNER_ACTIVE_OTHER, "media/3gp2");
					break;
				case MEDIA_3GP:
					signature.Points.CertOID.BioFeature.addVideoEvidence(cid, content, BioType.VIDEO_SIGNER_ACTIVE_OTHER, "media/3gp");
					break;
				case MEDIA_3GPP:
					signature.Points.CertOID.BioFeature.addVideoEvidence(cid, content, BioType.VIDEO_SIGNER_ACTIVE_OTHER, "media/3gpp");
					break;

				// Any other data type adds nothing and returns an error code instead of 0, but the
				// point data created above stays in place.
				default:
					// 不支持的数据类型
					return 31000503;
			}

		}

		return 0;
	}

	public void setSignature(Bitmap signatureBitmap){
		this.signature = signatureBitmap;
	}

}
