/*
 * Converts a Boolean property to and from a single-character column: marshall binds 'Y' or 'N' to
 * a statement placeholder, and unmarshall turns the column text back into a Boolean.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.Container;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Maps a Boolean to a one-character column holding 'Y' or 'N'; null is NULL both ways.
 */
public class DbBooleanMapping extends DbMapping
{
  private static final String TRUE = "Y";
  private static final String FALSE = "N";

  public DbBooleanMapping(String name, String columnName, Use insertUse, Use updateUse, boolean isPrimaryKey)
  {
    super(name, columnName, insertUse, updateUse, isPrimaryKey);
  }

  @Override
  public void marshall(Container container, PreparedStatement stmt, int position, Object value)
      throws SQLException
  {
    if (value == null)
    {
      stmt.setNull(position, Types.CHAR);
    }
    else
    {
      stmt.setString(position, ((Boolean) value).booleanValue() ? TRUE : FALSE);
    }
  }

  @Override
  public Object unmarshall(Container container, ResultSet rst, String columnLabel)
      throws SQLException
  {
    String value = rst.getString(columnLabel);
    if (value == null)
    {
      return null;
    }
    // The text is trimmed and compared ignoring case, so "y" or "Y " read as true, and any other
    // text, such as "N", "X" or "", reads as false.
    return Boolean.valueOf(TRUE.equalsIgnoreCase(value.trim()));
  }
}
