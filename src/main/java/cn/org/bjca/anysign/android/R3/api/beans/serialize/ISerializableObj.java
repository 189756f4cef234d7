/*
 * Contract for beans that convert themselves to and from JSON strings.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

public interface ISerializableObj {

    public void parseJsonStr(String jsonStr);

    public String getJsonStr();
}
