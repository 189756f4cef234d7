/*
 * Holds a width, height and unit label that are marked for Gson serialization, with the unit
 * defaulting to "dp". Values can be converted from pixels to the current unit through
 * `ConfigManager`, or set directly for comment images.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.config.ConfigManager;

import com.google.gson.annotations.Expose;

public class ImageSize {
	@Expose
	public int Width;
	@Expose
	public int Height;
	@Expose
	public String Unit = "dp";

	public ImageSize(int Width, int Height){
		this.Width = Width;
		this.Height = Height;
	}

	/**
	 * Pixel values are converted only when `Unit` is "dp" or "pt"; any other unit leaves the
	 * stored size unchanged.
	 */
	protected void convertToUnit(ConfigManager configManager, int Width, int Height){
		if("dp".equals(Unit)){
			this.Width = configManager.pixelToDp(Width);
			this.Height = configManager.pixelToDp(Height);
		}else if("pt".equals(Unit)){
			this.Width = configManager.pixelToPt(Width);
			this.Height = configManager.pixelToPt(Height);
		}
	}

	/**
	 * For either "dp" or "pt" the values are stored as given, with no conversion and
	 * `configManager` unused; any other unit leaves the size unchanged.
	 */
	public void setCommentImageWH(ConfigManager configManager, int Width, int Height){
		if("dp".equals(Unit)){
			this.Width = Width;
			this.Height = Height;
		}else if("pt".equals(Unit)){
			this.Width = Width;
			this.Height = Height;
		}
	}
}
