package blackboard.data.category;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Links a question (an item's AsiObject) to a category: one row of item_category. The question
 * id is kept under AsiObjectId, the property name every query on the table uses.
 */
public class ItemCategory extends BbObject
{
  /**
   * Bb data type
   */
  public static final DataType DATA_TYPE = new DataType(ItemCategory.class);

  /** Attribute key of the category id (column category_pk1) */
  public static final String CATEGORY_ID = "CategoryId";

  /** Attribute key of the question id (column qti_asi_data_pk1) */
  public static final String ASI_OBJECT_ID = "AsiObjectId";

  /**
   * Creates a link with both ids unset.
   */
  public ItemCategory()
  {
    super();
    _bbAttributes.setId(CATEGORY_ID, Id.UNSET_ID);
    _bbAttributes.setId(ASI_OBJECT_ID, Id.UNSET_ID);
  }

  /**
     * Get the DataType to be used when persisting / retrieving this object
     * @return DataType
     */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getCategoryId()
  {
    return _bbAttributes.getId(CATEGORY_ID);
  }

  public void setCategoryId(Id categoryId)
  {
    _bbAttributes.setId(CATEGORY_ID, categoryId);
  }

  /**
     * @return the id of the question's AsiObject
     */
  public Id getQuestionId()
  {
    return _bbAttributes.getId(ASI_OBJECT_ID);
  }

  public void setQuestionId(Id questionId)
  {
    _bbAttributes.setId(ASI_OBJECT_ID, questionId);
  }
}
