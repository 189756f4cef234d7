/*
 * Collects templates as OriginalContent entries, converting each added Template through its four
 * getters. A lock flag, set and cleared by the protected lock and unlock, makes addTemplate and
 * clear log a warning and do nothing. getTemplateAt and getSize keep working while the list is
 * locked.
 */
package cn.org.bjca.anysign.android.R3.api.bean;

import cn.org.bjca.anysign.android.R3.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.core.OriginalContent;

import java.util.ArrayList;

/**
 * 已经过时的模板列表，用于传送模板类{@link Template}列表，
 * {@link TemplateList#lock()}调用后 {@link TemplateList#mList}中的对象
 * 无法再进行修改。
 */
@Deprecated
public class TemplateList {
    private boolean mLocked = false;
    protected ArrayList<OriginalContent> mList = new ArrayList<OriginalContent>();

    public TemplateList(){
    }

    /**
     * 添加模板
     * @param template 模板对象
     */
    public void addTemplate(Template template) {
        if( mLocked ){
            AnySignLogger.w("Template.addTemplate() : can not modify list's content after SignatureAPI.setTemplates() , ignored adding.");
            return;
        }

        // A null template is logged and skipped rather than thrown, so this method never adds a
        // null entry.
        if( null != template ){
            OriginalContent newOc = new OriginalContent(
                    template.getTemplateType(),
                    template.getmContentUtf8(),
                    template.getmBusinessId(),
                    template.getmTemplateSerial()
            );
            mList.add(newOc);
        }else{
            AnySignLogger.w("Template.addTemplate() : parameter template could not be null, ignored adding.");
        }

    }

    /**
     * 清空原始列表
     */
    public void clear(){
        if( mLocked ){
            AnySignLogger.w("Template.clear() : can not modify list's content after SignatureAPI.setTemplates() , ignored clearing.");
            return;
        }
        mList.clear();
    }

    /**
     * 根据索引获取原文对象
     *
     * @param index 原文索引
     * @return 原文对象
     */
    public OriginalContent getTemplateAt(int index) {

        int len = mList.size();

        // An out-of-range index, including any index on an empty list, logs a warning and returns
        // null instead of throwing.
        if( !(0 <= index && index <len )){
            AnySignLogger.w("Template.getTemplateAt() : parameter index should be at [0,TemplateList.getSize()-1].");
            return null;
        }

        return mList.get(index);
    }

    /**
     * @return 获取原文列表长度
     */
    public int getSize() {
        return mList.size();
    }

    /**
     * The lock guards only addTemplate and clear; mList itself stays reachable from subclasses and
     * from the package.
     */
    protected void lock(){
        mLocked = true;
    }
    protected void unlock(){
        mLocked = false;
    }

}
