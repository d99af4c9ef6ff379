package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Writes Ids to statements as integer keys and reads them back.
 */
public class Bb5Util
{
  private Bb5Util()
  {
  }

  /**
   * Binds the key of id at position; a null or unset id binds NULL.
   */
  public static void setId(PreparedStatement stmt, int position, Id id)
      throws SQLException
  {
    if (id == null || !id.isSet())
    {
      stmt.setNull(position, Types.INTEGER);
    }
    else
    {
      stmt.setInt(position, id.getKey());
    }
  }

  /**
   * Reads the key in column columnName of the current row as an Id of dataType.
   *
   * @return the Id, or Id.UNSET_ID when the column is NULL
   */
  public static Id unmarshallId(ResultSet rst, String columnName, DataType dataType, Container container)
      throws SQLException
  {
    int key = rst.getInt(columnName);
    return rst.wasNull() ? Id.UNSET_ID : Id.generateId(dataType, key);
  }

  /**
   * Reads the key of the output parameter at position as an Id of dataType.
   *
   * @return the Id, or Id.UNSET_ID when the parameter is NULL
   */
  public static Id unmarshallId(CallableStatement stmt, int position, DataType dataType, Container container)
      throws SQLException
  {
    int key = stmt.getInt(position);
    return stmt.wasNull() ? Id.UNSET_ID : Id.generateId(dataType, key);
  }
}
