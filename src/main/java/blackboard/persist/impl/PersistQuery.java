/*
 * Picks insert or update in executeQuery from the target's current key and builds the SQL from the
 * map's mappings in list order. Both paths bind values through marshall from position 1 in that
 * same order, so placeholders and bound values line up. The statement and any generated-key result
 * set go through setStatement and setResultSet so that close can release them.
 */
package blackboard.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes an object through its map: inserts it when its primary key is unset, reading the
 * generated key back into it, and otherwise updates its row. The INPUT columns of the insert or
 * update use are written.
 */
public class PersistQuery extends AbstractQuery
{
  private final DbObjectMap _map;
  private final Object _target;

  public PersistQuery(DbObjectMap map, Object target)
  {
    _map = map;
    _target = target;
  }

  /**
   * @return true when the object has no primary key yet, so that it will be inserted
   */
  public boolean isInsert()
  {
    DbMapping pk = _map.getPrimaryKeyMapping();
    if (pk == null)
    {
      // With no primary key mapping the object is always inserted.
      return true;
    }
    Object id = _map.getValue(_target, pk.getName());
    // A null key or an Id that is not set both count as unset.
    return id == null || (id instanceof Id && !((Id) id).isSet());
  }

  @Override
  public void executeQuery(Connection con)
      throws SQLException, PersistenceException
  {
    if (isInsert())
    {
      insert(con);
    }
    else
    {
      update(con);
    }
  }

  private void insert(Connection con)
      throws SQLException, PersistenceException
  {
    List<DbMapping> inputs = new ArrayList<DbMapping>();
    DbMapping generated = null;
    for (DbMapping mapping : _map.getMappingList())
    {
      // Any mapping not used as INPUT or as an OUTPUT primary key is left out of the insert; if
      // several qualify as generated, the last one wins.
      if (mapping.getInsertUse() == DbMapping.Use.INPUT)
      {
        inputs.add(mapping);
      }
      else if (mapping.getInsertUse() == DbMapping.Use.OUTPUT && mapping.isPrimaryKey())
      {
        generated = mapping;
      }
    }

    StringBuilder columns = new StringBuilder();
    StringBuilder values = new StringBuilder();
    for (DbMapping mapping : inputs)
    {
      // With inputs a and b this yields "a, b" and "?, ?".
      if (columns.length() > 0)
      {
        columns.append(", ");
        values.append(", ");
      }
      columns.append(mapping.getColumnName());
      values.append('?');
    }
    String sql = "INSERT INTO " + _map.getTableName() + " (" + columns + ") VALUES (" + values + ")";

    PreparedStatement stmt;
    if (generated == null)
    {
      stmt = setStatement(con.prepareStatement(sql));
    }
    else
    {
      // Asks the driver to return the generated key column by name.
      stmt = setStatement(con.prepareStatement(sql, new String[] { generated.getColumnName() }));
    }
    marshall(stmt, inputs, 1);
    stmt.executeUpdate();

    if (generated != null)
    {
      ResultSet rst = setResultSet(stmt.getGeneratedKeys());
      if (!rst.next())
      {
        throw new PersistenceException("No key generated for the new row of " + _map.getTableName());
      }
      // Writing the key back means a later persist of the same object takes the update path.
      _map.setValue(_target, generated.getName(), generated.unmarshall(getContainer(), rst, generated.getColumnName()));
    }
  }

  private void update(Connection con)
      throws SQLException, PersistenceException
  {
    DbMapping pk = _map.getPrimaryKeyMapping();
    List<DbMapping> inputs = new ArrayList<DbMapping>();
    StringBuilder sql = new StringBuilder("UPDATE ").append(_map.getTableName()).append(" SET ");
    for (DbMapping mapping : _map.getMappingList())
    {
      // The key is kept out of SET because it is bound in the WHERE clause.
      if (mapping.getUpdateUse() == DbMapping.Use.INPUT && !mapping.isPrimaryKey())
      {
        if (!inputs.isEmpty())
        {
          sql.append(", ");
        }
        sql.append(mapping.getColumnName()).append(" = ?");
        inputs.add(mapping);
      }
    }
    // With nothing to set, no statement runs, so a missing row is not detected here.
    if (inputs.isEmpty())
    {
      return;
    }
    sql.append(" WHERE ").append(pk.getColumnName()).append(" = ?");

    PreparedStatement stmt = setStatement(con.prepareStatement(sql.toString()));
    // With two inputs at positions 1 and 2, marshall returns 3, where the key is bound.
    int position = marshall(stmt, inputs, 1);
    pk.marshall(getContainer(), stmt, position, _map.getValue(_target, pk.getName()));
    // Zero rows updated means no row has this key.
    if (stmt.executeUpdate() == 0)
    {
      throw new KeyNotFoundException("No row of " + _map.getTableName() + " has the key "
                                     + _map.getValue(_target, pk.getName()));
    }
  }

  /**
   * Binds the object's values of mappings to stmt from position on.
   *
   * @return the position after the last one bound
   */
  private int marshall(PreparedStatement stmt, List<DbMapping> mappings, int position)
      throws SQLException, PersistenceException
  {
    for (DbMapping mapping : mappings)
    {
      // The post-increment hands each mapping the next position, so the returned value is one past
      // the last bound.
      mapping.marshall(getContainer(), stmt, position++, _map.getValue(_target, mapping.getName()));
    }
    return position;
  }
}
