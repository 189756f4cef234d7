package cn.org.bjca.anysign.core.core.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * @ClassName: BJCAAnySignGsonUtil
 * @Description: GSON 解析工具
 * 
 */
public class BJCAAnySignGsonUtil {
	
	private static BJCAAnySignGsonUtil instance;

	private static Gson gson;

	private BJCAAnySignGsonUtil() {
		GsonBuilder builder = new GsonBuilder();
		builder.excludeFieldsWithoutExposeAnnotation();
		builder.disableHtmlEscaping();
		gson = builder.create();
	}
	
	/**
	 * The lock makes sure creation happens only once. The static gson field is set only by the
	 * constructor, so it stays null until the first call.
	 */
	public static final BJCAAnySignGsonUtil getInstance(){
		synchronized (BJCAAnySignGsonUtil.class) {
			if(null == instance){
				instance = new BJCAAnySignGsonUtil();
			}
		}
		return instance;
	}
	
	/**
	 * 对象序列化为Json字符串
	 * @param obj  对象
	 * @param classOfT  类型
	 * @return  Json字符串
	 */
	public final String getJsonStr(Object obj, Type classOfT) {
		return gson.toJson(obj, classOfT);
	}

	/**
	 * 解析Json字符串,反序列化为对象
	 * 
	 * @param jsonValue
	 *            Json字符串
	 * @param classOfT
	 * @return 对象
	 */
	public final Object parseJsonStr(String jsonValue, Type classOfT) {
		return gson.fromJson(jsonValue, classOfT);
	}

}
