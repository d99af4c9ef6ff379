package blackboard.data.qti.results;

import blackboard.base.BbEnum;
import blackboard.data.BbAttributes;
import blackboard.data.BbObject;
import blackboard.persist.DataType;

import java.util.Calendar;

/**
 * Holds the bbmd_ fields of a result in a BbAttributes map. After mergeAttributes, that map is the
 * owning ResultObject's map, so both objects read and write the same values.
 */
public class ResultMetadata extends BbObject
{
  /**
   * Bb data type
   */
  public static final DataType DATA_TYPE = new DataType(ResultMetadata.class);

  /**
   * Constructs a new result metadata object with default attributes
   */
  public ResultMetadata()
  {
    super();
    initAttributes();
  }

  /**
   * Constructs a new result metadata object with the given attributes
   *
   * @param bbAttributes attributes object. should not be null
   */
  public ResultMetadata(BbAttributes bbAttributes)
  {
    super();
    // The given map is adopted, and then initAttributes resets its bbmd_ keys: both ids become
    // null, both dates become now, and the type becomes ITEM.
    _bbAttributes = bbAttributes;
    initAttributes();
  }

  /**
   * Initialize default values for attributes for only non-null fields
   */
  private void initAttributes()
  {
    // All non-null fields should be defaulted
    Calendar now = Calendar.getInstance();
    // Both dates take the one Calendar read above, so added and modified start out equal.
    _bbAttributes.setString("bbmd_asi_object_id", null);
    _bbAttributes.setCalendar("bbmd_date_added", now);
    _bbAttributes.setCalendar("bbmd_date_modified", now);
    _bbAttributes.setString("bbmd_result_object_id", null);
    _bbAttributes.setBbEnum("bbmd_resulttype", ResultMetadata.BbmdResultType.DEFAULT);
  }

  /**
     * Merge with given Attributes. Used when a ResultMetadata is associated with a ResultObject
     * @param resultObjectAttributes
     */
  void mergeAttributes(BbAttributes resultObjectAttributes)
  {
    // Only the two ids and the type are copied into the new map; the dates are read from
    // resultObjectAttributes afterwards. These getters must run before the switch below, because
    // after it they read the new map.
    resultObjectAttributes.setString("bbmd_asi_object_id", getBbmdAsiObjectId());
    resultObjectAttributes.setString("bbmd_result_object_id", getBbmdResultObjectId());
    resultObjectAttributes.setBbEnum("bbmd_resulttype", getBbmdResultType());
    _bbAttributes = resultObjectAttributes;
  }

  /**
     * Get the DataType to be used when persisting / retrieving this object
     * @return DataType 
     */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
     * @return The bbmd_asi_object_id property
     */
  public String getBbmdAsiObjectId()
  {
    return _bbAttributes.getString("bbmd_asi_object_id");
  }

  /**
     * @param bbmd_asi_object_id The bbmd_asi_object_id property to set
     */
  public void setBbmdAsiObjectId(String bbmd_asi_object_id)
  {
    _bbAttributes.setString("bbmd_asi_object_id", bbmd_asi_object_id);
  }

  /**
     * @return The bbmd_result_object_id property
     */
  public String getBbmdResultObjectId()
  {
    return _bbAttributes.getString("bbmd_result_object_id");
  }

  /**
     * @param bbmd_result_object_id The bbmd_result_object_id property to set
     */
  public void setBbmdResultObjectId(String bbmd_result_object_id)
  {
    _bbAttributes.setString("bbmd_result_object_id", bbmd_result_object_id);
  }

  /**
     * @return The bbmd_resulttype property
     */
  public BbmdResultType getBbmdResultType()
  {
    return (BbmdResultType)_bbAttributes.getBbEnum("bbmd_resulttype");
  }

  public String getBbmdResultTypeAsString() {
      return _bbAttributes.getBbEnum("bbmd_resulttype").toFieldName();
  }
  
  /**
     * @param bbmd_resulttype The bbmd_resulttype property to set
     */
  public void setBbmdResultType(BbmdResultType bbmd_resulttype)
  {
    _bbAttributes.setBbEnum("bbmd_resulttype", bbmd_resulttype);
  }
  public void setBbmdResultTypeAsString(String bbmd_resulttype)
  {
    // The argument must not be null, since trim is called on it. Surrounding spaces are dropped,
    // so " Item " selects ITEM.
    _bbAttributes.setBbEnum("bbmd_resulttype", BbEnum.fromFieldName(bbmd_resulttype.trim(), BbmdResultType.class));
  }

  public Calendar getDateAdded()
  {
    return _bbAttributes.getCalendar("bbmd_date_added");
  }
  public void setDateAdded(Calendar dateAdded)
  {
    _bbAttributes.setCalendar("bbmd_date_added", dateAdded);
  }
  public Calendar getDateModified()
  {
    return _bbAttributes.getCalendar("bbmd_date_modified");
  }
  public void setDateModified(Calendar dateModified)
  {
    _bbAttributes.setCalendar("bbmd_date_modified", dateModified);
  }

  /**
   * Class implementing the Bb Enum pattern.
   */
  public static final class BbmdResultType extends BbEnum
  {
    /**
     * Serializable field id
     */
    private static final long serialVersionUID = 6147405462609037680L;

    private BbmdResultType(String fieldName)
    {
      super(fieldName);
    }

    public static BbmdResultType[] getValues()
    {
      return (BbmdResultType[]) BbEnum.getValues(BbmdResultType.class);
    }

    public static BbmdResultType fromFieldName(String fieldName) throws IllegalArgumentException
    {
      return (BbmdResultType) BbEnum.fromFieldName(fieldName, BbmdResultType.class);
    }

    /**
     * These field names are what toFieldName returns and what the string setter accepts.
     */
    public static final BbmdResultType ASSESSMENT = new BbmdResultType("Assessment");
    public static final BbmdResultType SECTION = new BbmdResultType("Section");
    public static final BbmdResultType ITEM = new BbmdResultType("Item");
    public static final BbmdResultType SUMMARY = new BbmdResultType("Summary");

    /**
     * Must stay after ITEM: static fields initialise in order, so ITEM has to exist here.
     * initAttributes uses this value, so new metadata is typed ITEM until it is set.
     */
    public static final BbmdResultType DEFAULT = (BbmdResultType)defineDefault(ITEM);
  }
}
