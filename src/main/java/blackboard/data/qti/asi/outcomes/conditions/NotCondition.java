package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This element represents conditional logic.  It acts as a container for
 * other conditions and evaluates them using a conditional "not", while still
 * taking into account conditional "and".
 *
 */
public class NotCondition extends BooleanCondition {


  /*
   *******************
   * Member Variables
   *******************
   */

  /**
   * Holds this instance's condition content.
   */
  private AndCondition _conditions = null;


  /*
   *******************
   * Constructor(s)
   *******************
   */

  /**
   * Constructs an instance of NotCondition.
   */
  public NotCondition() {
    // Children are held in this inner AndCondition instead of the inherited list. Every container
    // method below forwards here, so a new accessor added to BooleanCondition must be overridden
    // too, or it will see no children.
    _conditions = new AndCondition();
  }


  /*
   *******************
   * Public Methods
   *******************
   */

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    // This is the negation of the "and" over all children: true when any child is false. An empty
    // NotCondition is true, because an empty AndCondition evaluates false.
    return (! _conditions.evaluate());
  }


  /**
   * Adds a condition to this instance at the specified index.
   * @param index The index to add the condition to.
   * @param condition The Condition to associate with this instance.
   */
  public void addCondition(int index, Condition condition) {
    // Index rules are those of the inner AndCondition: 0 to the current count inclusive.
    _conditions.addCondition(index, condition);
  }


  /**
   * Adds a condition to this instance.
   * @param condition The Condition to associate with this instance.
   */
  public void addCondition(Condition condition) { _conditions.addCondition(condition); }


  /**
   * Returns the condition at the specified index.
   * @param index The index to retrieve the condition from.
   * @return The Condition instance at the specified index.
   */
  public Condition getCondition(int index) { return _conditions.getCondition(index); }


  /**
   * Adds a condition to this instance at the specified index, replacing the
   * Condition that was previously at that index.
   * @param index The index to add the Condition to.
   * @param condition The Condition instance to associate with this instance.
   * @return The Condition that was previously at the specified index.
   */
  public Condition setCondition(int index, Condition condition) {
    return _conditions.setCondition(index, condition);
  }


  /**
   * Removes and returns the Condition located at the specified index.
   * @param index The index to remove the Condition from.
   * @return The Condition instance that was associated with this instance at the specified index.
   */
  public Condition removeCondition(int index) { return _conditions.removeCondition(index); }


  /**
   * Returns the number of conditions associated with this instance.
   * @return The number of conditions associated with this instance.
   */
  public int getConditionCount() { return _conditions.getConditionCount(); }


  /**
   * Accessor for the containing Condition instances.
   * @return An array of the Condition instances associated with this instance.
   */
  public Condition[] getConditions() { return _conditions.getConditions(); }


  /**
   * Sets the array of Condition instances associated with this instance.
   * @param conditions The array of Condition instances associated with this instance.
   */
  public void setConditions(Condition[] conditions) { _conditions.setConditions(conditions); }

} // NotCondition
