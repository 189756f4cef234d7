package cn.org.bjca.anysign.core.core.gson;

/**
 * @Title: BJCAAnySignISerializableObj.java
 * @Description: 序列化 接口
 */
public interface BJCAAnySignISerializableObj {
	/**
	 * 获取序列化对象的 Json字符串
	 * @return 序列化对象的 Json字符串
	 */
	public String getJsonStr();
	
	/**
	 * 回填反序列化对象的 Json字符串
	 * @param jsonStr 反序列化对象的 Json字符串
	 */
	public void parseJsonStr(String jsonStr);
}
