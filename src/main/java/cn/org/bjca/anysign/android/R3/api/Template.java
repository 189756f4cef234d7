/*
 * Wraps a template file as a data object. Each constructor checks that the file and the identifier
 * are present, checks the type with ContextID, Base64-encodes the file into Data, and keeps the
 * identifier together with its digest. For types 10 and 13 the four-argument constructor also
 * records the template serial in a PDFCrdRule, which getTemplateSerial reads back.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.util.Base64;

import cn.org.bjca.anysign.android.R3.api.beans.serialize.template.PDFCrdRule;
import cn.org.bjca.anysign.android.R3.api.exceptions.DataFormErrorException;
import cn.org.bjca.anysign.android.R3.api.exceptions.WrongContextIdException;
import cn.org.bjca.anysign.android.R3.api.http.wsecx.CryptoHelper;

/**
 * 模板类对象
 * <br>
 * 创建时需指定此模板对象的类型(必须为模板类型),并提供模板文件的内容<br>
 * 以及此模板标识串的信息.<br>
 *
 * @see ContextID
 * @see TemplateList
 */
public class Template extends DataObj {

    /**
     * 构造,并指定模板类型以及包含指定内容的模板文件Template_file
     *
     * @param signType
     *            模板的类型常量,键值在ContextID类中定义
     * @param Template_file
     *            模板文件的字节数组
     * @param serial
     *            模板信息标识
     * @throws WrongContextIdException
     *            模板类型不受支持时
     * @throws DataFormErrorException
     *            模板文件或模板信息标识为空时
     */
    @Deprecated
    public Template(final int signType, final byte[] Template_file, final String serial)
            throws WrongContextIdException, DataFormErrorException {
        // Empty content is rejected before the type is checked, so a bad type combined with an
        // empty file raises DataFormErrorException, not WrongContextIdException.
        if(Template_file==null || serial==null
                || Template_file.length==0 || serial.length()==0)
            throw new DataFormErrorException("contentUtf8 or template_serial can not be null or empty.");
        if (ContextID.isTemplateTypeID(signType)) {
            this.Cid = signType;
            this.contentUtf8 = serial;
            // contentDigest comes from CryptoHelper.sha1Base64 over serial.getBytes(), which uses
            // the platform default charset; this constructor sets no PDFCrdRule.
            this.contentDigest = CryptoHelper.sha1Base64(serial.getBytes());
            this.Data = Base64.encodeToString(Template_file, Base64.NO_WRAP);
            this.encodeToDataGram = true;
            this.saveContentToRom = true;
        } else {
            throw new WrongContextIdException(
                    "template_type not supported, see ContextID for detail.");
        }
    }

    /**
     * 构造,并指定模板类型以及包含指定内容的模板文件Template_file
     *
     * @param signType
     *            模板的类型常量,键值在ContextID类中定义
     * @param Template_file
     *            模板文件的字节数组
     * @param template_serial
     *            模板信息标识
     * @param businessId
     *            业务编码
     * @throws WrongContextIdException
     *            模板类型不受支持时
     * @throws DataFormErrorException
     *            模板文件或业务编码为空时
     */
    public Template(final int signType, final byte[] Template_file, final String businessId,
                    final String template_serial) throws WrongContextIdException, DataFormErrorException {
        // template_serial is not checked and may be null or empty; only the file and businessId
        // must be non-empty.
        if(Template_file==null || businessId==null
                || Template_file.length==0 || businessId.length()==0)
            throw new DataFormErrorException("contentUtf8 or businessId can not be null or empty.");

        if (ContextID.isTemplateTypeID(signType)) {
            this.Cid = signType;
            //这两种模板类型需要记录模板编号
            if(10 == signType  || 13 == signType){
            	PDFCrdRule pdfCrdRule = new  PDFCrdRule();
            	pdfCrdRule.DocFormat = signType; 
            	pdfCrdRule.DocStyleTid = template_serial;
            	this.PDFCrdRule = pdfCrdRule;
            }
                
            // Here the business code, not the serial, is stored and digested.
            this.contentUtf8 = businessId;
            this.contentDigest = CryptoHelper.sha1Base64(businessId.getBytes());
            this.Data = Base64.encodeToString(Template_file, Base64.NO_WRAP);
            this.encodeToDataGram = true;
            this.saveContentToRom = true;
        } else {
            throw new WrongContextIdException(
                    "template_type not supported, see ContextID for detail.");
        }
    }

    protected String contentUtf8;
    protected String contentDigest;

    /**
     * 获取此对象所指代的签章模板的类型数值.
     *
     * @return 模板类型标识
     */
    public int getTemplateType() {
        return Cid;
    }

    /**
     * 获取本签章模板的序列号或编号.
     *
     * @return 模板编号, 未设置时为null
     */
    public String getTemplateSerial() {
        // Returns the serial only when a PDFCrdRule exists, otherwise null.
        if(this.PDFCrdRule == null)
            return null;
        else
            return this.PDFCrdRule.DocStyleTid;
    }

}
