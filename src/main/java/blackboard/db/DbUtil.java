package blackboard.db;

import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC helpers.
 */
public class DbUtil
{
  private DbUtil()
  {
  }

  public static void setInteger(PreparedStatement stmt, int position, int value) throws SQLException
  {
    stmt.setInt(position, value);
  }

  /**
   * Writes value into the CLOB of the given column of the current row. The row must have been
   * selected for update (on Oracle: after setting the column to empty_clob()), so that the
   * locator writes through to the table.
   */
  public static void setClob(ResultSet rs, int column, String value) throws SQLException
  {
    Clob clob = rs.getClob(column);
    if (clob == null)
    {
      throw new SQLException("Column " + column + " holds no CLOB to write to");
    }
    clob.setString(1L, value);
    if (clob.length() > value.length())
    {
      clob.truncate(value.length());
    }
  }
}
