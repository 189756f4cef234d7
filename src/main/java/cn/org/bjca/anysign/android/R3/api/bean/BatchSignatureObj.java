/*
 * Holds a list of SignRule positions next to the fields it inherits from SignatureObj, and lets a
 * caller make one rule at a time the active SignRule_2. The public constructor checks every rule
 * with checkSignRules. It then stores the title and pads its span with spaces the same way
 * SignatureObj does. The protected constructor skips that check. switchSignRule and
 * getSignRulesSize both read the stored list, so a caller can loop over 0..size-1 and select each
 * rule in turn.
 */
package cn.org.bjca.anysign.android.R3.api.bean;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.api.core.SignRule;

import java.util.ArrayList;

/**
 * 批量数据源的签章对象,作为所有符合批量源API的对象载体,并为所有的签章控件提供数据传递的支持
 */
@Deprecated
public class BatchSignatureObj extends SignatureObj {
    private ArrayList<SignRule> mSignRules;

    /**
     * Copies the rule at pos into SignRule_2 and returns 0. With no list it returns 0 and changes
     * nothing. For pos outside [0,size) it returns the size and leaves SignRule_2 as it was, e.g.
     * 3 for pos 5 with three rules.
     */
    protected int switchSignRule(int pos){
        ArrayList<SignRule> rules = mSignRules;
        if(null==rules){
            return 0;
        }
        int len = rules.size();
        if( 0<=pos && pos<len ){
            this.SignRule_2 = rules.get(pos);
            return 0;
        }
        return len;
    }

    protected int getSignRulesSize(){
        if(null==mSignRules){
            return 0;
        }
        return mSignRules.size();
    }

    /**
     * @param Cid
     * @param signRules a set of signature positions info.
     * @param title
     * @param start
     * @param end
     * @throws BadFormatException
     */
    public BatchSignatureObj(int Cid, ArrayList<SignRule> signRules, String title, int start, int end) throws BadFormatException {
        // Runs first, so an invalid list throws before any field is set.
        checkSignRules(signRules);

        this.Cid = Cid;
        this.title = title;
        this.titleSpanFromOffset = start;
        this.titleSpanToOffset = end;
        this.nessesary = true;

        if( checkSpanRange() ) {
            StringBuffer sb = new StringBuffer(this.title);
            sb.insert(titleSpanFromOffset, " ");
            // The first insert moved the span right by one, so end+2 lands just after the
            // inclusive end character: "abcdef" with 1..3 becomes "a bcd ef", and the offsets move
            // to 2..4.
            sb.insert( titleSpanFromOffset + (titleSpanToOffset-titleSpanFromOffset) +1 +1, " ");
            this.title = sb.toString();

            titleSpanFromOffset += 1;
            titleSpanToOffset += 1;
        }

        mSignRules = signRules;

    }

    protected BatchSignatureObj(int Cid, ArrayList<SignRule> signRules, Bitmap signature, String title, boolean nessesary) {

        // A null or empty list ends construction here, leaving Cid, name, signature and the rules
        // at their defaults.
        if (signRules == null || signRules.size() == 0 )
            return;

        this.Cid = Cid;
        this.signature = signature;
        this.name = title;
        this.nessesary = nessesary;
        this.mSignRules = signRules;
    }

    private void checkSignRules(ArrayList<SignRule> signRules) throws BadFormatException {
        // check invalid param list
        if( null==signRules ||
                0 == signRules.size() ){
            throw new BadFormatException(
                    "parameter signRules could not be null or empty."
            );
        }

        // check structure of every sign rule item
        int len = signRules.size();
        for(int i=0;i<len;i++){

            SignRule rule = signRules.get(i);

            if(null==rule){
                throw new BadFormatException(String.format("SignRule in ArrayList<SignRule>'s index:%d is null, please check add method", i));
            }

            switch(rule.getmSignRuleType()){

                case TYPE_KEY_WORD:

                    if(null == rule.getKWRule()){
                        throw new BadFormatException( String.format( "SignRule at index %d need content, please call setKWRule(KWRule rule) to specify content", i ) );
                    }
                    break;

                case TYPE_XYZ:

                    if(null==rule.getXYZRule()){
                        throw new BadFormatException( String.format( "SignRule at index %d need content, please call setXYZRule(XYZRule rule) to specify content", i ) );
                    }
                    break;

                case TYPE_USE_SERVER_SIDE_CONFIG:

                    if(null==rule.getTid()) {
                        throw new BadFormatException( String.format("SignRule at index %d need content, please call setServerConfigRule(String configName) to specify content", i));
                    }
                    break;

                // Rule types other than these three pass without a content check.
                default:
                    break;
            }
        }
    }

    /**
     * 返回签名规则，用于批量签名，根据这些规则来创建批量签名的控件对象。
     * @return 签名规则列表
     */
    public ArrayList<SignRule> getmSignRules() {
        return mSignRules;
    }
}
