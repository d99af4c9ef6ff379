package blackboard.data.qti.asi.outcomes.conditions;

import blackboard.base.BbEnum;

/**
 * Base condition to hold the case sensitivity setting.
 *
 */
public abstract class CaseCondition extends RespIdentCondition {


  /*
   *******************
   * Member Variables
   *******************
   */

  /**
   * Holds the case sensitivity setting for this condition.  The default is no.
   */
  private CaseSensitivity _caseSensitivity = CaseSensitivity.DEFAULT;


  /*
   *******************
   * Public Methods
   *******************
   */

  /**
   * Returns the case sensitivity setting for this condition.  The default is no.
   * @return The case sensitivity setting for this condition.
   */
  public CaseSensitivity getCaseSensitivity() { return _caseSensitivity; }


  /**
   * Returns the case sensitivity setting for this condition as a string.  The default is no.
   * @return The case sensitivity setting for this condition as a string.
   */
  public String getCaseSensitivityAsString() { return _caseSensitivity.toFieldName(); }


  /**
   * Sets the case sensitivity setting for this condition.
   * @param caseSensitivity The case sensitivity setting for this condition.
   * @throws IllegalArgumentException Thrown if the caseSensitivity parameter is null.
   */
  public void setCaseSensitivity(CaseSensitivity caseSensitivity) throws IllegalArgumentException {
    // Null is rejected so _caseSensitivity is always set and getCaseSensitivityAsString never
    // dereferences null.
    if (null == caseSensitivity)
      throw new IllegalArgumentException("The caseSensitivity attribute may not be null.");

    _caseSensitivity = caseSensitivity;
  }


  /**
   * Sets the case sensitivity setting for this condition as a string.
   * @param caseSensitivity The case sensitivity setting for this condition as a string.
   */
  public void setCaseSensitivityAsString(String caseSensitivity) {
    // The text is trimmed before the lookup, so surrounding whitespace from parsed input is
    // ignored. A null string throws NullPointerException from trim. When the lookup throws, the
    // current setting stays as it was, since the field is assigned only after a successful lookup.
    _caseSensitivity = CaseSensitivity.fromFieldName(caseSensitivity.trim());
  }


  /*
   *******************
   * Internal Classes
   *******************
   */

  /**
   * A typesafe enumeration of different case sensitivity values.
   */
  public static final class CaseSensitivity extends BbEnum {

    /**
     * Pinned serialization version; altering it breaks deserialization of CaseSensitivity values
     * stored earlier.
     */
    private static final long serialVersionUID = -6107594445562088882L;


    /*
     *******************
     * Static Methods
     *******************
     */

    /**
     * Returns an array of all the values for this typesafe enumeration.
     * @return An array of all the values for this typesafe enumeration.
     */
    public static CaseSensitivity[] getValues() { return (CaseSensitivity[]) BbEnum.getValues(CaseSensitivity.class); }


    /**
     * Returns the CaseSensitivity instance that has values that are associated with
     * the string fieldName.  Values may be either the field name, or a string
     * version of one of the field values.
     * @param fieldName The string representation of the CaseSensitivity to retrieve.
     * @return The CaseSensitivity instance.
     * @throws IllegalArgumentException Thrown if the specified field name does not correlate with a CaseSensitivity value.
     */
    public static CaseSensitivity fromFieldName(String fieldName) throws IllegalArgumentException {
      return (CaseSensitivity) BbEnum.fromFieldName(fieldName, CaseSensitivity.class);
    }


    /*
     *******************
     * Member Variables
     *******************
     */

    /**
     * Indicates that case sensitivity is on.
     */
    public static final CaseSensitivity YES = new CaseSensitivity("Yes");

    /**
     * Indicates that case sensitivity is off.
     */
    public static final CaseSensitivity NO = new CaseSensitivity("No");

    /**
     * Holds the default value for this typesafe enumeration.
     */
    public static final CaseSensitivity DEFAULT;


    /*
     *******************
     * Initializer(s)
     *******************
     */

    static {
      // NO is declared above this block and static initialization runs top to bottom, so it is
      // non-null when passed to defineDefault. The default therefore turns case sensitivity off.
      DEFAULT = (CaseSensitivity) defineDefault(CaseSensitivity.NO);
    }


    /*
     *******************
     * Constructor(s)
     *******************
     */

    /**
     * Constructs the instances of this typesafe enumeration.
     * @param fieldName The field name for this instance.
     */
    private CaseSensitivity(String fieldName) { super(fieldName); }

  } // End inner class CaseSensitivity

} // CaseCondition
