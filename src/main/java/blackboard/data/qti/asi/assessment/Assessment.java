package blackboard.data.qti.asi.assessment;

import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.AsiMetadata;

/**
 * An assessment: the QTI element stored as the Data of an assessment's AsiObject.
 * It carries its ident, title and metadata; its place in the tree and its
 * other row values are kept by the AsiObject that wraps it.
 */
public class Assessment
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
  private AsiMetadata _metadata = null;

  /**
   * The AsiObject wrapping this element; not written to XML
   */
  private AsiObject _asiWrapper = null;

  /**
   * Constructs an empty Assessment
   */
  public Assessment()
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

  public AsiMetadata getMetadata()
  {
    return _metadata;
  }

  public void setMetadata(AsiMetadata metadata)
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
