package blackboard.persist.impl;

import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A select whose every row becomes one result through the unmarshaller that the subclass creates.
 */
public abstract class UnmarshallSelectQuery extends SelectQuery
{
  /**
   * Created and bound to the result set at the first row.
   */
  protected DbUnmarshaller _um;

  public UnmarshallSelectQuery()
  {
  }

  /**
   * @return a new unmarshaller for the rows of this query
   */
  protected abstract DbUnmarshaller createUnmarshaller() throws PersistenceException;

  @Override
  protected void processRow(ResultSet rst)
      throws SQLException, PersistenceException
  {
    if (_um == null)
    {
      _um = createUnmarshaller();
      _um.init(getContainer(), rst);
    }
    addResult(_um.unmarshall());
  }

  @Override
  public void close()
  {
    super.close();
    _um = null;
  }
}
