package blackboard.data;

import blackboard.persist.Id;

/**
 * Base of the plain data objects that carry only an Id of their own; their other values are fields.
 */
public abstract class AbstractIdentifiable
{
  private Id _id = Id.UNSET_ID;

  public AbstractIdentifiable()
  {
  }

  /**
   * @return the Id of this object, Id.UNSET_ID until one is set
   */
  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }
}
