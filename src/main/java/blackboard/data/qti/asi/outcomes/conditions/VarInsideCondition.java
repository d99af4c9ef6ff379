package blackboard.data.qti.asi.outcomes.conditions;

/**
 * This element is used for a image map.
 * It compares a variable to the coordinates of an area on an image.
 * The resulting value is a boolean.
 *
 */
public class VarInsideCondition extends AreaCondition {

  /**
   * {@inheritDoc}
   */
  public boolean evaluate() {
    // Always false; the area type inherited from AreaCondition is not read.
    return false;
  }

} // VarInsideCondition
