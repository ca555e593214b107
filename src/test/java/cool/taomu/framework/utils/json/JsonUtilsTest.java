/*
 * Checks that JsonUtils writes a User with fields in declaration order and no spaces, and reads it
 * back unchanged. It also checks that truncated input throws Gson's JsonSyntaxException.
 */
package cool.taomu.framework.utils.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonSyntaxException;

public class JsonUtilsTest {
	static class User {
		String name;
		int age;
	}

	@Test
	public void toJsonAndBack() {
		User user = new User();
		user.name = "taomu";
		user.age = 3;
		String json = JsonUtils.toJson(user);
		assertEquals("{\"name\":\"taomu\",\"age\":3}", json);
		User back = JsonUtils.toObject(json, User.class);
		assertEquals("taomu", back.name);
		assertEquals(3, back.age);
		assertThrows(JsonSyntaxException.class, () -> JsonUtils.toObject("{\"age\":", User.class));
	}
}
