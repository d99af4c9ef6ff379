package blackboard;

import blackboard.data.course.Course;
import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.asi.AsiObject;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.qti.asi.AsiObjectDbPersister;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Assert;
import org.h2.tools.RunScript;
import org.h2.tools.Server;

/**
 * The SQL Server stand-in for the tests: one H2 TCP server per test run, on a free port, with the
 * schema loaded, and the settings pointed at it before the platform reads them.
 */
public final class StandIn
{
  private static final String USER = "mssql";
  private static final String PASSWORD = "changeme";
  private static final AtomicInteger COURSES = new AtomicInteger();
  private static String _url;

  private StandIn()
  {
  }

  /**
   * Starts the server and loads the schema, once per run.
   */
  public static synchronized void start() throws Exception
  {
    if (_url != null)
    {
      return;
    }
    int port;
    try (ServerSocket socket = new ServerSocket(0))
    {
      port = socket.getLocalPort();
    }
    File baseDir = Files.createTempDirectory("standin").toFile();
    Server.createTcpServer("-tcpPort", Integer.toString(port), "-ifNotExists", "-baseDir",
                           baseDir.getAbsolutePath()).start();
    System.setProperty("bbconfig.database.host", "localhost");
    System.setProperty("bbconfig.database.port", Integer.toString(port));
    _url = "jdbc:h2:tcp://localhost:" + port + "/" + USER + ";MODE=MSSQLServer";
    try (Connection con = connect();
         Reader schema = new InputStreamReader(
           StandIn.class.getResourceAsStream("/blackboard/persist/qti/schema.sql"), StandardCharsets.UTF_8))
    {
      RunScript.execute(con, schema);
    }
  }

  /**
   * @return a plain connection to the stand-in's database, for checks behind the code's back
   */
  public static Connection connect() throws SQLException
  {
    return DriverManager.getConnection(_url, USER, PASSWORD);
  }

  /**
   * @return the port the stand-in listens on
   */
  public static int port()
  {
    return Integer.parseInt(System.getProperty("bbconfig.database.port"));
  }

  /**
   * @return a course id no other test uses, so that tests sharing the database stay apart
   */
  public static Id newCourseId()
  {
    return Id.generateId(Course.DATA_TYPE, 1000 + COURSES.incrementAndGet());
  }

  /**
   * Stores an ASI row of the given element and type through the persister, as a user would.
   *
   * @return its new id
   */
  public static Id storeAsi(Object data, AsiMetadata.BbmdAsiType type, Id courseId, Id parentId) throws Exception
  {
    AsiObject asi = new AsiObject();
    asi.setData(data);
    asi.getMetadata().setBbmdAsiType(type);
    asi.setCourseId(courseId);
    asi.setContainerId(parentId);
    AsiObjectDbPersister.Default.getInstance().persist(asi);
    return asi.getId();
  }

  /**
   * A load expected to find nothing.
   */
  public interface Load
  {
    Object run() throws Exception;
  }

  /**
   * Fails unless each load throws KeyNotFoundException.
   */
  public static void assertKeyNotFound(Load... loads) throws Exception
  {
    for (Load load : loads)
    {
      try
      {
        load.run();
        Assert.fail("KeyNotFoundException expected");
      }
      catch (KeyNotFoundException expected)
      {
      }
    }
  }
}
