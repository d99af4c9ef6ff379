package blackboard.persist.impl.mapping;

import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.Bb5Util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps an Id to an integer key column. A null or unset Id is written as NULL, and NULL reads back
 * as Id.UNSET_ID.
 */
public class DbIdMapping extends DbMapping
{
  private final DataType _dataType;

  /**
   * @param dataType the type of the object the key refers to, given to every Id read back
   */
  public DbIdMapping(String name, DataType dataType, String columnName, Use insertUse, Use updateUse,
                     boolean isPrimaryKey)
  {
    super(name, columnName, insertUse, updateUse, isPrimaryKey);
    _dataType = dataType;
  }

  public DataType getDataType()
  {
    return _dataType;
  }

  @Override
  public void marshall(Container container, PreparedStatement stmt, int position, Object value)
      throws SQLException
  {
    Bb5Util.setId(stmt, position, (Id) value);
  }

  @Override
  public Object unmarshall(Container container, ResultSet rst, String columnLabel)
      throws SQLException
  {
    return Bb5Util.unmarshallId(rst, columnLabel, _dataType, container);
  }
}
