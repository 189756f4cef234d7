/*
 * Pairs an algorithm name with a digest value, serialized as Alg and Value.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import com.google.gson.annotations.Expose;

public class Digest {

    @Expose
    public String Alg;

    @Expose
    public String Value;
}
