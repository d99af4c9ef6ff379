package blackboard.data.qti.asi.item;

import blackboard.base.BbEnum;
import blackboard.data.BbAttributes;
import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.asi.AsiObjectDef;
import blackboard.persist.DataType;

/**
 * The metadata of an item: the ASI metadata plus how its answers are numbered and laid out.
 */
public class ItemMetadata extends AsiMetadata
{
  /**
   * Bb data type
   */
  public static final DataType DATA_TYPE = new DataType(ItemMetadata.class);

  /**
   * Constructs a new item metadata object with its own map and default attributes
   */
  public ItemMetadata()
  {
    super();
  }

  /**
   * Constructs an item metadata object over the given attributes. The map is shared, not copied,
   * and the values already in it are kept.
   *
   * @param bbAttributes attributes object. should not be null
   */
  public ItemMetadata(BbAttributes bbAttributes)
  {
    super(bbAttributes);
  }

  /**
   * Adds the defaults of the two item attributes to those of AsiMetadata.
   */
  @Override
  protected void initAttributes()
  {
    super.initAttributes();
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_NUMBERTYPE, BbmdNumberType.DEFAULT);
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_ORIENTATIONTYPE, BbmdOrientationType.DEFAULT);
  }

  /**
     * Get the DataType to be used when persisting / retrieving this object
     * @return DataType
     */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
     * @return The bbmd_numbertype property: how the answers are numbered
     */
  public BbmdNumberType getBbmdNumberType()
  {
    return (BbmdNumberType)_bbAttributes.getBbEnum(AsiObjectDef.BBMD_NUMBERTYPE);
  }

  public void setBbmdNumberType(BbmdNumberType bbmd_numbertype)
  {
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_NUMBERTYPE, bbmd_numbertype);
  }

  public String getBbmdNumberTypeAsString()
  {
    return toFieldName(AsiObjectDef.BBMD_NUMBERTYPE);
  }

  public void setBbmdNumberTypeAsString(String bbmd_numbertype)
  {
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_NUMBERTYPE, BbEnum.fromFieldName(bbmd_numbertype.trim(), BbmdNumberType.class));
  }

  /**
     * @return The bbmd_orientationtype property: how the answers are laid out
     */
  public BbmdOrientationType getBbmdOrientationType()
  {
    return (BbmdOrientationType)_bbAttributes.getBbEnum(AsiObjectDef.BBMD_ORIENTATIONTYPE);
  }

  public void setBbmdOrientationType(BbmdOrientationType bbmd_orientationtype)
  {
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_ORIENTATIONTYPE, bbmd_orientationtype);
  }

  public String getBbmdOrientationTypeAsString()
  {
    return toFieldName(AsiObjectDef.BBMD_ORIENTATIONTYPE);
  }

  public void setBbmdOrientationTypeAsString(String bbmd_orientationtype)
  {
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_ORIENTATIONTYPE, BbEnum.fromFieldName(bbmd_orientationtype.trim(), BbmdOrientationType.class));
  }

  /**
   * How the answers of an item are numbered. Class implementing the Bb Enum pattern.
   */
  public static final class BbmdNumberType extends BbEnum
  {
    private static final long serialVersionUID = -3797313945617396020L;

    private BbmdNumberType(String fieldName)
    {
      super(fieldName);
    }

    public static BbmdNumberType[] getValues()
    {
      return (BbmdNumberType[]) BbEnum.getValues(BbmdNumberType.class);
    }

    public static BbmdNumberType fromFieldName(String fieldName) throws IllegalArgumentException
    {
      return (BbmdNumberType) BbEnum.fromFieldName(fieldName, BbmdNumberType.class);
    }

    public static final BbmdNumberType NONE = new BbmdNumberType("None");
    public static final BbmdNumberType ARABIC = new BbmdNumberType("Arabic");
    public static final BbmdNumberType ROMAN = new BbmdNumberType("Roman");
    public static final BbmdNumberType LETTER_UPPER = new BbmdNumberType("LetterUpper");
    public static final BbmdNumberType LETTER_LOWER = new BbmdNumberType("LetterLower");

    /**
     * Must stay after NONE.
     */
    public static final BbmdNumberType DEFAULT = (BbmdNumberType)defineDefault(NONE);
  }

  /**
   * How the answers of an item are laid out. Class implementing the Bb Enum pattern.
   */
  public static final class BbmdOrientationType extends BbEnum
  {
    private static final long serialVersionUID = 5361468112736129451L;

    private BbmdOrientationType(String fieldName)
    {
      super(fieldName);
    }

    public static BbmdOrientationType[] getValues()
    {
      return (BbmdOrientationType[]) BbEnum.getValues(BbmdOrientationType.class);
    }

    public static BbmdOrientationType fromFieldName(String fieldName) throws IllegalArgumentException
    {
      return (BbmdOrientationType) BbEnum.fromFieldName(fieldName, BbmdOrientationType.class);
    }

    public static final BbmdOrientationType VERTICAL = new BbmdOrientationType("Vertical");
    public static final BbmdOrientationType HORIZONTAL = new BbmdOrientationType("Horizontal");

    /**
     * Must stay after VERTICAL.
     */
    public static final BbmdOrientationType DEFAULT = (BbmdOrientationType)defineDefault(VERTICAL);
  }
}
