package blackboard.persist.impl.mapping;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps one property of a data object, by its name, to one column of a table. Subclasses know the
 * Java type of the value and how it is written to a statement and read from a result set.
 */
public abstract class DbMapping
{
  /**
   * How a column takes part in an insert or an update: INPUT is written from the object, OUTPUT is
   * made by the database and read back into the object, NONE is left out.
   */
  public enum Use
  {
    NONE, INPUT, OUTPUT
  }

  private final String _name;
  private final String _columnName;
  private final Use _insertUse;
  private final Use _updateUse;
  private final boolean _isPrimaryKey;

  protected DbMapping(String name, String columnName, Use insertUse, Use updateUse, boolean isPrimaryKey)
  {
    _name = name;
    _columnName = columnName;
    _insertUse = insertUse;
    _updateUse = updateUse;
    _isPrimaryKey = isPrimaryKey;
  }

  /**
   * @return the property name, the key of the value in the data object
   */
  public String getName()
  {
    return _name;
  }

  public String getColumnName()
  {
    return _columnName;
  }

  public Use getInsertUse()
  {
    return _insertUse;
  }

  public Use getUpdateUse()
  {
    return _updateUse;
  }

  public boolean isPrimaryKey()
  {
    return _isPrimaryKey;
  }

  /**
   * Binds value to the placeholder at position of stmt.
   */
  public abstract void marshall(Container container, PreparedStatement stmt, int position, Object value)
      throws SQLException, PersistenceException;

  /**
   * Reads the value of the column labelled columnLabel in the current row of rst.
   */
  public abstract Object unmarshall(Container container, ResultSet rst, String columnLabel)
      throws SQLException, PersistenceException;
}
