/*
 * Holds one signer's name, ID number and ID type as fields exposed to Gson serialization. Both
 * constructors reject a null or empty name or ID with BadFormatException before storing anything,
 * and the getters return the stored values unchanged.
 */
package cn.org.bjca.anysign.android.R3.api;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;

public class Signer {
    public static final String TYPE_IDENTITY_CARD = "0";

    /**
     * With Gson's default naming the serialized keys are these field names, so renaming IDNumber,
     * IDType or UName changes the output.
     */
    @Expose
    protected String IDNumber;

    @Expose
    protected String IDType;

    @Expose
    protected String UName;

    /**
     * Name and id must be non-empty. The ID type is always TYPE_IDENTITY_CARD.
     */
    public Signer(String signerName, String signerId) throws BadFormatException{
        super();
        // Null is tested before length(), so a null argument raises BadFormatException rather than
        // NullPointerException; ("", "123") fails the same way.
        if(signerName==null || signerName.length()==0
                || signerId==null || signerId.length()==0)

            throw new BadFormatException("parameter name and id could not be null or empty");
        this.IDType = TYPE_IDENTITY_CARD;
        this.UName = signerName;
        this.IDNumber = signerId;
    }

    public Signer(String signerName, String signerId, String signerType) throws BadFormatException {
        super();
        // Only name and id are checked; signerType is stored as given and may be null or empty.
        if(signerName==null || signerName.length()==0
                || signerId==null || signerId.length()==0)
            throw new BadFormatException("parameter name id and type could not be null or empty");
        this.UName = signerName;
        this.IDNumber = signerId;
        this.IDType = signerType;
    }

    public String getSignerName() {
        return this.UName;
    }
    public String getSignerId() {
        return this.IDNumber;
    }
    /**
     * Returns TYPE_IDENTITY_CARD for the two-argument constructor, otherwise signerType exactly as
     * passed.
     */
    public String getSignerType() {
        return this.IDType;
    }

}
