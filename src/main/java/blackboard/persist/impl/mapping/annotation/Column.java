package blackboard.persist.impl.mapping.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a column.
 *
 * @see AnnotationMappingFactory
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column
{
  /**
   * @return the column name
   */
  String value();

  /**
   * @return the name of the mapping, by which queries refer to the field; the column name when empty
   */
  String def() default "";
}
