/*
 * Width and height bean tagged with a unit that defaults to dp and is serialized through Gson; the
 * setters either convert pixel input through ConfigManager or store it as given.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

public class ImageSize {

    public ImageSize(int width, int height) {
        super();
        Width = width;
        Height = height;
    }

    @Expose
    public int Width;

    @Expose
    public int Height;

    @Expose
    public String Unit = "dp";

    /**
     * 按当前单位将像素值换算后设置
     */
    public void set(ConfigManager cfgManager, int px_width, int px_height) {

        // Only the units dp and pt trigger conversion; any other Unit leaves Width and Height
        // unchanged.
        if ("dp".equals(Unit)) {

            this.Width = cfgManager.pixelToDp(px_width);
            this.Height = cfgManager.pixelToDp(px_height);
        } else if ("pt".equals(Unit)) {
            this.Width = cfgManager.pixelToPt(px_width);
            this.Height = cfgManager.pixelToPt(px_height);
        }
    }

    public void set(int px_width, int px_height) {

        this.Width = px_width;
        this.Height = px_height;
    }


    public void setComment(ConfigManager cfgManager, int px_width, int px_height) {

        // Both branches store the pixel values unconverted, and cfgManager is not read; with a
        // Unit other than dp or pt, such as px, the call changes nothing.
        if ("dp".equals(Unit)) {

            this.Width = px_width;
            this.Height = px_height;
        } else if ("pt".equals(Unit)) {
            this.Width = px_width;
            this.Height = px_height;
        }
    }

    public void setComment(int px_width, int px_height) {

        this.Width = px_width;
        this.Height = px_height;
    }
}
