package blackboard.data.qti.asi.outcomes.tests;

/**
 * Base of the outcome tests.  A test either nests other tests (AndTest,
 * OrTest, NotTest) or compares a variable to a value (VariableTest).
 *
 */
public abstract class Test {


  /*
   *******************
   * Constructor(s)
   *******************
   */

  /**
   * Default constructor.
   */
  public Test() { }


  /*
   *******************
   * Public Method(s)
   *******************
   */

  /**
   * Evaluates this test.
   * @return true if the test holds, false otherwise.
   */
  public abstract boolean evaluate();

} // Test
