package blackboard.persist.impl.mapping.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the class of the object that an Id field refers to; the Ids read back have its DataType.
 *
 * @see AnnotationMappingFactory
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RefersTo
{
  Class<?> value();
}
