package cn.org.bjca.anysign.android.R3.api.pen;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.R3.api.keys.RsaKeyCodec;

/**
 * 章渲染（叠加）组件。
 */
public interface SealCanvas {
	int SIZE_LARGE = 40;
	int SIZE_MEDIUM = 25;

	int LEVEL_MAX = 99;


	/**
	 * 加载渲染
	 */
	void load();

	/***
	 * 渲染快照绘图
	 */
	void render();

	/**
	 * 图片是否可用（已准备结束）
	 * @return 是否准备结束
	 */
	boolean isReady();

	/***
	 * 获取渲染位图
	 */
	Bitmap getImage();

	/***
	 * 回收资源
	 */
	void recycle();

	static class KeyFactory2 {
		public int y;
		public int x;
		public int z;

		/**
		 * x is the word width, y its height and z the words per line.
		 */
		public KeyFactory2(int x, int y, int z) {
			this.y = y;
			this.x = x;
			this.z = z;
		}

		public KeyFactory2() {

		}

		/**
		 * Matches the name ignoring case, so "rsa" works too. Any other name returns null, so
		 * callers must check the result, and a null name throws.
		 */
		public static RsaKeyCodec create(String algorithm) {

			if (algorithm.equalsIgnoreCase("RSA")){
				return new RsaKeyCodec();
			}
			return null;
		}

	}
}
