/*
 * Builds, when the class is initialised, the object map through which ItemCategoryDbPersisterImpl
 * stores item_category rows and deletes them.
 */
package blackboard.persist.category.impl;

import blackboard.data.category.Category;
import blackboard.data.category.ItemCategory;
import blackboard.data.qti.asi.AsiObject;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * Column map for table item_category, each row linking one category to one question (AsiObjectId).
 */
public class ItemCategoryDbMap
{
  public static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(ItemCategory.class, "item_category");
    MAP.addMapping(new DbIdMapping("id", ItemCategory.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // CategoryId and AsiObjectId are the property names the persister's delete filters on, so
    // renaming either here breaks deleteByCategoryIdAndQuestionId.
    MAP.addMapping(new DbIdMapping("CategoryId", Category.DATA_TYPE, "category_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("AsiObjectId", AsiObject.DATA_TYPE, "qti_asi_data_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
