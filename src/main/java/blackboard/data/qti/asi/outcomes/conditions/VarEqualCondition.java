package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This element is used for equality comparisons.
 * It compares a variable to a compare value.
 * The resulting value is a boolean.
 *
 */
public class VarEqualCondition extends CaseCondition {

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    // Always false; the case sensitivity setting inherited from CaseCondition is not read.
    return false;
  }

} // VarEqualCondition
