/*
 * Java-serializable extension info; only EMail carries @Expose, so GsonUtil's Gson leaves Default1
 * out of JSON.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

public class ExtInfo implements Serializable {

	private static final long serialVersionUID = -6700258764804884759L;

    @Expose
    public String EMail;

    public String Default1 = "1386655344912";
}
