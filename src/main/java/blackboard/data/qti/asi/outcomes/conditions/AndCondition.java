package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This element represents conditional logic.  It acts as a container for
 * other conditions and evaluates them using a conditional "and" operation.
 *
 */
public class AndCondition extends BooleanCondition {


  /*
   *******************
   * Public Methods
   *******************
   */

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    // With no children this stays false, so an empty AndCondition never passes.
    boolean result = false;

    if (0 < super.getConditionCount()) {
      result = true;

      //  if any return false, this will evaluate as false
      for (Condition condition : super.getConditions()) {
        result = result && condition.evaluate();
        // Children after the first false one are never evaluated.
        if (!result) break;
      }
    }

    return result;
  }

} // AndCondition
