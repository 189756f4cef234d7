/*
 * Declares a seal overlay renderer whose callers load, render, poll isReady, take the bitmap from
 * getImage and finally recycle it; the size and level values are plain interface constants.
 */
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

	static class MassWordLayout {
		public int wordHeight;
		public int wordWidth;
		public int perRow;

		public MassWordLayout(int wordWidth, int wordHeight, int perRow) {
			this.wordHeight = wordHeight;
			this.wordWidth = wordWidth;
			this.perRow = perRow;
		}

		public MassWordLayout() {

		}

		/**
		 * Compares the name ignoring case, so "rsa" also yields a new RsaKeyCodec; any other name
		 * returns null, and a null name throws.
		 */
		public static RsaKeyCodec create(String algorithm) {

			if (algorithm.equalsIgnoreCase("RSA")){
				return new RsaKeyCodec();
			}
			return null;
		}

	}
}
