/*
 * Runs Hibernate Validator bean validation on an object and turns any constraint violations into a
 * list of their messages, using one validator built when the class loads.
 */
package cool.taomu.framework.utils.validator;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.hibernate.validator.HibernateValidator;
import org.hibernate.validator.HibernateValidatorConfiguration;

public class ValidatorUtils {
	private static final Validator validator;
	static {
		HibernateValidatorConfiguration config = (HibernateValidatorConfiguration) Validation.byProvider(HibernateValidator.class).configure();
		// Fail-fast off means every violated constraint is reported, not just the first.
		config.failFast(false);
		validator =config.buildValidatorFactory().getValidator();
	}
	/**
	 * 验证
	 * @param <T>
	 */
	public static <T> Iterable<String> validate(T obj,Class<?>...classes) {
		Set<ConstraintViolation<T>> constrainViolations = validator.validate(obj,classes);
		boolean notEmpty = CollectionUtils.isNotEmpty(constrainViolations);
		if(notEmpty) {
			Iterable<String> msgs =IterableExtensions.map(constrainViolations,(it)->it.getMessage());
			return  msgs;
		}
		// No violations yields null rather than an empty iterable, so callers must null-check.
		return null;
	}
}
