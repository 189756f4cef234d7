/*
 * Sorts integer context IDs into groups by numeric range: template form-data types, plus single,
 * mass and data input types.
 */
package cn.org.bjca.anysign.core.domain;

public class BJCAAnySignContextID {
	
	public static final int FORMDATA_XML = 10;
	public static final int FORMDATA_HTML = 11;
	public static final int FORMDATA_PDF = 12;
	public static final int FORMDATA_JSON = 13;
	
	public static final int FORMDATA_PRESERVED = 19;
	
	
	public static final int PRIVATE_ATTACHMENT_START = 70;
	public static final int PRIVATE_ATTACHMENT_END = 79;
	
	/**
	 * The range is inclusive from 10 to 19. FORMDATA_PRESERVED (19) and unnamed values such as 14
	 * return true, while 20 returns false.
	 */
	public static final boolean isTemplateTypeID(int templateTypeID){
		return (FORMDATA_XML <= templateTypeID && FORMDATA_PRESERVED >= templateTypeID);
	}

    /**
     *20-29, 200-299
     * @param inputType
     * @return boolean
     */
	public static boolean isSingleInput(int inputType){
        return (( inputType >= 20 && inputType <= 29 )||(inputType >= 200 && inputType <= 299));
    }

    /**
     * 30-39, 300-399
     * @param inputType
     * @return boolean
     */
    public static boolean isMassInput(int inputType){
	    return ((inputType >= 30 && inputType <= 39)||(inputType >= 300 && inputType <= 399));
    }

    /**
     * 50-59, 500-599
     * @param inputType
     * @return boolean
     */
    public static boolean isDataInput(int inputType){
        // The bounds > 49 and < 60 are the same as 50 to 59 inclusive. For example, 55 and 550
        // return true, and 60 and 499 return false.
        return ((inputType > 49 && inputType< 60)||(inputType >= 500 && inputType <= 599));
    }

}
