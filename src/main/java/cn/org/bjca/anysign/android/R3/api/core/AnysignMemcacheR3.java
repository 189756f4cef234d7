/*
 * Process-wide singleton, created lazily. getInstance is synchronized, so racing first calls still
 * get one instance, but the getters and setters are not synchronized. Values are kept by
 * reference: the list passed to setmSignRules is stored as given, so later changes to it are seen
 * here.
 */
package cn.org.bjca.anysign.android.R3.api.core;

import cn.org.bjca.anysign.android.R3.api.bean.TemplateList;
import cn.org.bjca.anysign.android.api.core.SignRule;

import java.util.List;

/**
 * Process-wide holder of the R3 batch settings (app name, channel, templates, sign rules and the
 * Cid they apply to) that SignatureR3Core fills and the batch datagram reads.
 */
public class AnysignMemcacheR3 {

    private static AnysignMemcacheR3 instance;

    private String appName;
    private String channel;
    private TemplateList templateLists;
    private List<SignRule> mSignRules;
    /**
     * 0 until set, and 0 again after clearAll.
     */
    private int cid;

    public static synchronized AnysignMemcacheR3 getInstance() {
        if (instance == null) {
            instance = new AnysignMemcacheR3();
        }
        return instance;
    }

    /**
     * Resets each setting, null for the objects and 0 for cid, so a new batch starts with nothing
     * from the last one; the instance itself is kept.
     */
    public void clearAll() {
        appName = null;
        channel = null;
        templateLists = null;
        mSignRules = null;
        cid = 0;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public TemplateList getTemplateLists() {
        return templateLists;
    }

    public void setTemplateLists(TemplateList templateLists) {
        this.templateLists = templateLists;
    }

    public List<SignRule> getmSignRules() {
        return mSignRules;
    }

    public void setmSignRules(List<SignRule> mSignRules) {
        this.mSignRules = mSignRules;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }
}
