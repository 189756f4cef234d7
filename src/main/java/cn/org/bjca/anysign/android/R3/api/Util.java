/*
 * Static helpers for an Android signing client, centred on building encrypted upload envelopes.
 * Each envelope builder draws a session key K with genRandom, encrypts K to the server certificate
 * taken from ConfigManager, and encrypts the payload with K. It then wraps both, as XML in
 * getUploadDataGram or as JSON with a CRC32 of the encrypted text in the V2 and seal variants;
 * getUploadDataGramV2Batch calls getUploadDataGramV2 once per template. The track helpers fill the
 * PlainData and Script structures that carry a drawn signature. Most helpers print failures and
 * return null, so callers must check for null.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.app.Dialog;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import cn.org.bjca.anysign.android.R3.api.signpad.SealNode;
import cn.org.bjca.anysign.android.R3.api.signpad.ObjectStore;
import cn.org.bjca.anysign.android.R3.api.beans.DeviceInfo;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.AnySignRoot;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.Digest;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.ExtInfo;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.FormInfo;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.AnySignSealRoot;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealBioHash;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealCertOID;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealClientOS;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealDigest;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealFormInfo;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealOriginal;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealPlainData;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SealUSignArray;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.seal.SignDataObj;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.BioFeature;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.CertOID;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.Device;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.P10Data;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.PlainData;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.Script;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.exceptions.ConfigNotFoundException;
import cn.org.bjca.anysign.android.R3.api.exceptions.WrongContextIdException;
import cn.org.bjca.anysign.android.api.core.helper.EncodingUtils;
import cn.org.bjca.anysign.android.R3.api.http.wsecx.CryptoHelper;
import cn.org.bjca.wsecx.WSecXInterfaceImpl;

import com.fenvavia.xinshoushu.utils.EncryptEngine;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * the toolbox
 *
 */
public class Util {

	/**
	 * Reads the stream to its end and returns its bytes, or prints the message and returns null if
	 * any exception occurs. The buffer is sized to the bytes available at the start, so a low
	 * estimate only costs more loop passes, not data.
	 */
	public static byte[] getByteArrayFromInputStream(InputStream is) {
		byte[] result = null;
        try {  
        	BufferedInputStream bis = new BufferedInputStream(is);  
        	// a zero-length buffer would make read() return 0 forever
        	byte[] buffer = new byte[Math.max(bis.available(), 1)];  
            int len = -1;  
            
            ByteArrayOutputStream os = new ByteArrayOutputStream(bis.available());  
            while ((len = bis.read(buffer)) != -1) {  
                os.write(buffer, 0, len);  
            }  
            // Closing the buffered wrapper also closes is, so the caller's stream cannot be used
            // afterwards.
            bis.close(); 
            
            result = os.toByteArray();
            os.close();
        } catch (Exception ex) {  
            System.out.println(ex.getMessage()); 
        } 
		return result;
	}

	/**
	 * Copies the stream one byte at a time until read() returns -1. Unlike
	 * getByteArrayFromInputStream, it passes IOException on and leaves the stream open for the
	 * caller to close.
	 */
	public static byte[] readAll(InputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int numberRead;
		while ((numberRead = stream.read()) != -1) {
			out.write(numberRead);
		}
		byte[] data = out.toByteArray();
		out.close();
		return data;
	}

    /**
     * Writes true into the mShowing field by reflection. The field is looked up only on the direct
     * superclass of dlg's runtime class, so if that class does not declare mShowing, the exception
     * is printed and the dialog is left unchanged.
     */
    public static void setDialogDismissable(Dialog dlg) {
        try {
            Field field = dlg.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            field.setAccessible(true);
            field.set(dlg, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of setDialogDismissable that writes false; the same superclass lookup and
     * print-on-failure rules apply.
     */
    public static void setDialogStatic(Dialog dlg) {
        try {
            Field field = dlg.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            field.setAccessible(true);
            field.set(dlg, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getServerCert runs outside the try, so its ConfigNotFoundException and BadFormatException
     * reach the caller. Any later failure is printed and turns into a null return.
     */
    public static String getUploadDataGram(Context context,
                                              ConfigManager configManager, String weihuData) throws ConfigNotFoundException, BadFormatException {
        // 这里是外层报文格式的组装
        WSecXInterfaceImpl wSecX = new WSecXInterfaceImpl(context);
        String serverCert = configManager.getServerCert();
        try {
            // The decoded bytes of this Base64 string form K, which is used both for EncKey and
            // for encrypting EncData, so both must come from this same K.
            String k = wSecX.genRandom(24);
            byte[] K = wSecX.Base64Decode(k);

            String encKey = wSecX.RSAPubKeyEncrypt(K, serverCert);

            StringBuffer gramXmlBuf = new StringBuffer();
            gramXmlBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            gramXmlBuf.append("<BJCAROOT>");
            gramXmlBuf.append("<Version>1</Version>");
            gramXmlBuf.append("<EncKey>");
            gramXmlBuf.append(encKey);
            gramXmlBuf.append("</EncKey>");
            gramXmlBuf.append("<Cert>");
            // The value returned by getCertInfo with selector 2 goes between the EncCertSN tags;
            // the remaining Cert entries and the signature fields are constant text.
            gramXmlBuf.append("<EncCertSN>"
                    + wSecX.getCertInfo(serverCert,
                    (byte) 2));
            gramXmlBuf.append("</EncCertSN>");
            gramXmlBuf.append("<EncCertKeyID>N/A</EncCertKeyID>");
            gramXmlBuf.append("<EncAlg>1</EncAlg>");
            gramXmlBuf.append("</Cert>");

            // The payload is encoded as UTF-8, triple-DES encrypted with K, then Base64-encoded
            // into EncData.
            byte[] encData = CryptoHelper.tripleDesEncrypt(
                    weihuData.getBytes("UTF-8"), K);

            gramXmlBuf.append("<EncData>" + wSecX.Base64Encode(encData)
                    + "</EncData>");
            gramXmlBuf.append("<SignCertSN>NA</SignCertSN>");
            gramXmlBuf.append("<SignValue>NULL</SignValue>");
            gramXmlBuf.append("</BJCAROOT>");

            return gramXmlBuf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

	/**
	 * Builds a new PlainData holding one signature track; a null signer leaves IDNumber and IDType
	 * null. Color keeps only the low 24 bits and drops alpha: 0xFF0000FF gives 0x0000FF, stored as
	 * "255".
	 */
	public static final PlainData getEncodedTrackInfo(Signer signer,
			int lineColor, String encodedTrack, int trackCount, int w, int h) {
		PlainData d = new PlainData();
		d.P10Data = new P10Data();
		d.CertOID = new CertOID();

		d.CertOID.BioFeature = new BioFeature();
		// A fresh BioFeature may leave Script null, so a missing one is created and attached
		// before it is filled.
		Script script = d.CertOID.BioFeature.Script;
		if (script == null) {
			script = new Script();
			d.CertOID.BioFeature.Script = script;
		}
		d.CertOID.IDNumber = signer == null ? null : signer.IDNumber;
		d.CertOID.IDType = signer == null ? null : signer.IDType;
		script.Color = Integer.toString(lineColor & 0x00FFFFFF); /* 颜色 */
		script.Data = EncodingUtils.encodeText(encodedTrack); /* 原始轨迹 */
		script.Count = String.valueOf(trackCount); /* 轨迹点个数 */

		/** 参考值 */
		script.Device = new Device();
		// Device width, height, pressure and sample rate are constants; only DeviceID and
		// DeviceName come from android.os.Build, and the real drawing size goes into RefWidth and
		// RefHeight.
		script.Device.Width = 99999;
		script.Device.Height = 99999;
		script.Device.DeviceID = android.os.Build.ID;
		script.Device.DeviceName = "ANDROID_PAD_" + android.os.Build.DEVICE;
		script.Device.DriverVer = "v1.0";
		script.Device.PressMax = "1024";
		script.Device.SampleRate = "1024";

		script.RefWidth = w;
		script.RefHeight = h;

		return d;
	}

	/**
	 * In-place variant of getEncodedTrackInfo, and d must not be null. Existing P10Data, CertOID,
	 * BioFeature and Script objects are kept, and only missing ones are created, so other fields
	 * already set on them survive. Signer IDs, script fields and Device are always overwritten,
	 * Device with a new object.
	 */
	public static final void setEncodedTrackInfo(Signer signer,
			PlainData d, int lineColor, String encodedTrack, int trackCount,
			int w, int h) {
		if (d.P10Data == null) {
			d.P10Data = new P10Data();
		}

		if (d.CertOID == null) {
			d.CertOID = new CertOID();
		}

		d.CertOID.IDNumber = signer == null ? null : signer.IDNumber;
		d.CertOID.IDType = signer == null ? null : signer.IDType;

		if (d.CertOID.BioFeature == null) {
			d.CertOID.BioFeature = new BioFeature();
		}

		Script script = d.CertOID.BioFeature.Script;
		if (script == null) {
			script = new Script();
			d.CertOID.BioFeature.Script = script;
		}

		script.Color = Integer.toString(lineColor & 0x00FFFFFF); /* 颜色 */
		script.Data = EncodingUtils.encodeText(encodedTrack); /* 原始轨迹 */
		script.Count = String.valueOf(trackCount); /* 轨迹点个数 */

		/** 参考值 */
		script.Device = new Device();
		script.Device.Width = 99999;
		script.Device.Height = 99999;
		script.Device.DeviceID = android.os.Build.ID;
		script.Device.DeviceName = "ANDROID_PAD_" + android.os.Build.DEVICE;
		script.Device.DriverVer = "v1.0";
		script.Device.PressMax = "1024";
		script.Device.SampleRate = "1024";

		script.RefWidth = w;
		script.RefHeight = h;
	}

    /**
     * K is produced the same way as in getUploadDataGram. Here the FormInfo JSON is encrypted with
     * K through EncryptEngine, and the envelope carries a CRC32 of the Base64 text. A missing or
     * malformed server certificate config, or a UTF-8 encoding failure, returns null.
     */
    public static final String getUploadDataGramV2(Context context,
                                                      ConfigManager configManager,
                                                      ArrayList<SignatureObj> signaturesArray,
                                                      ArrayList<DataObj> dataObjs,
                                                      ArrayList<CachetObj> cachets,
                                                      String weihuData,
                                                      String contentDigest,
                                                      DeviceInfo deviceInfo, String imei) {
        // 这里是外层报文格式的组装
        WSecXInterfaceImpl wSecX = CryptoHelper.getWSecX(context);
        AnySignRoot root = new AnySignRoot();
        FormInfo formInfo = new FormInfo();
        String k = wSecX.genRandom(24);
        byte[] K = wSecX.Base64Decode(k);
        try {
            String serverCert = configManager.getServerCert();
            root.Version = "4.7";
            root.EncKey = wSecX.RSAPubKeyEncrypt(K, serverCert);
            root.EncCertSN = wSecX.getCertInfo(serverCert,
                    (byte) 2);

        } catch (ConfigNotFoundException e1) {
            e1.printStackTrace();
            return null;
        } catch (BadFormatException e) {
            e.printStackTrace();
            return null;
        }

        formInfo.WONo = weihuData;
        formInfo.WOHash = contentDigest;
        formInfo.Channel = imei;
        formInfo.USignArray = signaturesArray;
        formInfo.DataArray = dataObjs;
        formInfo.CachetArray = cachets;
        formInfo.ExtInfo = new ExtInfo();

        // IsUnit is set only when at least one cachet is present; otherwise it keeps the default
        // FormInfo gives it.
        if (cachets != null && cachets.size() > 0)
            formInfo.IsUnit = true;

        String jsonStr = formInfo.getJsonStr();
        try {
            root.EncData = Base64.encodeToString(
                    EncryptEngine.encryptData(jsonStr.getBytes("UTF-8"), K),Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        root.Digest = new Digest();
        root.Digest.Alg = "CRC32";
        // The checksum covers the Base64 string, not the raw ciphertext. Base64 output is ASCII,
        // so the default charset of getBytes does not change the bytes.
        root.Digest.Value = CryptoHelper.crc32Hex(root.EncData.getBytes());

        return root.getJsonStr();
    }

    /**
     * Produces one envelope per template, in template order, each with the same signatures and
     * cachets. An empty template list gives an empty list. Any exception, such as a null store,
     * gives null, and a null envelope from one call is stored in the list as null.
     */
    public static final ArrayList<String> getUploadDataGramV2Batch(
            Context context, ConfigManager configManager,
            ObjectStore signatureSotre, DeviceInfo deviceInfo, String imei) {
        try {
            ArrayList<SignatureObj> signatures = signatureSotre
                    .getSignatures();
            ArrayList<DataObj> dataObjs = signatureSotre.getDataObjs();
            ArrayList<Template> templates = signatureSotre.getTemplates();
            ArrayList<CachetObj> cachets = signatureSotre.getCachets();

            ArrayList<String> datagrams = new ArrayList<String>();
            // t is reused for every template: it holds that template first and, only for the first
            // envelope, all data objects after it.
            ArrayList<DataObj> t = new ArrayList<DataObj>();
            for (int i = 0, size = templates.size(); i < size; i++) {
                Template template = templates.get(i);
                t.add(template);
                if (i == 0) {
                    // DataArray数组只加在第1笔信封报文
                    t.addAll(dataObjs);
                }
                // Diagnostic only: each BatchSignatureObj with a non-zero sign rule count for
                // template i is logged as a warning, and processing continues unchanged.
                for (int j = 0, len = signatures.size(); j < len; j++) {
                    SignatureObj signature = signatures.get(j);
                    if (signature instanceof BatchSignatureObj) {
                        int signRuleCount = ((BatchSignatureObj) signature)
                                .getSignRuleCount(i);
                        if (signRuleCount != 0) {
                            Log.w("AnySignLogger",
                                    java.lang.String
                                            .format("BatchSignatureObj:%d's number of sign rules:%d "
                                                            + "mismatch with the number of templates:%d",
                                                    signature.Cid, signRuleCount,
                                                    size));
                        }
                    }
                }
                String data = getUploadDataGramV2(context, configManager,
                        signatures, t, cachets, template.contentUtf8,
                        template.contentDigest, deviceInfo, imei);
                // Clearing is safe because the form JSON is serialized inside getUploadDataGramV2
                // before it returns, so the returned string no longer depends on t.
                t.clear();
                datagrams.add(data);
            }

            return datagrams;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

	/**
	 * Uses the same key and CRC32 scheme as getUploadDataGramV2, with one SealUSignArray entry per
	 * seal node. Enabled nodes get SignType "0" and a CertOID built from the signer. Disabled
	 * nodes get SignType "1" with no Points or IsTSS. Any failure, including a missing server
	 * certificate, returns null.
	 */
	public static final String getSealUploadDataGramV1(Context context,
			ConfigManager configManager, String channel,
			SparseArray<SealNode> sealNodes, SparseArray<String> sealImages,
			SparseArray<ArrayList<SealBioHash>> sealBioHash,
			SignDataObj signDataObjs) {

		WSecXInterfaceImpl wSecX = CryptoHelper.getWSecX(context);

		AnySignSealRoot root = new AnySignSealRoot();
		SealFormInfo formInfo = new SealFormInfo();

		// Node keys are sorted so entries follow ascending key order: keys 7 and 3 give entries
		// for 3, then 7.
		List<Integer> cids = new ArrayList<Integer>();
		for (int i = 0; i < sealNodes.size(); i++) {
			cids.add(sealNodes.keyAt(i));
		}
		Collections.sort(cids);

		try {
			String serverCert = configManager.getServerCert();
            String k = wSecX.genRandom(24);
            byte[] K = wSecX.Base64Decode(k);
			root.Version = AnySignBuild.sealSign_Version;
			root.EncKey = wSecX.RSAPubKeyEncrypt(K, serverCert);
			root.EncCertSN = wSecX.getCertInfo(serverCert,
					(byte) 2);


			formInfo.Original = new SealOriginal(signDataObjs.signData, null);
			formInfo.Channel = channel;
			formInfo.EncAlg = AnySignBuild.sealSign_Default_Cert_Signing_Alg;

			ArrayList<SealUSignArray> sealSign_USignArray = new ArrayList<SealUSignArray>();
			for (int i = 0; i < sealNodes.size(); i++) {
				SealUSignArray sealUSignArray = new SealUSignArray();
				SealNode sealNode = sealNodes.get(cids.get(i));
				SignatureObj signatureObj = sealNode.signature;
				sealUSignArray.Signer = signatureObj.Signer;
				// Image and bio hash are looked up by signatureObj.Cid rather than by the node's
				// key, so both maps must be keyed by that Cid; an absent key yields null.
				sealUSignArray.Image = sealImages.get(signatureObj.Cid);
				if (sealNode.enabled) {
					sealUSignArray.SignType = "0";
					sealUSignArray.IsTSS = signatureObj.IsTSS;
					SealPlainData sealPlainData = new SealPlainData();

					SealCertOID sealCertOID = new SealCertOID();
					sealCertOID.Version = AnySignBuild.sealSign_Point_version;
					sealCertOID.IDType = signatureObj.Signer.getSignerType();
					sealCertOID.IDNumber = signatureObj.Signer.getSignerId();
					sealCertOID.BioHash = sealBioHash.get(signatureObj.Cid);

					SealClientOS sealClientOS = new SealClientOS();
					sealCertOID.ClientOS = sealClientOS;
					sealPlainData.CertOID = sealCertOID;
					sealUSignArray.Points = sealPlainData;
				} else {
					sealUSignArray.SignType = "1";
				}
				sealSign_USignArray.add(sealUSignArray);
			}
			formInfo.USignArray = sealSign_USignArray;

			String jsonData = formInfo.getJsonStr();
			root.EncData = Base64.encodeToString(
					EncryptEngine.encryptData(jsonData.getBytes("UTF-8"), K),Base64.NO_WRAP);

			root.Digest = new SealDigest();
			root.Digest.Alg = "CRC32";
			root.Digest.Value = CryptoHelper
					.crc32Hex(root.EncData.getBytes());

			return root.getJsonStr();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static PlainData getPointsFromSigObj(SignatureObj obj) {
		return obj.Points;
	}

    /**
     * Writes each byte as two lowercase hex digits, masking with 0xFF so negative bytes work: -1
     * gives "ff", 10 gives "0a". A newline follows every 16th byte, including the last when the
     * length is a multiple of 16, and an empty array gives "".
     */
    public static String bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex;
            //16个字节换行显示
            if ((i + 1) % 16 == 0 && i != 0) {
                ret += "\n";
            }
        }
        return ret;
    }

    /**
     * Gzips the text encoded in the platform default charset and returns the compressed bytes as
     * an ISO-8859-1 string. That charset maps each byte to one char, so getBytes("ISO-8859-1")
     * recovers the bytes exactly. Null and empty input are returned unchanged.
     */
    public static String compress(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes());
        gzip.close();
        return out.toString("ISO-8859-1");
    }

    /**
     * Creates the file if absent and opens it for writing; FileOutputStream truncates an existing
     * file. A missing parent directory or another I/O error yields null.
     */
    public static FileOutputStream getFileOutputStream(String path) {
        File file = new File(path);
        try {
            file.createNewFile();
            return new FileOutputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null or empty text, unparsable JSON, or a bjcaxssrequest object without a submitinfo array
     * all raise WrongContextIdException. Input lacking bjcaxssrequest passes unchecked.
     */
    public static void validateJsonData(String jsonStr) throws WrongContextIdException {
        if (jsonStr == null || jsonStr.length() <= 0) {
            throw new WrongContextIdException("json data can not be null");
        }
        try {
            JSONObject data = new JSONObject(jsonStr);
            JSONObject request = data.optJSONObject("bjcaxssrequest");
            if (request != null) {
                JSONArray sub = request.getJSONArray("submitinfo");
                if (sub != null) {
                    for (int i = 0; i < sub.length(); i++) {
                        JSONObject obj = sub.getJSONObject(i);
                        // optString gives "" for an absent key, so a missing field fails the same
                        // way as an empty one; for example, {"username":"a"} fails on
                        // identitycardnbr.
                        String userName = obj.optString("username");
                        String idCard = obj.optString("identitycardnbr");

                        if (userName == null || "".equals(userName))
                            throw new WrongContextIdException("username not be null or \"\"");
                        if (idCard == null || "".equals(idCard)) {
                            throw new WrongContextIdException("identitycardnbr not be null or \"\"");
                        }
                    }
                } else {
                    throw new WrongContextIdException("username and identitycardnbr can not be null");
                }
            }
        } catch (JSONException e) {
            throw new WrongContextIdException("json format is not right:" + e.getMessage());
        }
    }

}
