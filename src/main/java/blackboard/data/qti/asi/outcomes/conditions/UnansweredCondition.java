package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This element is used for unanswered comparisons.
 * It compares the response variable to a compare value.
 * The resulting value is a boolean.
 *
 */
public class UnansweredCondition extends RespIdentCondition {

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    // Returns false for every instance; no response state is examined here.
    return false;
  }

} // UnansweredCondition
