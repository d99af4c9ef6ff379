package blackboard.tools;

import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;

import com.inet.tds.TdsDriver;

import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import oracle.jdbc.driver.OracleDriver;

/**
 * Used to scan the Blackboard qti_result_data table in the indicated database
 * looking for any rows with invalid data.
 * 
 * Options:<br>
 *   dbHost   [default - test host]     -DdbHost=?<br>
 *   dbUser   [default - bbinstallation user]  -DdbUser=?<br>
 *   dbPass   [default - changeme]      -DdbPass=?<br>
 *   dbSID    [default - BBSID]         -DdbSID=?<br>
 *   dbPort   [default -1521]           -DdbPort=?<br>
 *   maxRows  [default - 10]            -DmaxRows=?<br>
 *   bufferSize [default - 100]         -DbufferSize=?<br>
 *   scanStartKey [default 0]           -DscanStartKey=?<br>
 *   repairRow [true/false] [default-false] -DrepairRow=?<br>
 * 
 * Port 1521 selects the Oracle driver, any other port the SQL Server driver.
 */
public class QTIScanner {
	//options
	public String host = System.getProperty("dbHost", "db-test.example");
	/**
	 * Assigned in the constructor because its default comes from
	 * BbDatabase.getDefaultInstanceName().
	 */
	public String dbUser = null;
	public String dbPass = System.getProperty("dbPass", "changeme");
	public String dbSID = System.getProperty("dbSID", "BBSID");
	public String dbPort = System.getProperty("dbPort", "1521");
	public String bufferSizeStr = System.getProperty("bufferSize", "100");
	public String scanStartKeyStr = System.getProperty("scanStartKey","0");
	public String maxRowsStr = System.getProperty("maxRows", "10");
	public String repairRowStr = System.getProperty("repairRow", "false");
	
	
	private final ArrayList<Integer> badkeys = new ArrayList<Integer>();
	private Connection con = null;
	private Statement stmt = null;
	private int scanStartKey = 0;
	/**
	 * Final and set once in the constructor, so a non-numeric maxRows or bufferSize ends
	 * construction with NumberFormatException.
	 */
	final int maxRows;
	final int bufferSize;
	private int invalid;
	private boolean repairRow = false;
	
    public int port = 1521;
    
	/**
	 * Constructor initializes the Connection and Statement data members.
	 * There is no try/catch for SQLException - any exceptions should bubble up to main().
	 */
	public QTIScanner() throws SQLException {
		//This property can be passed in with the jvm flag setting like this
		//-DdbUser=adm
		dbUser = System.getProperty("dbUser",
				BbDatabase.getDefaultInstanceName());
		System.out.println("dbHost = " + host);
		System.out.println("dbUser = " + dbUser);
		System.out.println("dbPass = ****");
		System.out.println("dbSID = " + dbSID);
		if (repairRowStr.equals("true")) {
			repairRow = true;
		}
		port = Integer.parseInt(dbPort);
		System.out.println("dbPort = " + port);
		scanStartKey = Integer.parseInt(scanStartKeyStr);
		System.out.println("scan start PK1 = " + scanStartKey);
		maxRows = Integer.parseInt(maxRowsStr);
		System.out.println("maximum Rows retrieved = " + maxRows);
		bufferSize = Integer.parseInt(bufferSizeStr);
		System.out.println("buffer size = " + bufferSize);
		System.out.println("Registering driver");
		String url = null;
		// Port 1521 picks the Oracle thin driver, with user and password inside the URL. Any other
		// port uses the inetdae7 SQL Server driver, with the credentials passed separately.
		if (port == 1521) {
		    url = "jdbc:oracle:thin:" + dbUser + "/" + dbPass + "@" + host
                + ":" + port + ":" + dbSID; 
		    DriverManager.registerDriver(new OracleDriver());
	        System.out.println("getting connection");
	        con = DriverManager.getConnection(url);

		}
		else {
		    url = "jdbc:inetdae7:" + host + ":" + port;
		    DriverManager.registerDriver(new TdsDriver());
	        con = DriverManager.getConnection(url, dbUser, dbPass);

		}
		System.out.println("Building statement");
        stmt = con.createStatement();
	}
    /**
     * Scans in batches until a batch returns no rows or maxRows is reached,
     * then prints the totals and the keys of the invalid rows.
     */
	
	public static void main(String[] args) {
		QTIScanner scanner;
		try {
			scanner = new QTIScanner();
	        // Starting at -1 makes the loop run at least once. It ends when a batch returns 0 (end
	        // of table, closed connection or SQLException) or once maxRows is reached. The limit
	        // is checked only between batches, so with maxRows 10 and bufferSize 100 a single
	        // batch can scan up to 100 rows.
	        int n = -1;
	        int totalScanned = 0;
	        int totalInvalid = 0;
	        while (n != 0 &&  totalScanned < scanner.maxRows) {
		        n = scanner.scan();
		        totalScanned += n;
		        totalInvalid += scanner.getInvalidRows();
	        }
	        scanner.close();
	        System.out.println("Total Rows scanned = " + totalScanned);
	        System.out.println("Total invalid Rows found = " + totalInvalid);
	        Iterator<Integer> iter = scanner.badkeys.iterator();
	        while (iter.hasNext()) {
	            Integer badkey = iter.next();
	            System.out.println(badkey.toString());
	        }
		} catch (NumberFormatException nfe) {
			System.out.println("Invalid numeric value");
		} catch (SQLException se) {
			System.out.println("SQLException during jdbc init");
			se.printStackTrace();
		}
	}

    /**
     * get rows, check it, print out if not valid.
     * for each invalid row, 
     *    repair and update data to table if repairRow is set
     */
	public int scan() {
		/*
		 * use scanStartKey to get the first id that will be scanned on this
		 * scan. - it is actually last id from previous scan
		 * 
		 * set it in the PK1 query as the low mark > scanStartKey
		 * 
		 * scanStartKey is updated with each row read
		 * 
		 */ 
		String sqlGetQTI_RESULT_rows = null;
	    // Keyset paging: each batch asks for PK1 greater than the last key read, ordered by PK1,
	    // so batches never overlap. On Oracle ROWNUM is taken after the inner select's ordering.
	    if (port == 1521) {
    		sqlGetQTI_RESULT_rows = "select PK1, DATA from (select PK1, DATA from QTI_RESULT_DATA r" + 
    			" where PK1 > " + scanStartKey + " order by PK1) where ROWNUM < " + bufferSize; 
	    }
	    else {
		sqlGetQTI_RESULT_rows = "select TOP "+ bufferSize + " PK1, DATA from QTI_RESULT_DATA " +
			"where PK1 > " + scanStartKey + " order by PK1";
	    }
		// One validator serves the whole batch; validate() resets its state for every row.
		QTIValidator validator = new QTIValidator();
		int scanned = 0;
		// Counts only this batch; main() adds each batch's count to its total.
		invalid = 0;
		String xmlFormatted = null;
		try {
			if (con.isClosed())
				return 0;
			ResultSet rs = stmt.executeQuery(sqlGetQTI_RESULT_rows);
			Clob clobData = null;
			String xmlString = null;
			while (rs.next()) {
				scanned++;
				int pk1 =  rs.getInt("PK1");
				// Moved forward before the row is checked, so the next batch resumes after this
				// key even if the row is invalid.
				scanStartKey = pk1;
				clobData = rs.getClob("DATA");
				// Clob positions are 1-based. The int cast limits a read to Integer.MAX_VALUE
				// characters.
				xmlString = clobData.getSubString(1L, (int) clobData.length());
				boolean isValid = validator.validate(xmlString);
				// Taken before any repair, so the printed XML shows the row as stored.
				xmlFormatted = validator.getXmlString(true);
				if (!isValid) {
					invalid++;
					badkeys.add(Integer.valueOf(pk1));
					System.out.println("\nInvalid QTI_RESULT_DATA for " + pk1 +" :\n" + xmlFormatted);
					if (repairRow) {
						System.out.println("\nAttempting to repair QTI_RESULT_DATA");
						// Re-parses the original text in fix mode; the document it builds replaces
						// the one from validation.
						validator.repair(xmlString);
						String repairedRow = validator.getXmlString(true);
						System.out.println("\nRepaired Row:\n" + repairedRow);
						// The compact form is written back; the pretty form is only printed.
						updateRow(pk1, validator.getXmlString(false));
					}
				}
			}
			System.out.println("Scanned " + scanned + " rows - last key="+ scanStartKey + 
				(invalid == 0 ? "" : " invalid count=" + invalid));
			return scanned;
		} catch (SQLException se) {
			System.out.println("SQLException during jdbc access");
			se.printStackTrace();
		}
		// A return of 0 stops the batch loop in main().
		return 0; // closed or exception
	}
	
	/**
	 * Oracle: empty the LOB, lock it with SELECT FOR UPDATE, write the new text, then commit, all
	 * in one transaction. SQL Server: a single parameterised update under the connection's
	 * auto-commit.
	 */
	private void updateRow(int pk1, String replacementXml) {
	    boolean needRollback = false; 
        PreparedStatement updateStmt = null;  
	    try {
	        if (port == 1521) {
            // Set the LOB to the empty_clob.
            con.setAutoCommit(false);
            String sql = "update QTI_RESULT_DATA set DATA=empty_clob() where PK1 = " + pk1;
            System.out.println("Update sql:" + sql);
            // Set before the first statement, so a failure from here on rolls back the empty_clob
            // update.
            needRollback = true;
    
            // A statement of its own, so the scan's open result set on stmt stays open.
            try (Statement emptyStmt = con.createStatement()) {
                emptyStmt.executeUpdate(sql);
            }
    
            // select the LOB that was just set to empty_clob.
            sql = "select DATA from QTI_RESULT_DATA where PK1 = " + pk1 + " for update of DATA";
            System.out.println("SELECT FOR UPDATE sql:" + sql);
            updateStmt = con.prepareStatement(sql);
            ResultSet rs = updateStmt.executeQuery();
            if (rs.next()) {
                DbUtil.setClob(rs, 1, replacementXml);
            }
    
            con.commit();
            needRollback = false;
	        }
	        else {
	            // The length passed with the stream is the character count of the replacement
	            // text.
	            String sql = "update QTI_RESULT_DATA set DATA = ? where PK1 = ?";
	            updateStmt = con.prepareStatement(sql);
	            int len = replacementXml.length();
	            System.out.println("replacement length is " + len);
	            StringReader sr = new StringReader(replacementXml);
	            updateStmt.setCharacterStream(1, sr, len);
	            updateStmt.setInt(2, pk1);
	            int count = updateStmt.executeUpdate();
	            System.out.println("count from update is " + count);
	        }
            
        } catch (SQLException se) {
            // Failures during rollback are ignored, so the trace shown is the original exception.
            if (needRollback) {
                try {
                    con.rollback();
                } catch (SQLException se1) {
                }
            }
            System.out.println("SQLException during jdbc access");
            se.printStackTrace();
        } finally {
            if (null != updateStmt) {
                try {
                    updateStmt.close();
                } catch (SQLException e) {
                }
            }
        }
	}
	/**
	 * Normal way to shut down - release connection, statement
	 */
	public void close() {
		try {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		} catch (SQLException e) {}
	}
	
	/**
	 * Count from the most recent scan() only, not a running total.
	 */
	public int getInvalidRows() {
	    return invalid;
	}
}
