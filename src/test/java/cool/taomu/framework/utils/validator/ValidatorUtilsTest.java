/*
 * Checks that ValidatorUtils returns each violated constraint's message for a new User, and
 * returns null once every field is valid.
 */
package cool.taomu.framework.utils.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Set;

import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.junit.jupiter.api.Test;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

public class ValidatorUtilsTest {
	static class User {
		@NotNull(message = "name is required")
		String name;
		@Min(value = 1, message = "age must be at least {value}")
		int age;
	}

	@Test
	public void validate() {
		User user = new User();
		Iterable<String> msgs = ValidatorUtils.validate(user);
		// Compared as a set because the order of violations is not fixed; the {value} in the @Min
		// message becomes 1.
		assertEquals(Set.of("name is required", "age must be at least 1"), IterableExtensions.toSet(msgs));
		user.name = "taomu";
		user.age = 3;
		assertNull(ValidatorUtils.validate(user));
	}
}
