package blackboard.data.qti.asi.outcomes.tests;

/**
 * Allows the nesting of tests and the evaluation of a not condition.
 *
 */
public class NotTest extends Test {


  /*
   *******************
   * Member Variables
   *******************
   */

  /**
   * Holds the and test where the containing tests live.
   */
  private AndTest _tests = null;


  /*
   *******************
   * Constructor(s)
   *******************
   */

  /**
   * Default constructor.
   */
  public NotTest() {
    // Nested tests live in this AndTest. Every accessor below forwards to it, so index rules and
    // array copying follow AndTest.
    _tests = new AndTest();
  }


  /*
   *******************
   * Public Method(s)
   *******************
   */

  /**
   * The contained tests are not evaluated; this always returns false.
   * @return Always false.
   */
  public boolean evaluate() {
    // The inner AndTest is never consulted, so the result does not depend on it; an empty NotTest
    // is also false.
    return false;
  }


  /**
   * Adds a Test instance to this instance of NotTest at the specified index.
   * @param index The index to add the Test instance to.
   * @param test The Test instance to be nested in this Not test instance.
   */
  public void addTest(int index, Test test) { _tests.addTest(index, test); }


  /**
   * Adds a Test instance to this instance of NotTest.
   * @param test The Test instance to be nested in this test instance.
   */
  public void addTest(Test test) { _tests.addTest(test); }


  /**
   * Returns the Test instance that is located at the specified index.
   * @param index The index of the Test instance to be returned.
   * @return The Test instance that is located at the specified index.
   */
  public Test getTest(int index) { return _tests.getTest(index); }


  /**
   * Sets the Test instance that is to be located at the specified index.
   * @param index The index of the Test instance to be set.
   * @param test The Test instance that is to be located at the specified index.
   * @return The previous Test instance at the specified index.
   */
  public Test setTest(int index, Test test) { return _tests.setTest(index, test); }


  /**
   * Removes and returns the nested Test instance at the specified index.
   * @param index The index to be removed and the Test instance returned.
   * @return The Test instance that was located at the specified index.
   */
  public Test removeTest(int index) { return _tests.removeTest(index); }


  /**
   * The number of tests that are nested in this test instance.
   * @return The number of tests that are nested in this test instance.
   */
  public int getTestCount() { return _tests.getTestCount(); }


  /**
   * Returns all the nested Test instances that are in this test instance.
   * @return An array all the nested Test instances that are in this test instance.
   */
  public Test[] getTests() { return _tests.getTests(); }


  /**
   * Specifies the array of tests that are to be nested in this test instance.
   * @param tests The array of tests that are to be nested in this test instance.
   */
  public void setTests(Test[] tests) { _tests.setTests(tests); }

} // NotTest
