/*
 * Lists the four formats an original document's content can take: XML, HTML, PDF and JSON.
 */
package cn.org.bjca.anysign.android.api.core.domain;

public enum OriginalContentType {
    CONTENT_TYPE_XML,
    CONTENT_TYPE_HTML,
    CONTENT_TYPE_PDF,
    CONTENT_TYPE_JSON,
}
