package blackboard.data.qti.asi.outcomes.conditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This element represents conditional logic.  It acts as a container for
 * other conditions and evaluates them based on a certain behavior.  The
 * default is to evaluate all children based on a conditional "and"
 * operator.
 *
 * @see blackboard.data.qti.asi.outcomes.conditions.AndCondition
 */
public abstract class BooleanCondition extends Condition {


  /*
   *******************
   * Member Variables
   *******************
   */

  /**
   * Holds all the conditions associated with this instance.
   */
  private List<Condition> _conditions = null;


  /*
   *******************
   * Constructors
   *******************
   */

  /**
   * Constructs a new BooleanCondition instance.
   */
  public BooleanCondition() {
    // The list is created once here and never reassigned, so every accessor can use it without a
    // null check.
    _conditions = new ArrayList<Condition>();
  }


  /*
   *******************
   * Public Methods
   *******************
   */

  /**
   * Adds a condition to this instance at the specified index.
   * @param index The index to add the condition to.
   * @param condition The Condition to associate with this instance.
   */
  public void addCondition(int index, Condition condition) {
    // The index must be from 0 to the current count inclusive, or ArrayList throws
    // IndexOutOfBoundsException. Later entries shift right. Null and duplicate conditions are
    // stored as given.
    _conditions.add(index, condition);
  }


  /**
   * Adds a condition to this instance.
   * @param condition The Condition to associate with this instance.
   */
  public void addCondition(Condition condition) { _conditions.add(condition); }


  /**
   * Returns the condition at the specified index.
   * @param index The index to retrieve the condition from.
   * @return The Condition instance at the specified index.
   */
  public Condition getCondition(int index) { return _conditions.get(index); }


  /**
   * Adds a condition to this instance at the specified index, replacing the
   * Condition that was previously at that index.
   * @param index The index to add the Condition to.
   * @param condition The Condition instance to associate with this instance.
   * @return The Condition that was previously at the specified index.
   */
  public Condition setCondition(int index, Condition condition) {
    // The index must name an existing entry, from 0 to count minus one. Unlike addCondition, this
    // never grows the list.
    return _conditions.set(index, condition);
  }


  /**
   * Removes and returns the Condition located at the specified index.
   * @param index The index to remove the Condition from.
   * @return The Condition instance that was associated with this instance at the specified index.
   */
  public Condition removeCondition(int index) { return _conditions.remove(index); }


  /**
   * Returns the number of conditions associated with this instance.
   * @return The number of conditions associated with this instance.
   */
  public int getConditionCount() { return _conditions.size(); }


  /**
   * Accessor for the containing Condition instances.
   * @return An array of the Condition instances associated with this instance.
   */
  public Condition[] getConditions() {
    // Sized exactly to the count so toArray fills and returns this array. The result is a copy, so
    // changing it does not affect the stored conditions.
    Condition[] conditions = new Condition[getConditionCount()];
    return _conditions.toArray(conditions);
  }


  /**
   * Sets the array of Condition instances associated with this instance.
   * @param conditions The array of Condition instances associated with this instance.
   */
  public void setConditions(Condition[] conditions) {
    // Existing conditions are dropped first, so this replaces rather than appends. A null array
    // makes Arrays.asList throw after the clear, leaving the list empty.
    _conditions.clear();

    _conditions.addAll(Arrays.asList(conditions));
  }

} // BooleanCondition
