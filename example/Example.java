/*
 * Runs three utilities from main. It turns a User into JSON and reads it back, then validates the
 * same object after blanking its name. Last, it generates an IntFunction class at runtime, loads
 * it, and calls it.
 */
import java.util.function.IntFunction;

import jakarta.validation.constraints.NotBlank;

import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;
import org.objectweb.asm.commons.Method;

import cool.taomu.framework.utils.asm.BytecodeUtils;
import cool.taomu.framework.utils.json.JsonUtils;
import cool.taomu.framework.utils.validator.ValidatorUtils;

/**
 * 示例：JsonUtils、ValidatorUtils 与 BytecodeUtils
 */
public class Example {
	public static class User {
		@NotBlank(message = "name must not be blank")
		String name;
		int age;
	}

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		User user = new User();
		user.name = "taomu";
		user.age = 3;
		String json = JsonUtils.toJson(user);
		System.out.println("json   : " + json);
		User back = JsonUtils.toObject(json, User.class);
		System.out.println("object : " + back.name + ", " + back.age);

		// A single space counts as blank, so the @NotBlank check on name fails, and the result of
		// validate is printed as it is.
		user.name = " ";
		System.out.println("valid  : " + ValidatorUtils.validate(user));

		// a class whose apply(int) boxes its argument into an Object[] and returns Arrays.toString of it
		java.lang.reflect.Method apply = IntFunction.class.getMethod("apply", int.class);
		BytecodeUtils bu = new BytecodeUtils("example/Boxing");
		bu.createClass(Type.getInternalName(IntFunction.class)).init(Object.class.getConstructors());
		// newArray pops the pushed 1 as its length, which gives the one-element Object[] that the
		// Arrays.toString(Object[]) call receives.
		bu.createMethod(apply).push(1).coding(GeneratorAdapter.class, ga -> ga.newArray(Type.getType(Object.class)))
				.buildArguments(Method.getMethod(apply))
				.invokeStatic(java.util.Arrays.class, "String toString(Object[])")
				.returnValue().endMethod();
		// findClass takes the dotted name, while the constructor above took the slash form. The
		// no-argument constructor called here comes from init with Object's constructors.
		IntFunction<Object> boxing = (IntFunction<Object>) bu.end().findClass("example.Boxing").getConstructor().newInstance();
		System.out.println("asm    : " + boxing.apply(42));
	}
}
