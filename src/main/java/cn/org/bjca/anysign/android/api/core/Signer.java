/*
 * Carries a signer's name, ID number and ID type code. These are the three fields marked @Expose,
 * which Gson includes when it is set to exclude unexposed fields.
 */
package cn.org.bjca.anysign.android.api.core;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Signer {

    /**
     * 签章者姓名
     */
    @Expose
    protected String UName;

    /**
     * 证件号
     */
    @Expose
    protected String IDNumber;

    /**
     * 证件类型
     */
    @Expose
    protected String IDType = "1";

    public Signer(String uName, String idNumber,SignerCardType type){
        // A null or empty name or ID returns early, leaving both fields null and IDType at its
        // default "1".
        if(uName == null || uName.length() == 0 || idNumber == null || idNumber.length() == 0){
            return;
        }
        this.UName = uName;
        this.IDNumber = idNumber;
        // Card types map to codes "1" to "4" in declaration order, so TYPE_PASSPORT_CARD yields
        // "3". The default branch also gives "1".
        switch (type){
            case TYPE_IDENTITY_CARD:
                this.IDType = "1";
                break;
            case TYPE_OFFICER_CARD:
                this.IDType = "2";
                break;
            case TYPE_PASSPORT_CARD:
                this.IDType = "3";
                break;
            case TYPE_RESIDENT_CARD:
                this.IDType = "4";
                break;
            default:
                this.IDType = "1";
                break;

        }
    }

    /**
     * Applies the same early-return check as the first constructor, with the type fixed to the
     * identity card code "1".
     */
    public Signer(String uName, String idNumber){
        if(uName == null || uName.length() == 0 || idNumber == null || idNumber.length() == 0){
            return;
        }
        this.UName = uName;
        this.IDNumber = idNumber;
        this.IDType = "1";
    }

    public enum SignerCardType implements Serializable {
        TYPE_IDENTITY_CARD,
        TYPE_OFFICER_CARD,
        TYPE_PASSPORT_CARD,
        TYPE_RESIDENT_CARD
    }
}
