/*
 * Converts objects to and from JSON through one shared Gson built when the class loads.
 */
package cool.taomu.framework.utils.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {
	private static Gson gson ;
	static {
		gson  = new Gson() ;
	}
	private JsonUtils() {
	}
	/**
	 * 对象转JSON
	 * @param obj
	 * @return
	 */
	public static <T> String toJson(T obj) {
		return gson.toJson(obj);
	}
	
	@SuppressWarnings("unchecked")
	public static <T>T  toObject(String json,Class<?> zlass) throws JsonSyntaxException {
		// Cast unchecked to the caller's T; a mismatch fails later at use.
		T t = (T) gson.fromJson(json, zlass) ;
		return t ;
	}
}
