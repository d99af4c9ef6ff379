package blackboard.data.qti.asi.item;

import blackboard.data.qti.asi.AsiObject;

/**
 * An item (a question): the QTI element stored as the Data of an item's AsiObject.
 * It carries its ident, title and metadata; its place in the tree and its
 * other row values are kept by the AsiObject that wraps it.
 */
public class Item
{
  /**
   * The unique identifier of the element (the wrapper's PlirId)
   */
  private String _ident = null;

  /**
   * The title of the element
   */
  private String _title = null;

  /**
   * The metadata; after AsiObjects.invert or AsiObject.alignXmlWithRow it shares the wrapper's map
   */
  private ItemMetadata _metadata = null;

  /**
   * The AsiObject wrapping this element; not written to XML
   */
  private AsiObject _asiWrapper = null;

  /**
   * Constructs an empty Item
   */
  public Item()
  {
  }

  public String getIdent()
  {
    return _ident;
  }

  public void setIdent(String ident)
  {
    _ident = ident;
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    _title = title;
  }

  public ItemMetadata getMetadata()
  {
    return _metadata;
  }

  public void setMetadata(ItemMetadata metadata)
  {
    _metadata = metadata;
  }

  /**
   * @return the AsiObject wrapping this element, or null when it has none
   */
  public AsiObject getAsiWrapper()
  {
    return _asiWrapper;
  }

  public void setAsiWrapper(AsiObject asiWrapper)
  {
    _asiWrapper = asiWrapper;
  }
}
