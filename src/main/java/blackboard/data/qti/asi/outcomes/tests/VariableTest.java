package blackboard.data.qti.asi.outcomes.tests;

import blackboard.base.BbEnum;

/**
 * Allows the evaluation of a variable against a value based on a provided comparison.
 *
 */
public class VariableTest extends Test {


  /*
   *******************
   * Member Variables
   *******************
   */

  /**
   * Holds the name of the variable that this test instance will evaluate.
   */
  private String _variableName = "SCORE";

  /**
   * Holds the value that this test instance will compare the variable to.
   */
  private String _variableValue = null;

  /**
   * Holds the comparison to apply to this test.
   */
  private TestOperator _testOperator = TestOperator.DEFAULT;


  /*
   *******************
   * Constructor(s)
   *******************
   */

  /**
   * Default constructor.
   */
  public VariableTest() { }


  /**
   * Constructor to initialize the member variables.
   * @param testOperator Comparison operator to use.
   * @param variableName The name of the variable.
   * @param variableValue The value of the variable.
   */
  public VariableTest(TestOperator testOperator, String variableName, String variableValue) {
    // Name and value are stored unchecked, so null is accepted for both. A null name replaces the
    // SCORE default set by the field initializer.
    _variableName = variableName;
    _variableValue = variableValue;

    // Routed through the setter so a null operator is rejected with IllegalArgumentException, the
    // same rule as setTestOperator. The operator keeps the EQ default until this line.
    setTestOperator(testOperator);
  }


  /*
   *******************
   * Public Method(s)
   *******************
   */

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    //  TODO: implement this
    return false;
  }


  /**
   * Returns the name of the variable that this test instance will evaluate.
   * @return the name of the variable that this test instance will evaluate.
   */
  public String getVariableName() { return _variableName; }


  /**
   * Sets the name of the variable that this test instance will evaluate.
   * @param variableName The name of the variable that this test instance will evaluate.
   */
  public void setVariableName(String variableName) { _variableName = variableName; }


  /**
   * Returns the value that this test instance will compare the variable to.
   * @return The value that this test instance will compare the variable to.
   */
  public String getVariableValue() { return _variableValue; }


  /**
   * Sets the value that this test instance will compare the variable to.
   * @param variableValue The value that this test instance will compare the variable to.
   */
  public void setVariableValue(String variableValue) { _variableValue = variableValue; }


  /**
   * Returns the comparison that is to be applied to this test instance.
   * @return The comparison that is to be applied to this test instance.
   */
  public TestOperator getTestOperator() { return _testOperator; }


  /**
   * Returns the comparison that is to be applied to this test instance.
   * @return The comparison that is to be applied to this test instance.
   */
  public String getTestOperatorAsString() { return _testOperator.toFieldName(); }


  /**
   * Applies the provided comparison to this variable test instance.  The default is "=".
   * @param testOperator The comparison operator to apply to this test instance.
   * @throws IllegalArgumentException Thrown is the testOperator parameter is a null value.
   */
  public void setTestOperator(TestOperator testOperator) {
    // Rejecting null keeps _testOperator non-null, which getTestOperatorAsString depends on.
    if (null == testOperator)
      throw new IllegalArgumentException("The testOperator attribute may not be null.");

    _testOperator = testOperator;
  }


  /**
   * Applies the provided comparison to this variable test instance.  The default is "=".
   * @param testOperator The comparison operator to apply to this test instance.
   */
  public void setTestOperatorAsString(String testOperator) {
    // Trimmed so surrounding whitespace is ignored. Null input throws NullPointerException from
    // trim. This assigns the field directly rather than through setTestOperator. A failed lookup
    // throws before the assignment, keeping the old operator.
    _testOperator = TestOperator.fromFieldName(testOperator.trim());
  }


  /*
   *******************
   * Internal Classe(s)
   *******************
   */

  /**
   * A typesafe enumeration that represents the different comparison
   * operators that is available for the VariableTest.
   */
  public static final class TestOperator extends BbEnum {

    /**
     * Serialization version for TestOperator; changing it prevents reading values serialized under
     * the current one.
     */
    private static final long serialVersionUID = -5026787666353875107L;


    /*
     *******************
     * Static Method(s)
     *******************
     */

    /**
     * Returns an array of all the values of this typesafe enumeration.
     * @return An array of all the values of this typesafe enumeration.
     */
    public static TestOperator[] getValues() { return (TestOperator[]) BbEnum.getValues(TestOperator.class); }


    /**
     * Returns the TestOperator instance that has values that are associated with
     * the fieldName.  Values may be either the field name, or a string
     * version of one of the field values.
     * @param fieldName The string representation of the TestOperator to retrieve.
     * @return The TestOperator instance.
     * @throws IllegalArgumentException Thrown if the specified field name does not correlate with a TestOperator value.
     */
    public static TestOperator fromFieldName(String fieldName) throws IllegalArgumentException {
      return (TestOperator) BbEnum.fromFieldName(fieldName, TestOperator.class);
    }


    /*
     *******************
     * Member Variables
     *******************
     */

    /**
     * The comparison operator is set to equals.
     */
    public static final TestOperator EQ = new TestOperator("EQ");

    /**
     * The comparison operator is set to not equals.
     */
    public static final TestOperator NEQ = new TestOperator("NEQ");

    /**
     * The comparison operator is set to less than.
     */
    public static final TestOperator LT = new TestOperator("LT");

    /**
     * The comparison operator is set to less than or equal to.
     */
    public static final TestOperator LTE = new TestOperator("LTE");

    /**
     * The comparison operator is set to greater than.
     */
    public static final TestOperator GT = new TestOperator("GT");

    /**
     * The comparison operator is set to greater than or equal to.
     */
    public static final TestOperator GTE = new TestOperator("GTE");

    /**
     * Holds the default value for this typesafe enumeration.
     */
    public static final TestOperator DEFAULT;


    /*
     *******************
     * Initializer(s)
     *******************
     */

    static {
      // Static initializers run in source order, so EQ is already built when this executes. Moving
      // this block above the constants would pass null to defineDefault.
      DEFAULT = (TestOperator) defineDefault(TestOperator.EQ);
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
    private TestOperator(String fieldName) { super(fieldName); }

  } // End inner class TestOperator

} // VariableTest
