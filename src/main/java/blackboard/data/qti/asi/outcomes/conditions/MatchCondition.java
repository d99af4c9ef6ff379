package blackboard.data.qti.asi.outcomes.conditions;

import blackboard.base.BbEnum;

/**
 * Base condition to hold the comparison setting.
 *
 */
public abstract class MatchCondition extends CaseCondition {


  /*
   *******************
   * Member Variables
   *******************
   */

  /**
   * Holds the MatchType for this MatchCondition.  The default is exact.
   */
  private MatchType _matchType = MatchType.DEFAULT;


  /*
   *******************
   * Public Methods
   *******************
   */

  /**
   * Accessor for the match type for this MatchCondition.  The default is exact.
   * @return The match type for this MatchCondition.
   */
  public MatchType getMatchType() { return _matchType; }


  /**
   * Accessor for the match type for this MatchCondition.  The default is exact.
   * @return The match type for this MatchCondition.
   */
  public String getMatchTypeAsString() { return _matchType.toFieldName(); }


  /**
   * Sets the match type for this MatchCondition.  The default is exact.
   * @param matchType The match type for this MatchCondition.
   * @throws IllegalArgumentException Thrown if the matchType parameter is null.
   */
  public void setMatchType(MatchType matchType) throws IllegalArgumentException {
    // Rejecting null keeps _matchType non-null, which getMatchTypeAsString relies on.
    if (null == matchType)
      throw new IllegalArgumentException("The matchType attribute may not be null.");

    _matchType = matchType;
  }


  /**
   * Sets the match type for this MatchCondition.  The default is exact.
   * @param matchType The match type for this MatchCondition.
   */
  public void setMatchTypeAsString(String matchType) {
    // Input is trimmed first, so whitespace around the name does not affect the lookup. Null input
    // fails in trim with NullPointerException. A failed lookup throws before the assignment,
    // leaving the existing match type in place.
    _matchType = MatchType.fromFieldName(matchType.trim());
  }


  /*
   *******************
   * Internal Classes
   *******************
   */

  /**
   * A typesafe enumeration containing the different types of
   * possible MatchCondition MatchTypes.
   */
  public static final class MatchType extends BbEnum {

    /**
     * Serialization version for MatchType; keep it unchanged unless older serialized values may be
     * rejected.
     */
    private static final long serialVersionUID = 2114574096330089996L;


    /*
     *******************
     * Static Method(s)
     *******************
     */

    /**
     * Accessor for all the possible values for this typesafe enumeration.
     * @return All the possible values for this typesafe enumeration.
     */
    public static MatchType[] getValues() { return (MatchType[]) BbEnum.getValues(MatchType.class); }


    /**
     * Returns the MatchType instance that has values that are associated with
     * the specified fieldName. Values may be either the field name, or a string
     * version of one of the field values.
     * @param fieldName The string representation of the MatchType to retrieve.
     * @return The MatchType instance.
     * @throws IllegalArgumentException Thrown if the specified field name does not correlate with a MatchType value.
     */
    public static MatchType fromFieldName(String fieldName) throws IllegalArgumentException {
      return (MatchType) BbEnum.fromFieldName(fieldName, MatchType.class);
    }


    /*
     *******************
     * Member Variables
     *******************
     */

    /**
     * Indicates this instance is an MatchCondition must match exactly.
     */
    public static final MatchType EXACT = new MatchType("Exact");

    /**
     * Indicates this instance is an MatchCondition may partially match.
     */
    public static final MatchType PARTIAL = new MatchType("Partial");

    /**
     * Holds the default value for this typesafe enumeration.
     */
    public static final MatchType DEFAULT;


    /*
     *******************
     * Initializer(s)
     *******************
     */

    static {
      // EXACT must be constructed before this block runs. That holds because static initializers
      // execute in source order, so moving the block above the constants would hand null to
      // defineDefault.
      DEFAULT = (MatchType) defineDefault(MatchType.EXACT);
    }


    /*
     *******************
     * Constructor(s)
     *******************
     */

    /**
     * Constructor for each of the various MatchTypes.
     * @param fieldName The field name for this instance.
     */
    private MatchType(String fieldName) { super(fieldName); }

  } // End inner class MatchType

} // MatchCondition
