/*
 * Plain settings record for an OCR capture request, with public mutable fields preset to defaults
 * such as simplified Chinese.
 */
package cn.org.bjca.anysign.core;

public class BJCAAnySignOCRCapture {
    public String text = "";
    public String IPAddress = "";  //识别的IP
    public String appID = "";  //识别的appId
    public String serviceID = "";  //识别的serviceId
    public int resolution = 80;
    public Language language = Language.CHS; //语言
    public int count = 10;

    public static enum Language{
        CHS,	//中文简体
        CHT,	//中文繁体
    };
}
