/*
 * Wraps an original document as a data object: it sets the content id, a crd rule recording the
 * format, a file name and the Base64 data. Both constructors stop early and leave fields at their
 * defaults when the input is empty or the id is not a template type, so callers cannot tell
 * failure from success by the constructor alone.
 */
package cn.org.bjca.anysign.android.api.core;

import android.util.Base64;

import cn.org.bjca.anysign.android.api.core.core.bean.signature.PDFCrdRule;
import cn.org.bjca.anysign.android.api.core.domain.ContextID;

public class OriginalContent extends DataObj {
    public static final int CONTENT_TYPE_XML = 10;
    public static final int CONTENT_TYPE_HTML = 11;
    public static final int CONTENT_TYPE_PDF = 12;
    public static final int CONTENT_TYPE_JSON = 13;
    private String name;

    /**
     * If data or filename is null or empty, or the id is not a template type, the object keeps its
     * defaults and even `name` stays null.
     */
    public OriginalContent(int contentId, byte[] data, String filename) {
        if (null == data || data.length == 0 || null == filename
                || filename.length() == 0) {
            return;
        }

        if (!ContextID.isTemplateTypeID(contentId))
            return;

        Cid = contentId;

        PDFCrdRule crd = new PDFCrdRule();
        crd.DocFormat = contentId;

        PDFCrdRule = crd;
        this.name = filename;

        // NO_WRAP keeps the encoded data on a single line with no line breaks.
        Data = Base64.encodeToString(data, Base64.NO_WRAP);

    }

    /**
     * `name` is stored before the data and id checks, so an object built with empty data still
     * keeps its file name.
     */
    public OriginalContent(int contentID, byte[] data, String filename, String tempID) {

        if (null == filename || filename.length() == 0) return;
        this.name = filename;

        if (null == data || data.length == 0) return;

        if (!ContextID.isTemplateTypeID(contentID))
            return;

        Cid = contentID;

        PDFCrdRule crd = new PDFCrdRule();
        // A template id is recorded only for XML (10) or JSON (13) content; HTML and PDF leave
        // `DocStyleTid` unset.
        if (CONTENT_TYPE_XML == contentID || CONTENT_TYPE_JSON == contentID) {
            crd.DocStyleTid = tempID;
        }
        crd.DocFormat = contentID;
        PDFCrdRule = crd;

        Data = Base64.encodeToString(data, Base64.NO_WRAP);

    }

    protected String getName() {
        return name;
    }
}
