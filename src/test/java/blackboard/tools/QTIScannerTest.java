/*
 * Runs QTIScanner.main end to end, passing its settings as system properties and reading back what
 * it prints. One JDBC connection, opened before all tests and closed after them, seeds rows and
 * reads them back. Each test first takes the highest existing pk1 as its scan start key. That way
 * only the rows it inserts are scanned, whatever earlier tests left behind.
 */
package blackboard.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class QTIScannerTest
{
  /**
   * Uses only underscore names in its metadata, so a scan counts it as valid and repair leaves it
   * exactly as inserted.
   */
  private static final String VALID = "<item_result><result_metadata><bbmd_asi_object_id>1</bbmd_asi_object_id>"
    + "<bbmd_resulttype>Item</bbmd_resulttype></result_metadata></item_result>";

  /** Seeds and checks the rows behind the program's back. */
  private static Connection _con;

  @BeforeClass
  public static void connect() throws Exception
  {
    StandIn.start();
    _con = StandIn.connect();
  }

  @AfterClass
  public static void disconnect() throws Exception
  {
    _con.close();
  }

  /**
   * Runs the program with the given -D options against the stand-in and returns what it printed.
   */
  private static String scan(String... options) throws Exception
  {
    // The connection settings go in first so that options can override them. Options are read as
    // name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException at options[i + 1].
    Map<String, String> settings = new HashMap<String, String>();
    settings.put("dbHost", "localhost");
    settings.put("dbPort", Integer.toString(StandIn.port()));
    settings.put("dbUser", "mssql");
    settings.put("dbPass", "changeme");
    for (int i = 0; i < options.length; i += 2)
    {
      settings.put(options[i], options[i + 1]);
    }
    // Earlier values are saved before being overwritten. The finally block clears the ones that
    // were unset instead of restoring null, which System.setProperty would reject with a
    // NullPointerException.
    Map<String, String> saved = new HashMap<String, String>();
    for (String name : settings.keySet())
    {
      saved.put(name, System.getProperty(name));
      System.setProperty(name, settings.get(name));
    }
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    try
    {
      // System.out is restored even if main throws, and the captured bytes are decoded with the
      // charset they were written in.
      System.setOut(new PrintStream(captured, true, "UTF-8"));
      QTIScanner.main(new String[0]);
    }
    finally
    {
      System.setOut(out);
      for (Map.Entry<String, String> entry : saved.entrySet())
      {
        if (entry.getValue() == null)
        {
          System.clearProperty(entry.getKey());
        }
        else
        {
          System.setProperty(entry.getKey(), entry.getValue());
        }
      }
    }
    return captured.toString("UTF-8");
  }

  /**
   * @return the largest pk1 in qti_result_data, so a scan can start after the rows of other tests
   */
  private static int maxKey() throws Exception
  {
    // coalesce turns the null max of an empty table into 0, so on an empty table the scan starts
    // at key 0.
    try (Statement stmt = _con.createStatement();
         ResultSet rs = stmt.executeQuery("select coalesce(max(pk1), 0) from qti_result_data"))
    {
      rs.next();
      return rs.getInt(1);
    }
  }

  /**
   * Returns the pk1 the database generated for the new row, read through getGeneratedKeys.
   */
  private static int insert(String data) throws Exception
  {
    try (PreparedStatement stmt = _con.prepareStatement("insert into qti_result_data (data) values (?)",
                                                        Statement.RETURN_GENERATED_KEYS))
    {
      stmt.setString(1, data);
      stmt.executeUpdate();
      try (ResultSet keys = stmt.getGeneratedKeys())
      {
        keys.next();
        return keys.getInt(1);
      }
    }
  }

  /**
   * The result of rs.next() is not checked, so the row must exist.
   */
  private static String data(int pk1) throws Exception
  {
    try (Statement stmt = _con.createStatement();
         ResultSet rs = stmt.executeQuery("select data from qti_result_data where pk1 = " + pk1))
    {
      rs.next();
      return rs.getString(1);
    }
  }

  @Test
  public void scanReportsInvalidRowsAndRepairWritesThemBack() throws Exception
  {
    String start = Integer.toString(maxKey());
    int valid = insert(VALID);
    // This row has one hyphenated element name, and the next has an extra bb-attributes element,
    // so each is invalid for a different reason.
    int renamed = insert(VALID.replace("bbmd_asi_object_id", "bbmd-asi-object-id"));
    int extra = insert(VALID.replace("<bbmd_resulttype>", "<bb-attributes>x</bb-attributes><bbmd_resulttype>"));

    // With bufferSize 2, the first batch holds the valid and renamed rows (1 invalid, last key
    // renamed). The second holds only extra (1 invalid).
    String printed = scan("scanStartKey", start, "bufferSize", "2");
    assertTrue(printed, printed.contains("\nInvalid QTI_RESULT_DATA for " + renamed + " :\n"));
    assertTrue(printed, printed.contains("<bbmd-asi-object-id>1</bbmd-asi-object-id>"));
    assertTrue(printed, printed.contains("\nInvalid QTI_RESULT_DATA for " + extra + " :\n"));
    assertFalse(printed, printed.contains("Invalid QTI_RESULT_DATA for " + valid + " "));
    // two batches of at most two rows, then an empty one
    assertTrue(printed, printed.contains("Scanned 2 rows - last key=" + renamed + " invalid count=1\n"));
    assertTrue(printed, printed.contains("Scanned 1 rows - last key=" + extra + " invalid count=1\n"));
    assertTrue(printed, printed.endsWith("Total Rows scanned = 3\nTotal invalid Rows found = 2\n"
                                         + renamed + "\n" + extra + "\n"));
    // A scan without repairRow leaves the stored data untouched.
    assertEquals(VALID.replace("bbmd_asi_object_id", "bbmd-asi-object-id"), data(renamed));

    // The repaired rows end with VALID plus CRLF, so endsWith is used instead of equality.
    printed = scan("scanStartKey", start, "repairRow", "true");
    assertTrue(printed, printed.contains("Total invalid Rows found = 2\n"));
    assertTrue(printed, printed.contains("count from update is 1\n"));
    assertTrue(data(renamed), data(renamed).endsWith(VALID + "\r\n"));
    assertTrue(data(extra), data(extra).endsWith(VALID + "\r\n"));
    assertEquals(VALID, data(valid));

    // Rescanning the same keys shows that the rows written back now pass.
    printed = scan("scanStartKey", start);
    assertTrue(printed, printed.endsWith("Total Rows scanned = 3\nTotal invalid Rows found = 0\n"));
  }

  @Test
  public void maxRowsEndsTheScanBetweenBatchesAndMustBeNumeric() throws Exception
  {
    String start = Integer.toString(maxKey());
    int first = insert(VALID.replace("bbmd_resulttype", "unknown"));
    int second = insert(VALID.replace("bbmd_resulttype", "unknown"));
    insert(VALID.replace("bbmd_resulttype", "unknown"));

    // With bufferSize 1, maxRows 2 stops after two one-row batches, so the third row, also
    // invalid, is never scanned.
    String printed = scan("scanStartKey", start, "bufferSize", "1", "maxRows", "2");
    assertTrue(printed, printed.endsWith("Total Rows scanned = 2\nTotal invalid Rows found = 2\n"
                                         + first + "\n" + second + "\n"));

    // A non-numeric maxRows is reported before any driver is registered.
    printed = scan("scanStartKey", start, "maxRows", "ten");
    assertTrue(printed, printed.endsWith("Invalid numeric value\n"));
    assertFalse(printed, printed.contains("Registering driver"));
  }
}
