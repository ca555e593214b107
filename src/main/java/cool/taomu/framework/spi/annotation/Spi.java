/*
 * Runtime-retained annotation for types, with a required name string that can be read from a class
 * by reflection.
 */
package cool.taomu.framework.spi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Spi 扩展的名称
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Spi {
	String value();
}
