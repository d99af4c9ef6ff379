package blackboard.persist.impl.external;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Makes queries whose SQL is kept in resource files. A name such as
 * <code>assessment/assessment/load.by.question.block.id</code> is the key
 * <code>load.by.question.block.id</code> of the properties file
 * <code>queries/assessment/assessment.properties</code> next to this class. A file whose name ends
 * in <code>_db_specific</code> holds one text per database type, under the key followed by
 * <code>.mssql</code> and <code>.oracle</code>. Parameters are written <code>:name</code>.
 */
public class ExternalQueryFactory
{
  private static final ExternalQueryFactory INSTANCE = new ExternalQueryFactory();
  private static final String DB_SPECIFIC_SUFFIX = "_db_specific";
  private static final String SQL_SERVER_SUFFIX = ".mssql";
  private static final String ORACLE_SUFFIX = ".oracle";

  /**
   * Files read so far, by name.
   */
  private final Map<String, Properties> _files = new HashMap<String, Properties>();

  private ExternalQueryFactory()
  {
  }

  public static ExternalQueryFactory getInstance()
  {
    return INSTANCE;
  }

  /**
   * @return the select of that name, making objects of map
   * @throws PersistenceException when there is no query of that name
   */
  public ExternalSelectQuery loadSelect(String name, DbObjectMap map)
      throws PersistenceException
  {
    ExternalSelectQuery query = loadSelect(name);
    query.addMap(map);
    return query;
  }

  /**
   * @return the select of that name, with no map yet
   * @throws PersistenceException when there is no query of that name
   */
  public ExternalSelectQuery loadSelect(String name)
      throws PersistenceException
  {
    return new ExternalSelectQuery(loadSql(name));
  }

  /**
   * @return the modification query of that name
   * @throws PersistenceException when there is no query of that name
   */
  public ExternalModificationQuery loadModify(String name)
      throws PersistenceException
  {
    return new ExternalModificationQuery(loadSql(name));
  }

  private ExternalSql loadSql(String name)
      throws PersistenceException
  {
    int slash = name.lastIndexOf('/');
    if (slash <= 0)
    {
      throw new PersistenceException("Not a query name: " + name);
    }
    String fileName = name.substring(0, slash);
    String key = name.substring(slash + 1);
    Properties file = getFile(fileName);

    ExternalSql sql;
    if (fileName.endsWith(DB_SPECIFIC_SUFFIX))
    {
      String sqlServerSql = file.getProperty(key + SQL_SERVER_SUFFIX);
      String oracleSql = file.getProperty(key + ORACLE_SUFFIX);
      sql = (sqlServerSql == null && oracleSql == null) ? null : new ExternalSql(name, null, sqlServerSql, oracleSql);
    }
    else
    {
      String text = file.getProperty(key);
      sql = (text == null) ? null : new ExternalSql(name, text, null, null);
    }
    if (sql == null)
    {
      throw new PersistenceException("No query named " + name);
    }
    return sql;
  }

  private synchronized Properties getFile(String fileName)
      throws PersistenceException
  {
    Properties file = _files.get(fileName);
    if (file == null)
    {
      String resource = "queries/" + fileName + ".properties";
      InputStream in = ExternalQueryFactory.class.getResourceAsStream(resource);
      if (in == null)
      {
        throw new PersistenceException("No query file " + resource);
      }
      file = new Properties();
      try
      {
        file.load(in);
      }
      catch (IOException e)
      {
        throw new PersistenceException("Cannot read query file " + resource, e);
      }
      finally
      {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
          // nothing left to do with it
        }
      }
      _files.put(fileName, file);
    }
    return file;
  }
}
