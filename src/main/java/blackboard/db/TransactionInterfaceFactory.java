package blackboard.db;

import blackboard.persist.PersistenceException;
import blackboard.platform.db.JdbcServiceFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Wraps an implementation in a proxy of its interface. A method marked @Transaction runs in one
 * transaction of the default database: a connection with autocommit off is bound to the calling
 * thread, so every ConnectionManager.getConnection of that database on this thread returns it; the
 * transaction commits when the method returns and rolls back when it throws. A @Transaction
 * method called while a transaction already runs on the thread joins it. Other methods just
 * delegate.
 */
public class TransactionInterfaceFactory
{
  private TransactionInterfaceFactory()
  {
  }

  public static <T> T getInstance(Class<T> type, T impl)
  {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
        new TransactionHandler(impl)));
  }

  private static final class TransactionHandler implements InvocationHandler
  {
    private final Object _impl;

    TransactionHandler(Object impl)
    {
      _impl = impl;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      if (!method.isAnnotationPresent(Transaction.class))
      {
        return delegate(method, args);
      }
      ConnectionManager cm = JdbcServiceFactory.getInstance().getDefaultDatabase().getConnectionManager();
      if (cm.getTransactionConnection() != null)
      {
        return delegate(method, args);
      }

      Connection con;
      try
      {
        con = cm.getConnection();
      }
      catch (ConnectionNotAvailableException e)
      {
        throw failure(method, e);
      }
      cm.setTransactionConnection(con);
      try
      {
        begin(method, con);
        Object result;
        try
        {
          result = delegate(method, args);
        }
        catch (Throwable t)
        {
          rollback(con);
          throw t;
        }
        commit(method, con);
        return result;
      }
      finally
      {
        cm.setTransactionConnection(null);
        cm.releaseConnection(con);
      }
    }

    /**
     * Calls the implementation and rethrows its own exception.
     */
    private Object delegate(Method method, Object[] args) throws Throwable
    {
      try
      {
        return method.invoke(_impl, args);
      }
      catch (InvocationTargetException e)
      {
        throw e.getCause();
      }
    }

    private static void begin(Method method, Connection con) throws Exception
    {
      try
      {
        con.setAutoCommit(false);
      }
      catch (SQLException e)
      {
        throw failure(method, e);
      }
    }

    private static void commit(Method method, Connection con) throws Exception
    {
      try
      {
        con.commit();
      }
      catch (SQLException e)
      {
        rollback(con);
        throw failure(method, e);
      }
    }

    private static void rollback(Connection con)
    {
      try
      {
        con.rollback();
      }
      catch (SQLException e)
      {
        // the exception that caused the rollback is the one to report
      }
    }

    /**
     * A database failure of the transaction itself becomes a PersistenceException when the method
     * declares one, otherwise an IllegalStateException.
     */
    private static Exception failure(Method method, Exception cause)
    {
      for (Class<?> declared : method.getExceptionTypes())
      {
        if (declared.isAssignableFrom(PersistenceException.class))
        {
          return new PersistenceException("Transaction of " + method.getName() + " failed", cause);
        }
      }
      return new IllegalStateException("Transaction of " + method.getName() + " failed", cause);
    }
  }
}
