package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This is the default test and evaluates to false, as it is an unknown test.
 *
 */
public class OtherCondition extends Condition {

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    // Always false, so any AndCondition that contains it also evaluates false.
    return false;
  }

} // OtherCondition
