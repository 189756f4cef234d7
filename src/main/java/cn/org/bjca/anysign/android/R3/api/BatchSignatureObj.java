package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;

import java.util.ArrayList;

/**
 * 批量签名对象：每个模板一条签名规则，生成各模板的报文前切换到对应的规则。
 */
@Deprecated
public class BatchSignatureObj extends SignatureObj {
    private ArrayList<SignRule> mSignRules;

    /**
     * @param Cid
     * @param signRules one signature position per template, in template order.
     * @param title
     * @param start
     * @param end
     * @throws BadFormatException the list is null or empty, or a rule lacks its content
     */
    public BatchSignatureObj(int Cid, ArrayList<SignRule> signRules, String title, int start, int end) throws BadFormatException {
        super(Cid, checkSignRules(signRules), title, start, end);
        mSignRules = signRules;
    }

    /**
     * Makes the rule at pos the active SignRule. Returns 0 on success, or the list size when pos
     * is outside [0, size).
     */
    protected int getSignRuleCount(int pos){
        int len = mSignRules.size();
        if( 0<=pos && pos<len ){
            this.SignRule = mSignRules.get(pos);
            return 0;
        }
        return len;
    }

    /**
     * Returns the first rule once every rule is checked.
     */
    private static SignRule checkSignRules(ArrayList<SignRule> signRules) throws BadFormatException {
        if( null==signRules || 0 == signRules.size() )
            throw new BadFormatException("parameter signRules could not be null or empty.");
        for(int i=0, len = signRules.size(); i<len; i++){
            SignRule rule = signRules.get(i);
            if(null==rule)
                throw new BadFormatException(String.format("SignRule in ArrayList<SignRule>'s index:%d is null, please check add method", i));
            // Only these three types need content.
            switch(rule.getSignRuleType()){
                case TYPE_KEY_WORD:
                    if(null == rule.getKWRule())
                        throw new BadFormatException( String.format( "SignRule at index %d need content, please call setKWRule(KWRule rule) to specify content", i ) );
                    break;
                case TYPE_XYZ:
                    if(null==rule.getXYZRule())
                        throw new BadFormatException( String.format( "SignRule at index %d need content, please call setXYZRule(XYZRule rule) to specify content", i ) );
                    break;
                case TYPE_USE_SERVER_SIDE_CONFIG:
                    if(null==rule.getServerConfigRule())
                        throw new BadFormatException( String.format("SignRule at index %d need content, please call setServerConfigRule(String configName) to specify content", i));
                    break;
            }
        }
        return signRules.get(0);
    }

}
