package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This element is used for a greater than or equal to comparison.
 * It compares a variable to a compare value.
 * The resulting value is a boolean.
 *
 */
public class VarGteCondition extends RespIdentCondition {

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    // Returns false unconditionally; no inherited field is consulted during evaluation.
    return false;
  }

} // VarGteCondition
