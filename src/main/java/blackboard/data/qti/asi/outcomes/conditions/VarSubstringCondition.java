package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This element is used for a substring comparison.
 * It compares a variable to the substring value.
 * The resulting value is a boolean.
 *
 */
public class VarSubstringCondition extends CaseCondition {

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    // Always false; the inherited case sensitivity setting has no effect here.
    return false;
  }

} // VarSubstringCondition
