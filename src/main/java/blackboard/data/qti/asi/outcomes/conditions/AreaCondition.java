package blackboard.data.qti.asi.outcomes.conditions;

import blackboard.base.BbEnum;

/**
 * Specialized test for conditions involving areas on an image map.
 *
 */
public abstract class AreaCondition extends RespIdentCondition {


  /*
   *******************
   * Member Variables
   *******************
   */

  /**
   * The AreaType to be used with this condition.  The default is Rectangle.
   */
  private AreaType _areaType = AreaType.DEFAULT;


  /*
   *******************
   * Public Methods
   *******************
   */

  /**
   * Returns the AreaType to be used with this condition.  The default is Rectangle.
   * @return The AreaType to be used with this condition.
   */
  public AreaType getAreaType() { return _areaType; }


  /**
   * Returns the AreaType to be used with this condition as a string.  The default is Rectangle.
   * @return The AreaType to be used with this condition as a string.
   */
  public String getAreaTypeAsString() { return _areaType.toFieldName(); }


  /**
   * Sets the AreaType to be used with this condition.
   * @param areaType The AreaType to be used with this condition.
   * @throws IllegalArgumentException Thrown if the areaType parameter is null.
   */
  public void setAreaType(AreaType areaType) throws IllegalArgumentException {
    // Null is refused so the field is never null and getAreaTypeAsString can always call
    // toFieldName on it.
    if (null == areaType)
      throw new IllegalArgumentException("The areaType attribute may not be null.");

    _areaType = areaType;
  }


  /**
   * Sets the AreaType to be used with this condition as a string.
   * @param areaType The AreaType to be used with this condition as a string.
   */
  public void setAreaTypeAsString(String areaType) {
    // Leading and trailing spaces are removed first, so padded input is looked up by its trimmed
    // text. A null argument throws NullPointerException from trim. If the lookup throws, the
    // previous area type is kept, because the assignment never happens.
    _areaType = AreaType.fromFieldName(areaType.trim());
  }


  /*
   *******************
   * Internal Classes
   *******************
   */

  /**
   * A typesafe enumeration of the possible types of areas for an image map.
   */
  public static final class AreaType extends BbEnum {

    /**
     * Fixed version for serialization; changing it makes previously serialized AreaType instances
     * unreadable.
     */
    private static final long serialVersionUID = 2991615646109918563L;


    /*
     *******************
     * Static Method(s)
     *******************
     */

    /**
     * Returns an array of all the values for this typesafe enumeration.
     * @return An array of all the values for this typesafe enumeration.
     */
    public static AreaType[] getValues() { return (AreaType[]) BbEnum.getValues(AreaType.class); }


    /**
     * Returns the AreaType instance that has values that are associated with
     * the string fieldName.  Values may be either the field name, or a string
     * version of one of the field values.
     * @param fieldName The string representation of the AreaType to retrieve.
     * @return The AreaType instance.
     * @throws IllegalArgumentException Thrown if the specified field name does not correlate with an AreaType value.
     */
    public static AreaType fromFieldName(String fieldName) throws IllegalArgumentException {
      return (AreaType) BbEnum.fromFieldName(fieldName, AreaType.class);
    }


    /*
     *******************
     * Member Variables
     *******************
     */

    /**
     * Indicates that the area type is an ellipse.
     */
    public static final AreaType ELLIPSE = new AreaType("Ellipse");

    /**
     * Indicates that the area type is a rectangle.
     */
    public static final AreaType RECTANGLE = new AreaType("Rectangle");

    /**
     * Indicates that the area type is a bounded element.
     */
    public static final AreaType BOUNDED = new AreaType("Bounded");

    /**
     * Holds the default value for this typesafe enumeration.
     */
    public static final AreaType DEFAULT;


    /*
     *******************
     * Initializer(s)
     *******************
     */

    static {
      // Static initializers run in textual order, so RECTANGLE is already constructed here. Moving
      // this block above the constants would pass null to defineDefault.
      DEFAULT = (AreaType) defineDefault(AreaType.RECTANGLE);
    }


    /*
     *******************
     * Constructor(s)
     *******************
     */

    /**
     * Constructs instances representing each of the possible area types.
     * @param fieldName The field name of the area type.
     */
    private AreaType(String fieldName) { super(fieldName); }

  } // End inner class AreaType

} // AreaCondition
