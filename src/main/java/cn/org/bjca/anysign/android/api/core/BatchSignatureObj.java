/*
 * Represents one batch signing request that carries a list of signing rules instead of a single
 * one. The constructor stores the rules and then validates them, so a bad list makes construction
 * fail with an Exception. Each rule must be non-null and must hold the content its type requires.
 */
package cn.org.bjca.anysign.android.api.core;

import java.util.List;

/**
 * <p> 用来表示批量签要签名的数据的一次签名请求 </p>
 */
public class BatchSignatureObj extends SignatureObj {

    private List<SignRule> signRules;

    /**
     * <p> 构造函数，校验并保存签名规则 </p>
     *
     * @param cid 契约ID
     * @param signRules 签名规则
     * @param signer 签名人信息
     * @throws Exception 签名规则为空或缺少内容时抛出
     */
    public BatchSignatureObj(
            int cid,
            List<SignRule> signRules,
            Signer signer
    ) throws Exception {
        // The superclass gets null for its second argument, and this class keeps its rules in its
        // own field.
        super(cid, null, signer);
        // This field must be assigned before validation, because validateSignRules reads the
        // elements through this field rather than through its parameter.
        this.signRules = signRules;
        this.Cid = cid;
        this.Signer = signer;

        validateSignRules(signRules);
    }

    private void validateSignRules(List<SignRule> signRules) throws Exception {
        if (null == signRules || signRules.size() == 0) {
            throw new Exception("parameter signRules could not be null or empty.");
        }

        int length = signRules.size();
        for (int i = 0; i < length; i++) {
            // A null element fails at once. For example, a list [ruleA, null] stops at index 1,
            // and the message names index 1.
            SignRule signRule = this.signRules.get(i);
            if (null == signRule) {
                throw new Exception(String.format("SignRule in List<SignRule>'s index:%d is null, please check add method", i));
            }

            // Only the three listed types are checked for content, so any other type passes
            // without a check.
            switch (signRule.getmSignRuleType()) {
                case TYPE_USE_SERVER_SIDE_CONFIG:
                    if(null == signRule.getTid()) {
                        throw new Exception(String.format("SignRule at index %d need content, please call setServerConfigRule(String configName) to specify content", i));
                    }
                    break;

                case TYPE_KEY_WORD:
                    if(null == signRule.getKWRule()) {
                        throw new Exception(String.format("SignRule at index %d need content, please call setKWRule(KWRule rule) to specify content", i));
                    }
                    break;

                case TYPE_XYZ:
                    if(null == signRule.getXYZRule()) {
                        throw new Exception(String.format("SignRule at index %d need content, please call setXYZRule(XYZRule rule) to specify content", i));
                    }
                    break;
            }
        }
    }

    public List<SignRule> getSignRules() {
        return signRules;
    }
}
