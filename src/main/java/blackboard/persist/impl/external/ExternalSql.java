package blackboard.persist.impl.external;

import blackboard.db.BbDatabase;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SQL of one external query: one text for every database, or one for SQL Server and one for
 * Oracle. Parameters are written <code>:name</code>; a name may stand more than once.
 */
class ExternalSql
{
  private final String _name;
  private final String _sql;
  private final String _sqlServerSql;
  private final String _oracleSql;

  /**
   * @param sql the text for every database, or null when the next two are given
   */
  ExternalSql(String name, String sql, String sqlServerSql, String oracleSql)
  {
    _name = name;
    _sql = sql;
    _sqlServerSql = sqlServerSql;
    _oracleSql = oracleSql;
  }

  String getName()
  {
    return _name;
  }

  /**
   * Prepares the text for the database, with a placeholder for each parameter, and binds each
   * parameter's value: through the mapping of its name in the first of maps that has one, or else
   * as the plain value (an Id through Bb5Util.setId).
   *
   * @throws PersistenceException when a parameter has no value
   */
  PreparedStatement prepare(Connection con, BbDatabase bbDatabase, Container container, List<DbObjectMap> maps,
                            Map<String, Object> values)
      throws SQLException, PersistenceException
  {
    List<String> names = new ArrayList<String>();
    String sql = parse(getSql(bbDatabase), names);
    for (String name : names)
    {
      if (!values.containsKey(name))
      {
        throw new PersistenceException("No value set for parameter " + name + " of query " + _name);
      }
    }

    PreparedStatement stmt = con.prepareStatement(sql);
    for (int i = 0; i < names.size(); i++)
    {
      Object value = values.get(names.get(i));
      DbMapping mapping = findMapping(maps, names.get(i));
      if (mapping != null)
      {
        mapping.marshall(container, stmt, i + 1, value);
      }
      else if (value instanceof Id || value == null)
      {
        Bb5Util.setId(stmt, i + 1, (Id) value);
      }
      else
      {
        stmt.setObject(i + 1, value);
      }
    }
    return stmt;
  }

  private String getSql(BbDatabase bbDatabase)
      throws PersistenceException
  {
    String sql = _sql;
    if (sql == null && bbDatabase.isSqlServer())
    {
      sql = _sqlServerSql;
    }
    else if (sql == null && bbDatabase.isOracle())
    {
      sql = _oracleSql;
    }
    if (sql == null)
    {
      throw new PersistenceException("Query " + _name + " has no SQL for this database");
    }
    return sql;
  }

  private static DbMapping findMapping(List<DbObjectMap> maps, String name)
  {
    for (DbObjectMap map : maps)
    {
      DbMapping mapping = map.getMapping(name);
      if (mapping != null)
      {
        return mapping;
      }
    }
    return null;
  }

  /**
   * Replaces each <code>:name</code> outside quoted text by a placeholder.
   *
   * @param names receives the parameter names in placeholder order
   */
  static String parse(String text, List<String> names)
  {
    StringBuilder sql = new StringBuilder();
    char quote = 0;
    int i = 0;
    while (i < text.length())
    {
      char c = text.charAt(i);
      if (quote != 0)
      {
        if (c == quote)
        {
          quote = 0;
        }
        sql.append(c);
        i++;
      }
      else if (c == '\'' || c == '"')
      {
        quote = c;
        sql.append(c);
        i++;
      }
      else if (c == ':' && i + 1 < text.length() && Character.isJavaIdentifierStart(text.charAt(i + 1)))
      {
        int end = i + 1;
        while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end)))
        {
          end++;
        }
        names.add(text.substring(i + 1, end));
        sql.append('?');
        i = end;
      }
      else
      {
        sql.append(c);
        i++;
      }
    }
    return sql.toString();
  }
}
