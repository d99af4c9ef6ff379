/*
 * Stand-in for the commercial SQL Server JDBC driver of this class name, which no public registry
 * serves. It is not that driver: it accepts the same URL form, jdbc:inetdae7:HOST:PORT, and hands
 * the connection on to an H2 TCP server running in SQL Server mode, at
 * jdbc:h2:tcp://HOST:PORT/<user>;MODE=MSSQLServer. The database is the one named after the login
 * user (the server runs with -baseDir, so the name is a database there). Only what its callers
 * use is written.
 */
package com.inet.tds;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class TdsDriver implements Driver
{
  private static final String PREFIX = "jdbc:inetdae7:";

  private final Driver _h2 = new org.h2.Driver();

  /**
   * Connects to the H2 server at the URL's host and port, to the database of the user in info.
   *
   * @return null when the URL is not a jdbc:inetdae7: URL, as JDBC asks of a driver
   */
  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
    {
      return null;
    }
    String hostPort = url.substring(PREFIX.length());
    int colon = hostPort.lastIndexOf(':');
    if (colon <= 0 || !hostPort.substring(colon + 1).matches("[0-9]+"))
    {
      throw new SQLException("Expected jdbc:inetdae7:HOST:PORT, got " + url);
    }
    String user = info == null ? null : info.getProperty("user");
    if (user == null || user.isEmpty())
    {
      throw new SQLException("A user is needed: it names the database");
    }
    // H2 refuses settings it does not know, so only the credentials are passed on.
    Properties credentials = new Properties();
    credentials.setProperty("user", user);
    String password = info.getProperty("password");
    if (password != null)
    {
      credentials.setProperty("password", password);
    }
    return _h2.connect("jdbc:h2:tcp://" + hostPort + "/" + user + ";MODE=MSSQLServer", credentials);
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith(PREFIX);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
