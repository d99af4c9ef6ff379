package blackboard.data.qti.asi.outcomes.tests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Allows the nesting of tests and the evaluation of and condition.
 *
 */
public class AndTest extends Test {


  /*
   *******************
   * Member Variables
   *******************
   */

  /**
   * Holds the individual test instances that are inside this test instance.
   */
  private List<Test> _tests = null;


  /*
   *******************
   * Constructor(s)
   *******************
   */

  /**
   * Default constructor.
   */
  public AndTest() {
    // Created once here and never reassigned, so the accessors need no null check. Null and
    // duplicate tests are stored as given.
    _tests = new ArrayList<Test>();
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
    return false;
  }


  /**
   * Adds a Test instance to this test instance at the specified index.
   * @param index The index to add the Test instance to.
   * @param test The Test instance to be nested in this test instance.
   */
  public void addTest(int index, Test test) { _tests.add(index, test); }


  /**
   * Adds a Test instance to this test instance.
   * @param test The Test instance to be nested in this test instance.
   */
  public void addTest(Test test) { _tests.add(test); }


  /**
   * Returns the Test instance that is located at the specified index.
   * @param index The index of the Test instance to be returned.
   * @return The Test instance that is located at the specified index.
   */
  public Test getTest(int index) { return _tests.get(index); }


  /**
   * Sets the Test instance that is to be located at the specified index.
   * @param index The index of the Test instance to be set.
   * @param test The Test instance that is to be located at the specified index.
   * @return The previous Test instance at the specified index.
   */
  public Test setTest(int index, Test test) { return _tests.set(index, test); }


  /**
   * Removes and returns the nested Test instance at the specified index.
   * @param index The index to be removed and the Test instance returned.
   * @return The Test instance that was located at the specified index.
   */
  public Test removeTest(int index) { return _tests.remove(index); }


  /**
   * The number of tests that are nested in this test instance.
   * @return The number of tests that are nested in this test instance.
   */
  public int getTestCount() { return _tests.size(); }


  /**
   * Returns all the nested Test instances that are in this test instance.
   * @return An array all the nested Test instances that are in this test instance.
   */
  public Test[] getTests() {
    Test[] tests = new Test[getTestCount()];
    // The array is sized to the count so toArray fills and returns it. Callers receive a copy, and
    // changing it leaves the nested tests untouched.
    return _tests.toArray(tests);
  }


  /**
   * Specifies the array of tests that are to be nested in this test instance.
   * @param tests The array of tests that are to be nested in this test instance.
   */
  public void setTests(Test[] tests) {
    // Existing tests are removed first, so this replaces rather than appends. A null array makes
    // Arrays.asList throw after the clear, leaving the list empty.
    _tests.clear();

    _tests.addAll(Arrays.asList(tests));
  }

}  // AndTest
