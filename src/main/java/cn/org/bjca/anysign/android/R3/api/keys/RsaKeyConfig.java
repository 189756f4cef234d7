package cn.org.bjca.anysign.android.R3.api.keys;

/**
 * RSA密钥对配置。
 */
public final class RsaKeyConfig implements KeyConfig {
	/**
	 * RSA密钥对的长度
	 */
	private int keySize = 1024;

	public RsaKeyConfig() {
	}

	private RsaKeyConfig(int keySize) {
		if (keySize % 1024 == 0) {
			this.keySize = keySize;
		}
	}

	/**
	 * 获取密钥对的长度
	 * @return RSA密钥对的长度
	 */
	public final int getKeySize() {
		return this.keySize;
	}

	/**
	 * 设置密钥对的长度，仅当长度是1024的整数倍时生效
	 * @param keySize RSA密钥对的长度
	 */
	public final void setKeySize(int keySize) {
		// Any other size, such as 512, leaves the current size unchanged; the default is 1024.
		if (keySize % 1024 == 0) {
			this.keySize = keySize;
		}
	}
}
