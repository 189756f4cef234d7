/*
 * Builds the pieces a signing session sends to a server, then serializes them. Two methods fill
 * the handwriting-track record: one creates it, the other updates an existing one. The datagram
 * builders share one pattern: make a random symmetric key, RSA-encrypt it under the server
 * certificate, serialize a form to JSON, encrypt that with the key, Base64 it and add a CRC32
 * digest of the Base64 text. They read from memcache objects and also change them, clearing and
 * refilling the signature list and removing empty seal entries. Any exception inside their try
 * blocks is printed and the method returns null.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import cn.org.bjca.anysign.android.R3.api.bean.TemplateList;
import cn.org.bjca.anysign.android.R3.api.core.AnysignMemcacheR3;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.R3.api.http.wsecx.CryptoHelper;
import cn.org.bjca.anysign.android.api.core.helper.EncodingUtils;
import cn.org.bjca.anysign.android.api.core.core.bean.Digest;
import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealAnySignRoot;
import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealDigest;
import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealFormInfo;
import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealOriginal;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.AnySignRoot;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.BioFeature;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.CertOID;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.Device;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.ExtInfo;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.FormInfo;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.P10Data;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.PlainData;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.Script;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.Constants;
import cn.org.bjca.wsecx.WSecXInterfaceImpl;

import com.fenvavia.xinshoushu.utils.EncryptEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GenUtil {
	/**
	 * Returns a new `PlainData` whose script fields come from the arguments and whose device
	 * fields are fixed values plus the build ID and model.
	 */
	public static final PlainData getEncodedTrackInfo(Signer signer,
			int color, String scripts, int count, int RefWidth, int RefHeight) {
		PlainData plainData = new PlainData();
		plainData.P10Data = new P10Data();
		plainData.CertOID = new CertOID();
		plainData.CertOID.BioFeature = new BioFeature();
		plainData.CertOID.IDNumber = signer.IDNumber;
		plainData.CertOID.IDType = signer.IDType;
		// A `Script` is created only if the new `BioFeature` did not already supply one.
		if (plainData.CertOID.BioFeature.Script == null) {
			plainData.CertOID.BioFeature.Script = new Script();
		}

		Script bioScript = plainData.CertOID.BioFeature.Script;
		// Masking keeps the low 24 bits and drops alpha, so color 0xFF112233 is stored as
		// "1122867".
		bioScript.Color = Integer.toString(color & 0xffffff);
		bioScript.Data = EncodingUtils.encodeText(scripts);
		bioScript.Count = String.valueOf(count);
		bioScript.Device = new Device();
		bioScript.Device.Width = 99999;
		bioScript.Device.Height = 99999;
		bioScript.Device.DeviceID = Build.ID;
		bioScript.Device.DeviceName = "ANDROID_PAD_" + Build.MODEL;
		bioScript.Device.DriverVer = "Android_miniCoreV2.3.2";
		bioScript.Device.PressMax = "1024";
		bioScript.Device.SampleRate = "1024";
		bioScript.RefHeight = RefHeight;
		bioScript.RefWidth = RefWidth;
		return plainData;
	}

	/**
	 * Fills an existing `PlainData` in place. It creates any missing nested objects and keeps the
	 * ones already present, but always replaces `Device` with a new one.
	 */
	public static final void setEncodedTrackInfo(Signer signer,
			PlainData plainData, int color, String scripts, int count,
			int RefWidth, int RefHeight) {

		if (plainData.P10Data == null) {
			plainData.P10Data = new P10Data();
		}
		if (plainData.CertOID == null) {
			plainData.CertOID = new CertOID();
		}

		plainData.CertOID.IDNumber = signer.IDNumber;
		plainData.CertOID.IDType = signer.IDType;
		if (plainData.CertOID.BioFeature == null)
			plainData.CertOID.BioFeature = new BioFeature();

		if (plainData.CertOID.BioFeature.Script == null)
			plainData.CertOID.BioFeature.Script = new Script();
		Script bioScript = plainData.CertOID.BioFeature.Script;

		bioScript.Color = Integer.toString(color & 0xffffff);
		bioScript.Data = EncodingUtils.encodeText(scripts);
		bioScript.Count = String.valueOf(count);
		bioScript.Device = new Device();
		bioScript.Device.Width = 99999;
		bioScript.Device.Height = 99999;
		bioScript.Device.DeviceID = Build.ID;
		bioScript.Device.DeviceName = "ANDROID_PAD_" + Build.MODEL;
		bioScript.Device.DriverVer = "Android_miniCoreV2.3.0";
		bioScript.Device.PressMax = "1024";
		bioScript.Device.SampleRate = "1024";
		bioScript.RefHeight = RefHeight;
		bioScript.RefWidth = RefWidth;
	}

	/**
	 * Produces one encrypted datagram per sign rule held in `R3memcache`, in rule order, reusing
	 * the same form data each time but swapping in that rule and its matching template. It returns
	 * null if any step throws.
	 */
	public static final List<String> getBatchUploadDataGram(final Context context,
			AnysignMemcacheR3 R3memcache, ConfigManager configManager,
			AnySignMemcache memcache) {

		try {
			WSecXInterfaceImpl msInterface = CryptoHelper.getWSecX(context);
			// The key is generated once, before the loop, so every datagram in the batch is
			// encrypted with the same key under a new RSA wrapping each time.
			byte[] encKey = msInterface.Base64Decode(msInterface.genRandom(24));
			String certB64 = configManager.getServerCert();
			int i = R3memcache.getmSignRules().size();
			List<SignRule> tList = R3memcache.getmSignRules();
			List<String> strList = new ArrayList<String>();
			for(int index = 0; index < i; index++) {
				AnySignRoot anySignRoot = new AnySignRoot();
				FormInfo forminfo = new FormInfo();
				anySignRoot.Version = "4.7";
				anySignRoot.EncKey = msInterface.RSAPubKeyEncrypt(encKey,
						certB64);
				anySignRoot.EncCertSN = msInterface.getCertInfo(certB64, (byte) 2);

				forminfo.WONo = memcache.getDocTag();
				forminfo.WOHash = CryptoHelper.sha1Base64(memcache.getDocTag().getBytes());
				forminfo.Channel = memcache.getDocId();
				// The shared signature list is cleared and refilled on every pass so it holds
				// signature objects followed by comment objects, with no duplicates from earlier
				// passes.
				memcache.getSignatures().clear();
				List<SignatureObj> signatureObjs = memcache.getSignatureObjs();
				List<CommentObj> commentObjs = memcache.getCommentObjs();
				// The rule goes to the first signature whose `Cid` equals the R3 cid plus 200; for
				// example, cid 5 targets `Cid` 205. The assignment stays on that shared object
				// until the next pass overwrites it.
				int id = R3memcache.getCid() + 200;
				for (int j = 0; j < signatureObjs.size(); j++) {
					if (signatureObjs.get(j).Cid == id) {
						signatureObjs.get(j).SignRule = (tList.get(index));
						break;
					}
				}
				for (int j = 0; j < signatureObjs.size(); j++) {
					memcache.getSignatures().add(signatureObjs.get(j));
				}

				for (int j = 0; j < commentObjs.size(); j++) {
					memcache.getSignatures().add(commentObjs.get(j));
				}

				forminfo.USignArray = removeNotImageList(memcache.getSignatures());

				//模板类型的数据替换为当前规则对应模板的数据
				ArrayList<DataObj> tempObjs = memcache.getDatas();
				TemplateList temTemplateList = R3memcache.getTemplateLists();
				for(int j = 0; j < tempObjs.size(); j++){
					// Data objects with `Cid` 10, 11 or 12 are given the template at the same
					// index as the current rule, so templates and rules are paired by position.
					if(tempObjs.get(j).Cid == 10 || tempObjs.get(j).Cid == 11 || tempObjs.get(j).Cid == 12){
						tempObjs.get(j).Data = temTemplateList.getTemplateAt(index).getData();
					}
				}

				forminfo.DataArray = memcache.getDatas();
				forminfo.CachetArray = memcache.getCachets();
				forminfo.ExtInfo = new ExtInfo();
				if(null != memcache.getCachets() && memcache.getCachets().size() > 0){
					forminfo.IsUnit = true;
				}

				// `EncData` must be set before the digest, because the CRC32 is computed over the
				// Base64 text rather than the plaintext.
				anySignRoot.EncData = Base64.encodeToString(EncryptEngine
						.encryptData(forminfo.getJsonStr().getBytes("UTF-8"),
								encKey), Base64.NO_WRAP);
				anySignRoot.Digest = new Digest();
				anySignRoot.Digest.Alg = "CRC32";
				anySignRoot.Digest.Value = CryptoHelper
						.crc32Hex(anySignRoot.EncData.getBytes());
				strList.add(anySignRoot.getJsonStr());
			}

			return strList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds a single datagram from the current memcache contents, with no rule or template
	 * substitution. `getWSecX` runs outside the try, so its exceptions reach the caller instead of
	 * producing null.
	 */
	public final static String getMSPSUploadDataGram(Context context,
			ConfigManager configManager, AnySignMemcache memCache) {
		WSecXInterfaceImpl msInterface;
		msInterface = CryptoHelper.getWSecX(context);
		AnySignRoot anySignRoot = new AnySignRoot();
		FormInfo forminfo = new FormInfo();
		try {
			byte[] encKey = msInterface.Base64Decode(msInterface.genRandom(24));
			String certB64 = configManager.getServerCert();
			anySignRoot.Version = "4.7";
			anySignRoot.EncKey = msInterface.RSAPubKeyEncrypt(encKey, certB64);
			anySignRoot.EncCertSN = msInterface.getCertInfo(certB64, (byte) 2);

			forminfo.WONo = memCache.getDocTag();
			forminfo.WOHash = CryptoHelper.sha1Base64(memCache.getDocTag().getBytes());
			forminfo.Channel = memCache.getDocId();
			// Clearing first makes the signature list hold exactly the current signature objects
			// followed by the comment objects.
			memCache.getSignatures().clear();
			List<SignatureObj> signatureObjs = memCache.getSignatureObjs();
			for (int j = 0; j < signatureObjs.size(); j++) {
				memCache.getSignatures().add(signatureObjs.get(j));
			}

			List<CommentObj> commentObjs = memCache.getCommentObjs();
			for (int j = 0; j < commentObjs.size(); j++) {
				memCache.getSignatures().add(commentObjs.get(j));
			}

			ArrayList<Signature> signatures = memCache.getSignatures();
			forminfo.USignArray = removeNotImageList(signatures);
			forminfo.DataArray = memCache.getDatas();
			forminfo.CachetArray = memCache.getCachets();
			forminfo.ExtInfo = new ExtInfo();
			
			// `IsUnit` is set only when at least one cachet exists; otherwise it keeps its
			// default.
			if(null != memCache.getCachets() && memCache.getCachets().size() > 0){
				forminfo.IsUnit = true;
			}

			anySignRoot.EncData = Base64.encodeToString(EncryptEngine
					.encryptData(forminfo.getJsonStr().getBytes("UTF-8"),
							encKey), Base64.NO_WRAP);
			anySignRoot.Digest = new Digest();
			anySignRoot.Digest.Alg = "CRC32";
			anySignRoot.Digest.Value = CryptoHelper
					.crc32Hex(anySignRoot.EncData.getBytes());

			return anySignRoot.getJsonStr();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Uses the app's external cache directory when external storage is mounted or not removable;
     * otherwise it uses the internal cache directory.
     */
    public static String getCachePath(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }
    
    /**
     * Returns a new list, in the same order, of only those entries whose `Image` is non-null; the
     * input list is left unchanged.
     */
    private static ArrayList<Signature> removeNotImageList(ArrayList<Signature> list){
		
		ArrayList<Signature> tempList = new ArrayList<Signature>();
		
		for(Signature s:list){
			if(s.Image != null){
				tempList.add(s);
			}
		}
		
		return tempList;
	}
    
	/**
	 * Builds one seal datagram from the memcache's original content. Before serializing, it
	 * removes seal objects with null or empty `Content`, and empty remarks, from the memcache's
	 * own lists.
	 */
	public final static String getMSDSUploadDataGram(Context context, ConfigManager configManager,
			AnySignSealMemcache memCache) {
		WSecXInterfaceImpl msInterface;
		msInterface = CryptoHelper.getWSecX(context);
		SealAnySignRoot anySignRoot = new SealAnySignRoot();
		SealFormInfo forminfo = new SealFormInfo();
		try {
			byte[] encKey = msInterface.Base64Decode(msInterface.genRandom(24));
			String certB64 = configManager.getServerCert();
			anySignRoot.PROModel = "MSDS";
			anySignRoot.Version = Constants.SealSign_Version;
			anySignRoot.EncKey = msInterface.RSAPubKeyEncrypt(encKey, certB64);
			anySignRoot.EncCertSN = msInterface.getCertInfo(certB64, (byte) 2);
			
			forminfo.Channel = memCache.getSealDocId();
			forminfo.EncAlg = AnySignBuild.SealSign_Default_Cert_EncAlg;
			forminfo.RawHash = memCache.getOriginal().hashBase64;
			forminfo.Original = memCache.getOriginal();
			ArrayList<SealSignObj> signList = memCache.getSealObjList();
			
			// Iterating over a clone lets the loop remove items from the real list without a
			// `ConcurrentModificationException`.
			ArrayList<SealSignObj> tempSignList = (ArrayList<SealSignObj>) signList.clone();
			for(SealSignObj temp:tempSignList){
				if(temp.Content == null || temp.Content.equals("")){
					signList.remove(temp);
				} else {
					ArrayList<SealCommentObj> remarkList = temp.RemarkArray;
					ArrayList<SealCommentObj> tempRemarkList = (ArrayList<SealCommentObj>) remarkList.clone();
					for(SealCommentObj remark:tempRemarkList){
						if(remark.Content == null || remark.Content.equals("")){
							remarkList.remove(remark);
						}
					}
				}
			}
			
			forminfo.USignArray = memCache.getSealObjList();
	
			anySignRoot.EncData = Base64.encodeToString(EncryptEngine
					.encryptData(forminfo.getJsonStr().getBytes("UTF-8"),
							encKey), Base64.NO_WRAP);
			anySignRoot.Digest = new SealDigest();
			anySignRoot.Digest.Alg = "CRC32";
			anySignRoot.Digest.Value = CryptoHelper
					.crc32Hex(anySignRoot.EncData.getBytes());
	
			return anySignRoot.getJsonStr();
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds one datagram per element of `tempContent`, and each element must be a `byte[]`, or
	 * the cast throws and the method returns null. A new key is made per element. The same root
	 * and form objects are overwritten on each pass, which is why each JSON string is captured
	 * before the next pass.
	 */
	public final static ArrayList<String> getMSDSUploadDataGram(Context context, ConfigManager configManager,
			AnySignSealMemcache memCache, ArrayList tempContent) {
		WSecXInterfaceImpl msInterface;
		msInterface = CryptoHelper.getWSecX(context);
		SealAnySignRoot anySignRoot = new SealAnySignRoot();
		SealFormInfo forminfo = new SealFormInfo();
		ArrayList<String> grams = new ArrayList<String>();
		try {
			for(int i = 0; i < tempContent.size(); i++){
				byte[] temp = (byte[]) tempContent.get(i);
				// Each content element is wrapped as the original, and its hash becomes `RawHash`.
				SealOriginal content = new SealOriginal(temp, null);
				
				byte[] encKey = msInterface.Base64Decode(msInterface.genRandom(24));
				String certB64 = configManager.getServerCert();
				anySignRoot.PROModel = "MSDS";
				anySignRoot.Version = Constants.SealSign_Version;
				anySignRoot.EncKey = msInterface.RSAPubKeyEncrypt(encKey, certB64);
				anySignRoot.EncCertSN = msInterface.getCertInfo(certB64, (byte) 2);
				
				forminfo.Channel = memCache.getSealDocId();
				forminfo.EncAlg = AnySignBuild.SealSign_Default_Cert_EncAlg;
				forminfo.RawHash = content.hashBase64;
				forminfo.Original = content;
				ArrayList<SealSignObj> signList = memCache.getSealObjList();
				
				ArrayList<SealSignObj> tempSignList = (ArrayList<SealSignObj>) signList.clone();
				for(SealSignObj temp1:tempSignList){
					if(temp1.Content == null || temp1.Content.equals("")){
						signList.remove(temp1);
					} else {
						ArrayList<SealCommentObj> remarkList = temp1.RemarkArray;
						ArrayList<SealCommentObj> tempRemarkList = (ArrayList<SealCommentObj>) remarkList.clone();
						for(SealCommentObj remark:tempRemarkList){
							if(remark.Content == null || remark.Content.equals("")){
								remarkList.remove(remark);
							}
						}
					}
				}
				
				forminfo.USignArray = memCache.getSealObjList();
		
				anySignRoot.EncData = Base64.encodeToString(EncryptEngine
						.encryptData(forminfo.getJsonStr().getBytes("UTF-8"),
								encKey), Base64.NO_WRAP);
				anySignRoot.Digest = new SealDigest();
				anySignRoot.Digest.Alg = "CRC32";
				anySignRoot.Digest.Value = CryptoHelper
						.crc32Hex(anySignRoot.EncData.getBytes());
		
				grams.add(anySignRoot.getJsonStr());
			}
		
			return grams;
		
		} catch (Exception e) {
			e.printStackTrace();
			// Besides the stack trace, the exception message is logged under the "BJCA" tag.
			Log.e("BJCA", "getMSDSUploadDataGram --->" + e.getMessage());
		}
		return null;
	}

	/**
	 * Returns the signature's stored `Points` object itself, not a copy made here.
	 */
	public static PlainData getPointsFromSigObj(SignatureObj signatureObj) {
		return signatureObj.Points;
	}

	/**
	 * Each byte becomes two lowercase hex digits, and a newline follows every 16th byte; for
	 * example, {0x0A, 0xFF} gives "0aff", and 17 bytes give 32 digits, a newline, then 2 digits.
	 */
	public static String bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex;
			if ((i + 1) % 16 == 0 && i != 0) {
				ret += "\n";
			}
		}
		return ret;
	}

	/**
	 * Removes every character in the class, which covers ASCII and full-width punctuation, with
	 * the final hyphen taken literally; for example, "AB-12/3" becomes "AB123". Letters, digits,
	 * spaces and underscores are kept.
	 */
	public static String format(String 单号) {
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].·<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？|-]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(单号);
		return m.replaceAll("");
	}
}
