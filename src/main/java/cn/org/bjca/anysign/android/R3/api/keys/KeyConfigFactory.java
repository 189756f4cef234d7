package cn.org.bjca.anysign.android.R3.api.keys;

/**
 * 密钥对配置生成工厂。<br>
 * 用于生成{@link KeyConfig}
 */
public final class KeyConfigFactory {
	/**
	 * KeyConfig生成
	 * @param algorithm 需要的密钥对配置算法。目前仅支持"RSA"。
	 * @return 生成的密钥对配置。不支持的算法将返回null
	 */
	public final static KeyConfig create(String algorithm) {
		// The match ignores case, so "rsa" works too; a null algorithm throws.
		if (algorithm.equalsIgnoreCase("RSA") == true) {
			return new RsaKeyConfig();
		} else {
			return null;
		}
	}
}
