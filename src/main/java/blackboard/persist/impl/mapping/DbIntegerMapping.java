/*
 * Binds a number as an int and reads an integer column back, using the JDBC null check to tell
 * NULL from zero.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.Container;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Maps an Integer to an integer column; null is NULL both ways.
 */
public class DbIntegerMapping extends DbMapping
{
  public DbIntegerMapping(String name, String columnName, Use insertUse, Use updateUse, boolean isPrimaryKey)
  {
    super(name, columnName, insertUse, updateUse, isPrimaryKey);
  }

  @Override
  public void marshall(Container container, PreparedStatement stmt, int position, Object value)
      throws SQLException
  {
    if (value == null)
    {
      stmt.setNull(position, Types.INTEGER);
    }
    else
    {
      // Any Number is accepted and narrowed with intValue, so a Float 2.7 is cut to 2 and a Long
      // beyond int range wraps.
      stmt.setInt(position, ((Number) value).intValue());
    }
  }

  @Override
  public Object unmarshall(Container container, ResultSet rst, String columnLabel)
      throws SQLException
  {
    // getInt returns 0 for NULL, so wasNull must be called directly after it to tell a stored 0
    // from NULL.
    int value = rst.getInt(columnLabel);
    return rst.wasNull() ? null : Integer.valueOf(value);
  }
}
