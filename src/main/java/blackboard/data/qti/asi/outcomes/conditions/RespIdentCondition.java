package blackboard.data.qti.asi.outcomes.conditions;

/**
 * Base of the conditions that test the response named by a response
 * identifier.  Each subclass defines evaluate for its own comparison.
 *
 */
public abstract class RespIdentCondition extends Condition {


  /*
   *******************
   * Constructor(s)
   *******************
   */

  /**
   * Constructs a new RespIdentCondition instance.
   */
  public RespIdentCondition() { }

} // RespIdentCondition
