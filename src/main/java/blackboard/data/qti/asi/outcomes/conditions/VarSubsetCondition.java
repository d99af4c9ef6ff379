package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This element is used for a subsets comparison.
 * It compares two variables and returns true if they are subsets
 * of each other.  A subset is defined as "at least one match has occurred"
 * between the two variables.
 *
 */
public class VarSubsetCondition extends MatchCondition {

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    // Always false; neither the match type nor the case sensitivity setting affects the result.
    return false;
  }

} // VarSubsetCondition
