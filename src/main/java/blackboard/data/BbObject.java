package blackboard.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Base of the data objects whose values live in a BbAttributes map. The Id is kept there under
 * BbObjectDef.ID.
 */
public abstract class BbObject
{
  /**
   * Created here, so a subclass constructor may use it right after super().
   */
  protected BbAttributes _bbAttributes = new BbAttributes();

  public BbObject()
  {
    _bbAttributes.setId(BbObjectDef.ID, Id.UNSET_ID);
  }

  /**
   * @return the Id of this object, Id.UNSET_ID when it has none
   */
  public Id getId()
  {
    Id id = _bbAttributes.getId(BbObjectDef.ID);
    return id == null ? Id.UNSET_ID : id;
  }

  public void setId(Id id)
  {
    _bbAttributes.setId(BbObjectDef.ID, id);
  }

  /**
   * @return the map that holds every value of this object
   */
  public BbAttributes getBbAttributes()
  {
    return _bbAttributes;
  }

  /**
   * Get the DataType to be used when persisting / retrieving this object
   * @return DataType
   */
  public abstract DataType getDataType();
}
