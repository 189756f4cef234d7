/*
 * Carries two template ID strings, DocStyleTid and DocCrdTid, plus an integer DocFormat.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import com.google.gson.annotations.Expose;

public class PDFCrdRule {
    @Expose
    public String DocStyleTid;
    @Expose
    public String DocCrdTid;
    @Expose
    public int DocFormat;
}
