/*
 * Serves loaders and persisters for one database and runs queries against it. getLoader and
 * getPersister share one cache keyed by type name, so a type resolves to at most one instance used
 * by every caller. On a miss, the class named in the registry file is built by reflection, checked
 * against the requested interface, given this manager and the application version through init,
 * and then cached. runDbQuery initialises a query with the database, which also serves as the
 * container. It then runs the query on the caller's connection or on one borrowed from the
 * database's connection manager.
 */
package blackboard.platform.persistence;

import blackboard.base.AppVersion;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Container;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.impl.Query;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The BbPersistenceManager of one database. Which class serves which loader or persister type
 * stands in the registry file blackboard/persist/persistence.properties (TYPE=class); each is
 * created once by its no-arg constructor, initialised with this manager, and kept.
 */
public class DbPersistenceManager implements BbPersistenceManager
{
  private static final String REGISTRY_FILE = "/blackboard/persist/persistence.properties";

  private final BbDatabase _bbDatabase;
  private final AppVersion _appVersion;
  /**
   * Keyed by type name alone and shared by loaders and persisters, so a name cached as a Loader
   * fails the kind check in getInstance when it is requested as a Persister.
   */
  private final Map<String, Object> _instances = new HashMap<String, Object>();
  /**
   * Loaded on the first lookup and kept; it stays null while the file is missing, so each later
   * lookup tries to load it again.
   */
  private Properties _registry;

  public DbPersistenceManager(BbDatabase bbDatabase, AppVersion appVersion)
  {
    _bbDatabase = bbDatabase;
    _appVersion = appVersion;
  }

  public Loader getLoader(String type) throws PersistenceException
  {
    return getInstance(type, Loader.class);
  }

  public Persister getPersister(String type) throws PersistenceException
  {
    return getInstance(type, Persister.class);
  }

  public void runDbQuery(Query query) throws PersistenceException
  {
    runDbQuery(query, null);
  }

  public void runDbQuery(Query query, Connection con) throws PersistenceException
  {
    // Stays null when the caller supplies a connection. Only a connection borrowed here is
    // released in finally; the caller's connection stays open for the caller to manage.
    ConnectionManager connectionManager = null;
    Connection connection = con;
    try
    {
      query.init(_bbDatabase, getContainer());
      if (connection == null)
      {
        connectionManager = _bbDatabase.getConnectionManager();
        connection = connectionManager.getConnection();
      }
      query.executeQuery(connection);
    }
    catch (SQLException e)
    {
      throw new PersistenceException(e);
    }
    catch (ConnectionNotAvailableException e)
    {
      throw new PersistenceException(e);
    }
    finally
    {
      // The query is closed on every path, including when init or execution throws.
      query.close();
      if (connectionManager != null)
      {
        connectionManager.releaseConnection(connection);
      }
    }
  }

  /**
   * @return the database itself, which is its own DatabaseContainer
   */
  public Container getContainer()
  {
    return _bbDatabase;
  }

  public BbDatabase getBbDatabase()
  {
    return _bbDatabase;
  }

  public AppVersion getAppVersion()
  {
    return _appVersion;
  }

  /**
   * Returns the kept instance registered for type, creating and initialising it on first use.
   */
  private synchronized <T> T getInstance(String type, Class<T> kind) throws PersistenceException
  {
    // The whole method is synchronized, which also covers the lazy registry load in getRegistry.
    Object instance = _instances.get(type);
    if (instance == null)
    {
      String className = getRegistry().getProperty(type);
      if (className == null)
      {
        throw new PersistenceException("No implementation registered for " + type);
      }
      try
      {
        // Leading and trailing blanks of the registered class name are dropped. The class needs an
        // accessible no-arg constructor, otherwise creation ends in a PersistenceException.
        instance = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException e)
      {
        throw new PersistenceException("Cannot create " + className + " for " + type, e);
      }
      if (!kind.isInstance(instance))
      {
        throw new PersistenceException(className + " registered for " + type + " is not a " + kind.getName());
      }
      // Callers pass only Loader.class or Persister.class, so any kind other than Loader is
      // initialised as a Persister.
      if (kind == Loader.class)
      {
        ((Loader) instance).init(this, _appVersion);
      }
      else
      {
        ((Persister) instance).init(this, _appVersion);
      }
      _instances.put(type, instance);
    }
    // Repeats the kind check for a cached instance, which may have been created for the other kind
    // under the same type name.
    if (!kind.isInstance(instance))
    {
      throw new PersistenceException(type + " is not a " + kind.getName());
    }
    return kind.cast(instance);
  }

  private Properties getRegistry() throws PersistenceException
  {
    if (_registry == null)
    {
      Properties registry = new Properties();
      try (InputStream in = DbPersistenceManager.class.getResourceAsStream(REGISTRY_FILE))
      {
        if (in == null)
        {
          throw new PersistenceException("Missing " + REGISTRY_FILE);
        }
        registry.load(in);
      }
      catch (IOException e)
      {
        throw new PersistenceException("Cannot read " + REGISTRY_FILE, e);
      }
      _registry = registry;
    }
    return _registry;
  }
}
