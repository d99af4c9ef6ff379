package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This element represents conditional logic.  It acts as a container for
 * other conditions and evaluates them using a conditional "or" operation.
 *
 */
public class OrCondition extends BooleanCondition {


  /*
   *******************
   * Public Methods
   *******************
   */

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    boolean result = false;

    // With no children the result stays false.
    if (0 < super.getConditionCount()) {
      //  if any return true, this will evaluate as true
      for (Condition condition : super.getConditions()) {
        result = result || condition.evaluate();
        // Stops at the first true child; later children are not evaluated.
        if (result) break;
      }
    }

    return result;
  }

} // OrCondition
