package blackboard.data.qti.asi.outcomes.conditions;

/**
 * Base of every condition of a response processing rule.  A condition
 * either combines other conditions (see BooleanCondition) or compares a
 * response or variable to a value.
 *
 */
public abstract class Condition {


  /*
   *******************
   * Constructor(s)
   *******************
   */

  /**
   * Constructs a new Condition instance.
   */
  public Condition() { }


  /*
   *******************
   * Public Methods
   *******************
   */

  /**
   * Evaluates this condition.
   * @return true if the condition holds, false otherwise.
   */
  public abstract boolean evaluate();

} // Condition
