/*
 * Plain data holder whose three public fields carry Gson's @Expose, so an expose-only Gson
 * serializes all of them.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.template;

import com.google.gson.annotations.Expose;

public class PDFCrdRule {
    @Expose
    public String DocCrdTid;
    @Expose
    public int DocFormat;
    @Expose
    public String DocStyleTid;
}
