package blackboard.data.category;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A category of a course that questions can be tagged with: a category, a topic, a level of
 * difficulty or a keyword. Values live in the BbAttributes map under the names of the category
 * table's map: id, Title, Type and CourseId.
 */
public class Category extends BbObject
{
  /**
   * Bb data type
   */
  public static final DataType DATA_TYPE = new DataType(Category.class);

  /** Attribute key of the title (column category) */
  public static final String TITLE = "Title";

  /** Attribute key of the type (column category_type) */
  public static final String TYPE = "Type";

  /** Attribute key of the course id (column crsmain_pk1) */
  public static final String COURSE_ID = "CourseId";

  /**
   * Creates a category with default attributes.
   */
  public Category()
  {
    super();
    _bbAttributes.setString(TITLE, null);
    _bbAttributes.setBbEnum(TYPE, CategoryType.DEFAULT);
    _bbAttributes.setId(COURSE_ID, Id.UNSET_ID);
  }

  /**
     * Get the DataType to be used when persisting / retrieving this object
     * @return DataType
     */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getTitle()
  {
    return _bbAttributes.getString(TITLE);
  }

  public void setTitle(String title)
  {
    _bbAttributes.setString(TITLE, title);
  }

  public CategoryType getType()
  {
    return (CategoryType)_bbAttributes.getBbEnum(TYPE);
  }

  public void setType(CategoryType type)
  {
    _bbAttributes.setBbEnum(TYPE, type);
  }

  public Id getCourseId()
  {
    return _bbAttributes.getId(COURSE_ID);
  }

  public void setCourseId(Id courseId)
  {
    _bbAttributes.setId(COURSE_ID, courseId);
  }

  /**
   * The kinds of category. Class implementing the Bb Enum pattern.
   */
  public static final class CategoryType extends BbEnum
  {
    private static final long serialVersionUID = -1841625027313564617L;

    private CategoryType(String fieldName)
    {
      super(fieldName);
    }

    public static CategoryType[] getValues()
    {
      return (CategoryType[]) BbEnum.getValues(CategoryType.class);
    }

    public static CategoryType fromFieldName(String fieldName) throws IllegalArgumentException
    {
      return (CategoryType) BbEnum.fromFieldName(fieldName, CategoryType.class);
    }

    public static final CategoryType CATEGORY = new CategoryType("Category");
    public static final CategoryType TOPIC = new CategoryType("Topic");
    public static final CategoryType LEVEL_OF_DIFFICULTY = new CategoryType("LevelOfDifficulty");
    public static final CategoryType KEYWORD = new CategoryType("Keyword");

    /**
     * Must stay after CATEGORY: static fields initialise in order.
     */
    public static final CategoryType DEFAULT = (CategoryType)defineDefault(CATEGORY);
  }
}
