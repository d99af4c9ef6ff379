package blackboard.util;

/**
 * The identifier of an IMS resource (the ident of a QTI element).
 */
public class ImsResourceIdentifier
{
  private final String _identifier;

  public ImsResourceIdentifier(String identifier)
  {
    _identifier = identifier;
  }

  public String getIdentifier()
  {
    return _identifier;
  }

  /**
   * @return the identifier
   */
  @Override
  public String toString()
  {
    return _identifier;
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof ImsResourceIdentifier))
    {
      return false;
    }
    String other = ((ImsResourceIdentifier) o)._identifier;
    return _identifier == null ? other == null : _identifier.equals(other);
  }

  @Override
  public int hashCode()
  {
    return _identifier == null ? 0 : _identifier.hashCode();
  }
}
