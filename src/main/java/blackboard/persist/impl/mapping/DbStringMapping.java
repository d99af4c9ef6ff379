package blackboard.persist.impl.mapping;

import blackboard.persist.Container;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Maps a string column. Any value is written as its toString(), so an identifier object such as an
 * ImsResourceIdentifier can be given; it reads back as a String.
 */
public class DbStringMapping extends DbMapping
{
  /**
   * When false, null is written and read as "".
   */
  private final boolean _nullable;
  /**
   * When true, values are trimmed both ways.
   */
  private final boolean _trim;

  /**
   * A nullable, untrimmed string column.
   */
  public DbStringMapping(String name, String columnName, Use insertUse, Use updateUse, boolean isPrimaryKey)
  {
    super(name, columnName, insertUse, updateUse, isPrimaryKey);
    _nullable = true;
    _trim = false;
  }

  /**
   * A string column that is not a primary key.
   */
  public DbStringMapping(String name, String columnName, Use insertUse, Use updateUse, boolean nullable,
                         boolean trim)
  {
    super(name, columnName, insertUse, updateUse, false);
    _nullable = nullable;
    _trim = trim;
  }

  @Override
  public void marshall(Container container, PreparedStatement stmt, int position, Object value)
      throws SQLException
  {
    String str = (value == null) ? null : value.toString();
    if (str != null && _trim)
    {
      str = str.trim();
    }
    if (str == null && !_nullable)
    {
      str = "";
    }
    if (str == null)
    {
      stmt.setNull(position, Types.VARCHAR);
    }
    else
    {
      stmt.setString(position, str);
    }
  }

  @Override
  public Object unmarshall(Container container, ResultSet rst, String columnLabel)
      throws SQLException
  {
    String str = rst.getString(columnLabel);
    if (str != null && _trim)
    {
      str = str.trim();
    }
    if (str == null && !_nullable)
    {
      str = "";
    }
    return str;
  }
}
