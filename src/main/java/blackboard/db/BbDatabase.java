package blackboard.db;

import blackboard.persist.DatabaseContainer;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;

import com.inet.tds.TdsDriver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;

/**
 * A database of the platform: SQL Server or Oracle, reached through the same drivers QTIScanner
 * uses. The default database is described by the bbconfig.database.* settings.
 */
public class BbDatabase implements DatabaseContainer
{
  public static final String TYPE_SQL_SERVER = "mssql";
  public static final String TYPE_ORACLE = "oracle";

  private static BbDatabase _defaultInstance;

  private final String _type;
  private final String _url;
  private final String _user;
  private final String _password;
  private final Driver _driver;
  private final ConnectionManager _connectionManager;

  /**
   * @param type mssql or oracle
   * @param host the database host
   * @param port the database port
   * @param instance the Oracle SID; not used for SQL Server
   * @param user the login user
   * @param password the login password
   */
  public BbDatabase(String type, String host, String port, String instance, String user, String password)
  {
    _type = type;
    _user = user;
    _password = password;
    if (TYPE_SQL_SERVER.equalsIgnoreCase(type))
    {
      _url = "jdbc:inetdae7:" + host + ":" + port;
      _driver = new TdsDriver();
    }
    else if (TYPE_ORACLE.equalsIgnoreCase(type))
    {
      _url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + instance;
      _driver = new OracleDriver();
    }
    else
    {
      throw new IllegalArgumentException("Unknown database type " + type + " (expected "
          + TYPE_SQL_SERVER + " or " + TYPE_ORACLE + ")");
    }
    _connectionManager = new ConnectionManager(this);
  }

  /**
   * @return the database the settings describe, created on first use
   */
  public static synchronized BbDatabase getDefaultInstance()
  {
    if (_defaultInstance == null)
    {
      ConfigurationService cs = ConfigurationServiceFactory.getInstance();
      _defaultInstance = new BbDatabase(cs.getBbProperty("bbconfig.database.type"),
          cs.getBbProperty("bbconfig.database.host"), cs.getBbProperty("bbconfig.database.port"),
          cs.getBbProperty("bbconfig.database.instance"), cs.getBbProperty("bbconfig.database.user"),
          cs.getBbProperty("bbconfig.database.password"));
    }
    return _defaultInstance;
  }

  /**
   * @return the configured database user, which names the default database
   */
  public static String getDefaultInstanceName()
  {
    return ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.database.user");
  }

  public boolean isOracle()
  {
    return TYPE_ORACLE.equalsIgnoreCase(_type);
  }

  public boolean isSqlServer()
  {
    return TYPE_SQL_SERVER.equalsIgnoreCase(_type);
  }

  public ConnectionManager getConnectionManager()
  {
    return _connectionManager;
  }

  /**
   * @return this database
   */
  public BbDatabase getBbDatabase()
  {
    return this;
  }

  /**
   * Opens a new connection with the configured user and password.
   */
  Connection openConnection() throws SQLException
  {
    Properties info = new Properties();
    if (_user != null)
    {
      info.setProperty("user", _user);
    }
    if (_password != null)
    {
      info.setProperty("password", _password);
    }
    Connection con = _driver.connect(_url, info);
    if (con == null)
    {
      throw new SQLException("The driver does not accept " + _url);
    }
    return con;
  }
}
