package blackboard.persist.impl.mapping;

import blackboard.base.BbEnum;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps a BbEnum to a string column through bound codes. NULL or an unknown code reads back as the
 * default value; the default, when it has no code of its own, is written as NULL.
 */
public class DbBbEnumMapping extends DbMapping
{
  private final Map<BbEnum, String> _codes = new HashMap<BbEnum, String>();
  private final Map<String, BbEnum> _values = new HashMap<String, BbEnum>();
  private BbEnum _default = null;

  public DbBbEnumMapping(String name, String columnName, Use insertUse, Use updateUse, boolean isPrimaryKey)
  {
    super(name, columnName, insertUse, updateUse, isPrimaryKey);
  }

  /**
   * Stores value as code.
   */
  public void bind(BbEnum value, String code)
  {
    _codes.put(value, code);
    _values.put(code, value);
  }

  /**
   * Sets the value that NULL and unknown codes read back as.
   */
  public void setDefault(BbEnum value)
  {
    _default = value;
  }

  /**
   * @return the code bound to value, or null when value is null or has no code
   */
  public String enumToString(BbEnum value)
  {
    return (value == null) ? null : _codes.get(value);
  }

  @Override
  public void marshall(Container container, PreparedStatement stmt, int position, Object value)
      throws SQLException, PersistenceException
  {
    String code = enumToString((BbEnum) value);
    if (code == null && value != null && value != _default)
    {
      throw new PersistenceException("No code bound for " + value + " in mapping " + getName());
    }
    if (code == null)
    {
      stmt.setNull(position, Types.VARCHAR);
    }
    else
    {
      stmt.setString(position, code);
    }
  }

  @Override
  public Object unmarshall(Container container, ResultSet rst, String columnLabel)
      throws SQLException
  {
    String code = rst.getString(columnLabel);
    BbEnum value = (code == null) ? null : _values.get(code.trim());
    return (value == null) ? _default : value;
  }
}
