/*
 * Sorts context ids into evidence ranges, adding public and private evidence tests to the
 * inherited ranges. For example 65 and 650 are public evidence and 72 and 750 are private; 80 and
 * 6000 are neither, so isAttachment is false for them.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.core.domain.BJCAAnySignContextID;

/**
 * Context id ranges: templates 10-19, single signatures 20-29 and 200-299, mass signatures 30-39
 * and 300-399, data 50-59 and 500-599 (from BJCAAnySignContextID); public evidence 60-69 and
 * 600-699, private evidence 70-79 and 700-799.
 */
public class ContextID extends BJCAAnySignContextID {

	/**
	 * 60-69, 600-699: photos and recordings the caller adds
	 */
	public static boolean isPubEvidence(int inputType){
		return ((inputType >= 60 && inputType <= 69)||(inputType >= 600 && inputType <= 699));
	}

	/**
	 * 70-79, 700-799: photos the signature dialog stores for a signature
	 */
	public static boolean isPriEvidence(int inputType){
		// The low private range comes from the inherited PRIVATE_ATTACHMENT_START and
		// PRIVATE_ATTACHMENT_END, while the high range 700-799 is written here.
		return ((inputType >= PRIVATE_ATTACHMENT_START && inputType <= PRIVATE_ATTACHMENT_END)
				||(inputType >= 700 && inputType <= 799));
	}

	/**
	 * public or private evidence
	 */
	public static boolean isAttachment(int inputType){
		return isPubEvidence(inputType) || isPriEvidence(inputType);
	}
}
