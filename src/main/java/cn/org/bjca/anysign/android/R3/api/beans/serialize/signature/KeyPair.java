/*
 * Builds a key-pair descriptor for one of four types and fills its encoding by generating RSA keys
 * through RsaKeyCodec. getInstance must come first, since generate reads the algorithm it sets;
 * generate then picks the key size from its own argument via createGenerator. SM2 yields no
 * instance from getInstance and no config from createGenerator.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.MassInputDialog;
import cn.org.bjca.anysign.android.R3.api.keys.KeyConfig;
import cn.org.bjca.anysign.android.R3.api.keys.RsaKeyCodec;
import cn.org.bjca.anysign.android.R3.api.keys.RsaKeyConfig;

public class KeyPair {
	
	private KeyPair() {
		
	}

	public static KeyPair getInstance(Type keyPairType) {
		switch (keyPairType) {
		// All three RSA cases build the same object; the size is not stored and must be passed
		// again to generate.
		case RSA_512:
		{
			KeyPair keyPair = new KeyPair();
			keyPair.algorithm = "RSA";
			return keyPair;
		}
		case RSA_1024:
		{
			KeyPair keyPair = new KeyPair();
			keyPair.algorithm = "RSA";
			return keyPair;
		}
		case RSA_2048:
		{
			KeyPair keyPair = new KeyPair();
			keyPair.algorithm = "RSA";
			return keyPair;
		}
		case SM2:
			return null;
		default:
			return null;
		}
	}
		
	/**
	 * The key size comes from the type passed in here, not from the one given to getInstance.
	 * Returns true only when encodeKeyPair yields a non-null result; the encoded public key is
	 * then kept in encoding.
	 */
	public boolean generate(Type type) {
		RsaKeyCodec codec = null;
		// Only an RSA algorithm gives a codec, and algorithm must be non-null for this check.
		if (algorithm.equalsIgnoreCase("RSA")) {
			codec = new RsaKeyCodec();
		}
		KeyConfig keyConfig = createGenerator(type);
		String[] keyPair = codec.encodeKeyPair(keyConfig);
		if (keyPair != null) {
			encoding = keyPair[1];
			return true;
		} else
			return false;
	}
	
	private static KeyConfig createGenerator(Type type) {
		KeyConfig keyConfig = null;
		switch (type) {
		case RSA_512:
		{
			KeyPair keyPair = new KeyPair();
			keyPair.algorithm = "RSA";
			// The cast requires createAlgorithm("RSA") to return an RsaKeyConfig; the throwaway
			// KeyPair only supplies the algorithm name.
			keyConfig = MassInputDialog.createAlgorithm(keyPair.algorithm);
			((RsaKeyConfig) keyConfig).setKeySize(512);
			break;
		}
		case RSA_1024:
		{
			KeyPair keyPair = new KeyPair();
			keyPair.algorithm = "RSA";
			keyConfig = MassInputDialog.createAlgorithm(keyPair.algorithm);
			((RsaKeyConfig) keyConfig).setKeySize(1024);
			break;
		}
		case RSA_2048:
		{
			KeyPair keyPair = new KeyPair();
			keyPair.algorithm = "RSA";
			keyConfig = MassInputDialog.createAlgorithm(keyPair.algorithm);
			((RsaKeyConfig) keyConfig).setKeySize(2048);
			break;
		}
		case SM2:
			break;
		default:
			return null;
		}
		return keyConfig;
	}
	
	public static enum Type {
		RSA_512, RSA_1024, RSA_2048, SM2
	}
	
	@Expose private String algorithm;
	@Expose private String provider;
	@Expose private String encoding;


}
