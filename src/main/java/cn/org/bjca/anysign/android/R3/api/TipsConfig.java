/*
 * Plain settings holder for a tip message: its text, text size, text color, and top, left and
 * right values.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Color;

public class TipsConfig {
	
	/**
	 * 提示语
	 */
	public String msg;
	
	
	
	/**
	 * 签名板文字大小
	 * 
	 * 默认 20
	 */
	public int msgSize = 20;
	
	/**
	 * 签名板文字颜色
	 * 
	 * 默认白色
	 */
	public int color = Color.WHITE;
	
	
	
	public int top = 0;
	public int left = 0;
	public int right = 0;
	
	
}
