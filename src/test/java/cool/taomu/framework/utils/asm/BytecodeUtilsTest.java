/*
 * Builds a class at runtime that extends Base and implements Twice, and adds a private String
 * field. Both interface methods pack their arguments into an Object[] and pass it to a static
 * method. The test then loads the class and checks its constructor, the field's accessors, and
 * both methods.
 */
package cool.taomu.framework.utils.asm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;
import org.objectweb.asm.commons.Method;

public class BytecodeUtilsTest {
	public static class Base {
		public final String label;

		public Base(String label) {
			this.label = label;
		}
	}

	public interface Twice {
		int twice(int n);

		String show(long n, String s);
	}

	/**
	 * Target of the generated twice: it casts the first element to Integer and returns it doubled,
	 * boxed as Object; for 21 it gives 42.
	 */
	public static Object helper(Object[] args) {
		return (Integer) args[0] * 2;
	}

	@Test
	public void buildDefineAndCall() throws Exception {
		java.lang.reflect.Method twice = Twice.class.getMethod("twice", int.class);
		BytecodeUtils bu = new BytecodeUtils("demo/Generated");
		// init with Base's constructors gives the generated class a String constructor; the test
		// calls it with "base" to check that label reaches Base.
		bu.createClass(Base.class, Type.getInternalName(Twice.class)).init(Base.class.getConstructors());
		bu.createField("name", Opcodes.ACC_PRIVATE, String.class, null);
		// The array length 1 matches twice's single parameter. buildReturnValue(twice) sits
		// between the Object-returning call and returnValue, so the result fits twice's int return
		// type.
		bu.createMethod(twice).push(1).coding(GeneratorAdapter.class, ga -> ga.newArray(Type.getType(Object.class)))
				.buildArguments(Method.getMethod(twice))
				.invokeStatic(BytecodeUtilsTest.class, "Object helper(Object[])")
				.buildReturnValue(twice).returnValue().endMethod();
		// an object argument after a long, which takes two slots
		java.lang.reflect.Method show = Twice.class.getMethod("show", long.class, String.class);
		// The length 2 matches show's two parameters. With this in slot 0 and the long in slots 1
		// and 2, the String is in slot 3; the "[7, taomu]" check shows it was read from there.
		bu.createMethod(show).push(2).coding(GeneratorAdapter.class, ga -> ga.newArray(Type.getType(Object.class)))
				.buildArguments(Method.getMethod(show))
				.invokeStatic(java.util.Arrays.class, "String toString(Object[])")
				.buildReturnValue(show).returnValue().endMethod();
		Class<?> zlass = bu.end().findClass("demo.Generated");
		Object obj = zlass.getConstructor(String.class).newInstance("base");
		assertEquals("base", ((Base) obj).label);
		// setName and getName are expected to exist because of the private name field added by
		// createField.
		zlass.getMethod("setName", String.class).invoke(obj, "taomu");
		assertEquals("taomu", zlass.getMethod("getName").invoke(obj));
		assertEquals(42, ((Twice) obj).twice(21));
		assertEquals("[7, taomu]", ((Twice) obj).show(7, "taomu"));
	}
}
