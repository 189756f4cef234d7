/*
 * Validates and stores one template: a context type id, the UTF-8 content bytes, an optional
 * business id and a serial. Each constructor checks for null or empty inputs first and the type id
 * second, so bad content together with a bad type reports DataFormErrorException. TemplateList
 * reads the four getters to build an OriginalContent for each template it adds.
 */
package cn.org.bjca.anysign.android.R3.api.bean;

import cn.org.bjca.anysign.android.R3.api.exceptions.DataFormErrorException;
import cn.org.bjca.anysign.android.R3.api.exceptions.WrongContextIdException;
import cn.org.bjca.anysign.android.api.core.OriginalContent;
import cn.org.bjca.anysign.android.api.core.domain.ContextID;

/** 模板的提供者，自带上下文ID，包括合同ID，业务ID
 */
public class Template {
    
    private int mTemplateType;
    private byte[] mContentUtf8;
    private String mBusinessId;
    private String mTemplateSerial;

    /**
     * Neither constructor sets these; they stay null unless a subclass or same-package code
     * assigns them.
     */
    protected String woNum;
    protected String woHash;
    protected OriginalContent originalContent;

    /**
     * 构造函数，指定模板内容以及模板流水号
     * @param template_type 模板上下文类型id，见{@link ContextID}
     * @param contentUtf8   模板原文，utf-8格式
     * @param template_serial 合同名或者模板的流水号
     */
    public Template( int template_type, byte[] contentUtf8, String template_serial )
            throws WrongContextIdException, DataFormErrorException {

        // This form requires a non-empty serial and leaves mBusinessId null.
        if(null==contentUtf8
                ||
                null==template_serial
                ||
                0==contentUtf8.length
                ||
                0==template_serial.length()){
            throw new DataFormErrorException(
                    "contentUtf8 or template_serial can not be null or empty."
            );
        }

        // Valid ids are those ContextID.isTemplateTypeID accepts; any other id throws, but only
        // after the content check has passed.
        if( !ContextID.isTemplateTypeID(template_type) ){
            throw new WrongContextIdException(
                    "template_type not supported, see ContextID for detail."
            );
        }

        mTemplateType = template_type;
        // The array is kept by reference, so later changes to the caller's bytes show up in
        // getmContentUtf8.
        mContentUtf8 = contentUtf8 ;
        mTemplateSerial = template_serial;
    }

    /**
     * 构造函数，指定业务id以及模板内容
     * @param template_type 模板上下文类型id，见{@link ContextID}
     * @param contentUtf8   模板原文，utf-8格式
     * @param businessId    业务id
     * @param template_serial 合同名或者模板的流水号
     */
    public Template( int template_type, byte[] contentUtf8, String businessId, String template_serial )
        throws WrongContextIdException, DataFormErrorException {

        // Here businessId must be non-empty, but template_serial is not checked and may be null or
        // empty.
        if( (null==contentUtf8)||(0==contentUtf8.length) || (businessId==null)||(0==businessId.length()) ){
            throw new DataFormErrorException(
                    "contentUtf8 or businessId can not be null or empty."
            );
        }

        if( !ContextID.isTemplateTypeID(template_type) ){
            throw new WrongContextIdException(
                    "template_type not supported, see ContextID for detail."
            );
        }

        mTemplateType = template_type;
        mContentUtf8 = contentUtf8 ;
        mBusinessId = businessId;
        mTemplateSerial = template_serial;
    }


    /**
     * 获取模板上下文类型id
     * @return 模板上下文类型
     */
    public int getTemplateType() {
        return mTemplateType;
    }

    /**
     * 获取模板内容
     * @return 模板内容
     */
    public byte[] getmContentUtf8() {
        return mContentUtf8;
    }

    /**
     * 获取业务id
     * @return 业务编号信息
     */
    public String getmBusinessId() {
        return mBusinessId;
    }

    /**
     * 获取合同id
     * @return 合同名或者模板的流水号
     */
    public String getmTemplateSerial() {
        return mTemplateSerial;
    }
}
