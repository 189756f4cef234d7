package cn.org.bjca.anysign.android.R3.api.beans.serialize.template;

import cn.org.bjca.anysign.serialize.annotations.SerializeField;

/**
 * Only fields marked with SerializeField are read and written by the serializer.
 */
public class PDFCrdRule {
    @SerializeField
    public String DocCrdTid;
    @SerializeField
    public int DocFormat;
    @SerializeField
    public String DocStyleTid;
}
