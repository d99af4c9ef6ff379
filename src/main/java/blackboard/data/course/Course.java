package blackboard.data.course;

import blackboard.persist.DataType;

/**
 * A course. Only its data type is used here: ids of courses (crsmain_pk1) are typed with it.
 */
public class Course
{
  /**
   * Bb data type
   */
  public static final DataType DATA_TYPE = new DataType(Course.class);
}
