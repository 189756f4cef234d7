/*
 * Keeps an ordered list of Template objects that can be filled, cleared and read by index. A lock
 * flag makes adds and clears log a warning and do nothing, while reads keep working whether the
 * list is locked or not.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.util.Log;

import java.util.ArrayList;

/**
 * 模板列表类,用于封装模板信息.
 *
 * @see Template
 */
public class TemplateList {

    /**
     * Only the private lock() and unlock() methods change this flag.
     */
    private boolean locked = false;
    private ArrayList<Template> templates = new ArrayList<Template>();

    /**
     * 向此模板列表添加新指定模板,注意在模板列表提交接口以后不可再进行增减操作.
     *
     * @param template
     *            待添加模板
     */
    public void addTemplate(Template template) {
        if (locked == true) {
            Log.w("AnySignLogger",
                    "Template.addTemplate() :"
                            + " can not modify list's content after SignatureAPI.setTemplates() ,"
                            + " ignored adding.");
            return;
        }
        // Null templates are skipped with a warning; the same template can be added more than
        // once.
        if(template != null)
            this.templates.add(template);
        else{
            Log.w("AnySignLogger","Template.addTemplate() :"
                    + " parameter template could not be null, ignored adding.");
        }
    }

    /**
     * 清除此模板列表内的所有模板.
     */
    public void clear() {
        if (locked == true) {
            Log.w("AnySignLogger",
                    "Template.clear() :"
                            + " can not modify list's content after SignatureAPI.setTemplates() ,"
                            + " ignored clearing.");
            return;
        }
        this.templates.clear();
    }

    /**
     * 返回在指定索引处的模板对象.
     * 索引范围 >=0 && <=getSize()-1
     *
     * @param index
     *            指定索引
     * @return 指定位置的模板对象
     */
    public Template getTemplateAt(int index) {
        int size = this.templates.size();
        // Out-of-range indexes return null instead of throwing; with two templates, index 2 or -1
        // gives null.
        if (index < 0 || index >= size) {
            Log.w("AnySignLogger",
                    "Template.getTemplateAt() :"
                            + " parameter index should be at [0,TemplateList.getSize()-1].");
            return null;
        }
        return this.templates.get(index);
    }

    /**
     * 获得此模板列表内所包含的模板数量
     *
     * @return 模板总数
     */
    public int getSize() {
        return this.templates.size();
    }

    @SuppressWarnings("unused")
    private void lock() {
        this.locked = true;
    }

    private void unlock() {
        this.locked = false;
    }

}
