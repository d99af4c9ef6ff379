/*
 * Binds a number as a float and reads a float column back, using the JDBC null check to tell NULL
 * from zero.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.Container;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Maps a Float to a floating point column; null is NULL both ways.
 */
public class DbFloatMapping extends DbMapping
{
  public DbFloatMapping(String name, String columnName, Use insertUse, Use updateUse, boolean isPrimaryKey)
  {
    super(name, columnName, insertUse, updateUse, isPrimaryKey);
  }

  @Override
  public void marshall(Container container, PreparedStatement stmt, int position, Object value)
      throws SQLException
  {
    if (value == null)
    {
      stmt.setNull(position, Types.FLOAT);
    }
    else
    {
      // Any Number is accepted and narrowed to float, so a Double such as 0.1 or a large Long can
      // lose precision.
      stmt.setFloat(position, ((Number) value).floatValue());
    }
  }

  @Override
  public Object unmarshall(Container container, ResultSet rst, String columnLabel)
      throws SQLException
  {
    // getFloat returns 0 for NULL, so wasNull must be called right after it to tell a stored 0
    // from NULL.
    float value = rst.getFloat(columnLabel);
    return rst.wasNull() ? null : Float.valueOf(value);
  }
}
