package blackboard.data;

/**
 * Attribute keys shared by every BbObject.
 */
public interface BbObjectDef
{
  /** The key of the object's Id */
  String ID = "id";
}
