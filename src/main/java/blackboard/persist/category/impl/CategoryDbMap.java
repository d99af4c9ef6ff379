/*
 * Builds the column maps for Category rows once, when the class is initialised: first the type
 * mapping with its codes, then the object map of table category, which holds that same mapping.
 */
package blackboard.persist.category.impl;

import blackboard.data.category.Category;
import blackboard.data.course.Course;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Column map for table category. The title is stored in the column named category.
 */
public class CategoryDbMap
{
  /**
   * The stored codes of Category.CategoryType, also used to bind a type in hand-written SQL.
   */
  public static final DbBbEnumMapping CATEGORY_TYPE_MAPPING;

  public static final DbObjectMap MAP;

  static
  {
    CATEGORY_TYPE_MAPPING = new DbBbEnumMapping("Type", "category_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // Each type gets its own code, so a CATEGORY is stored as "1" and a KEYWORD as "4".
    CATEGORY_TYPE_MAPPING.bind(Category.CategoryType.CATEGORY, "1");
    CATEGORY_TYPE_MAPPING.bind(Category.CategoryType.TOPIC, "2");
    CATEGORY_TYPE_MAPPING.bind(Category.CategoryType.LEVEL_OF_DIFFICULTY, "3");
    CATEGORY_TYPE_MAPPING.bind(Category.CategoryType.KEYWORD, "4");
    // DEFAULT gets no code of its own here; it is set as the mapping's default.
    CATEGORY_TYPE_MAPPING.setDefault(Category.CategoryType.DEFAULT);

    MAP = new DbBbObjectMap(Category.class, "category");
    MAP.addMapping(new DbIdMapping("id", Category.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The same mapping object is reused, so rows written through MAP and hand-written SQL use one
    // set of type codes.
    MAP.addMapping(CATEGORY_TYPE_MAPPING);
    // The Title property goes to a column that has the same name as the table.
    MAP.addMapping(new DbStringMapping("Title", "category", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
