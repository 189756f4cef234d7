/*
 * Holds a hash and its algorithm, a DN, a raw hash, signer ID type and number, a signed value and
 * a typed value; Templname and Channel start with fixed default strings.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import com.google.gson.annotations.Expose;

public class P10Data {
    @Expose
    public String Hash;
    @Expose
    public String Hashalg;
    @Expose
    public String Dn;
    @Expose
    public String RawHash;
    @Expose
    public String IDType;
    @Expose
    public String IDNumber;
    @Expose
    public String P10SignValue;
    @Expose
    public String ValueType;
    @Expose
    public String Value;
    @Expose
    public String Templname = "3";
    @Expose
    public String Channel = "99999999";
}
