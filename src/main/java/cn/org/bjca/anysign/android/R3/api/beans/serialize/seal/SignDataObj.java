/*
 * Plain holder that pairs raw sign data bytes with a business id.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

public class SignDataObj {
	public byte[] signData;
	public String businessId;
}
