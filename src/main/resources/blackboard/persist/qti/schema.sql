-- Schema of the QTI tables for the SQL Server stand-in (H2 2.2.224 in MODE=MSSQLServer).
-- Load it once into a fresh database, e.g. with org.h2.tools.RunScript.
-- The stored procedures are H2 aliases written in Java; each takes the calling connection first and
-- then its parameters in the order the persisters bind them.

-- Keeps the database open when its last connection closes: the code opens a connection per query,
-- and each reopening would compile the procedures below again (about a second each time).
SET DB_CLOSE_DELAY -1;

CREATE TABLE qti_asi_data (
  pk1 INT IDENTITY(1,1) PRIMARY KEY,
  parent_pk1 INT NULL,
  plirid VARCHAR(255) NULL,
  position INT NULL,
  data CLOB NULL,
  crsmain_pk1 INT NULL,
  objectbank_pk1 INT NULL,
  bbmd_asi_type VARCHAR(10) NULL,
  bbmd_assessmenttype VARCHAR(10) NULL,
  bbmd_sectiontype VARCHAR(10) NULL,
  bbmd_questiontype VARCHAR(10) NULL,
  bbmd_numbertype VARCHAR(10) NULL,
  bbmd_orientationtype VARCHAR(10) NULL,
  bbmd_partialcredit CHAR(1) NULL,
  bbmd_is_from_cartridge CHAR(1) NULL,
  bbmd_is_extracredit CHAR(1) NULL,
  bbmd_date_added DATETIME NULL,
  bbmd_date_modified DATETIME NULL,
  bbmd_keywords VARCHAR(4000) NULL,
  title VARCHAR(1000) NULL,
  description VARCHAR(4000) NULL,
  bbmd_extra_credit_pts FLOAT NULL,
  qmd_absolutescore_max FLOAT NULL,
  qmd_weighting FLOAT NULL
);
CREATE INDEX qti_asi_data_parent_ix ON qti_asi_data (parent_pk1);
CREATE INDEX qti_asi_data_crsmain_ix ON qti_asi_data (crsmain_pk1);
CREATE INDEX qti_asi_data_plirid_ix ON qti_asi_data (plirid);

CREATE TABLE qti_result_data (
  pk1 INT IDENTITY(1,1) PRIMARY KEY,
  parent_pk1 INT NULL,
  position INT NULL,
  qti_asi_data_pk1 INT NULL,
  data CLOB NULL,
  bbmd_resulttype VARCHAR(10) NULL,
  bbmd_date_added DATETIME NULL,
  bbmd_date_modified DATETIME NULL
);
CREATE INDEX qti_result_data_parent_ix ON qti_result_data (parent_pk1);
CREATE INDEX qti_result_data_asi_ix ON qti_result_data (qti_asi_data_pk1);

CREATE TABLE category (
  pk1 INT IDENTITY(1,1) PRIMARY KEY,
  crsmain_pk1 INT NULL,
  category_type VARCHAR(10) NULL,
  category VARCHAR(255) NULL
);

CREATE TABLE item_category (
  pk1 INT IDENTITY(1,1) PRIMARY KEY,
  category_pk1 INT NOT NULL,
  qti_asi_data_pk1 INT NOT NULL
);
CREATE INDEX item_category_category_ix ON item_category (category_pk1);
CREATE INDEX item_category_asi_ix ON item_category (qti_asi_data_pk1);

CREATE TABLE qti_block_mapping (
  pk1 INT IDENTITY(1,1) PRIMARY KEY,
  question_block_pk1 INT NULL,
  question_pk1 INT NULL
);

CREATE TABLE course_users (
  pk1 INT IDENTITY(1,1) PRIMARY KEY
);

CREATE TABLE gradebook_grade (
  pk1 INT IDENTITY(1,1) PRIMARY KEY,
  course_users_pk1 INT NULL
);

CREATE TABLE attempt (
  pk1 INT IDENTITY(1,1) PRIMARY KEY,
  qti_result_data_pk1 INT NULL,
  gradebook_grade_pk1 INT NULL
);

-- reposition_qti_asi_data(qti_asi_data_pk1, new_position): moves the row to the 0-based position
-- among the rows of its parent, renumbers them 0..n-1 and sets the parent's bbmd_date_modified to
-- now. A row without a parent only takes the new position.
CREATE ALIAS reposition_qti_asi_data AS $$
import java.sql.*;
import java.util.*;
@CODE
void repositionQtiAsiData(Connection con, Integer pk1, int newPosition) throws SQLException
{
  Integer parentPk1 = null;
  try (PreparedStatement ps = con.prepareStatement("SELECT parent_pk1 FROM qti_asi_data WHERE pk1 = ?"))
  {
    ps.setObject(1, pk1);
    try (ResultSet rs = ps.executeQuery())
    {
      if (!rs.next())
      {
        throw new SQLException("No qti_asi_data row " + pk1);
      }
      int p = rs.getInt(1);
      parentPk1 = rs.wasNull() ? null : Integer.valueOf(p);
    }
  }
  if (parentPk1 == null)
  {
    try (PreparedStatement ps = con.prepareStatement("UPDATE qti_asi_data SET position = ? WHERE pk1 = ?"))
    {
      ps.setInt(1, newPosition);
      ps.setObject(2, pk1);
      ps.executeUpdate();
    }
    return;
  }
  List<Integer> siblings = new ArrayList<Integer>();
  try (PreparedStatement ps = con.prepareStatement(
      "SELECT pk1 FROM qti_asi_data WHERE parent_pk1 = ? AND pk1 <> ? ORDER BY position, pk1"))
  {
    ps.setObject(1, parentPk1);
    ps.setObject(2, pk1);
    try (ResultSet rs = ps.executeQuery())
    {
      while (rs.next())
      {
        siblings.add(rs.getInt(1));
      }
    }
  }
  siblings.add(Math.max(0, Math.min(newPosition, siblings.size())), pk1);
  try (PreparedStatement ps = con.prepareStatement("UPDATE qti_asi_data SET position = ? WHERE pk1 = ?"))
  {
    for (int i = 0; i < siblings.size(); i++)
    {
      ps.setInt(1, i);
      ps.setInt(2, siblings.get(i));
      ps.executeUpdate();
    }
  }
  try (PreparedStatement ps = con.prepareStatement("UPDATE qti_asi_data SET bbmd_date_modified = ? WHERE pk1 = ?"))
  {
    ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
    ps.setObject(2, parentPk1);
    ps.executeUpdate();
  }
}
$$;

-- update_qti_bbmd_dtmod(pk1): copies the row's bbmd_date_modified to its parent and on up to the
-- root. Nothing changes for a root.
CREATE ALIAS update_qti_bbmd_dtmod AS $$
import java.sql.*;
import java.util.*;
@CODE
void updateQtiBbmdDtmod(Connection con, Integer pk1) throws SQLException
{
  Timestamp dateModified = null;
  Integer parentPk1 = null;
  try (PreparedStatement ps = con.prepareStatement(
      "SELECT bbmd_date_modified, parent_pk1 FROM qti_asi_data WHERE pk1 = ?"))
  {
    ps.setObject(1, pk1);
    try (ResultSet rs = ps.executeQuery())
    {
      if (!rs.next())
      {
        return;
      }
      dateModified = rs.getTimestamp(1);
      int p = rs.getInt(2);
      parentPk1 = rs.wasNull() ? null : Integer.valueOf(p);
    }
  }
  Set<Integer> visited = new HashSet<Integer>();
  try (PreparedStatement update = con.prepareStatement("UPDATE qti_asi_data SET bbmd_date_modified = ? WHERE pk1 = ?");
       PreparedStatement parent = con.prepareStatement("SELECT parent_pk1 FROM qti_asi_data WHERE pk1 = ?"))
  {
    while (parentPk1 != null && visited.add(parentPk1))
    {
      update.setTimestamp(1, dateModified);
      update.setInt(2, parentPk1);
      update.executeUpdate();
      parent.setInt(1, parentPk1);
      Integer next = null;
      try (ResultSet rs = parent.executeQuery())
      {
        if (rs.next())
        {
          int p = rs.getInt(1);
          next = rs.wasNull() ? null : Integer.valueOf(p);
        }
      }
      parentPk1 = next;
    }
  }
}
$$;

-- update_qti_absscore_max(pk1): sets qmd_absolutescore_max of the row's parent, and of each row
-- above it up to the root, to the sum of its children's qmd_absolutescore_max.
CREATE ALIAS update_qti_absscore_max AS $$
import java.sql.*;
import java.util.*;
@CODE
void updateQtiAbsscoreMax(Connection con, Integer pk1) throws SQLException
{
  Set<Integer> visited = new HashSet<Integer>();
  try (PreparedStatement parent = con.prepareStatement("SELECT parent_pk1 FROM qti_asi_data WHERE pk1 = ?");
       PreparedStatement update = con.prepareStatement(
           "UPDATE qti_asi_data SET qmd_absolutescore_max = (SELECT COALESCE(SUM(c.qmd_absolutescore_max), 0) "
           + "FROM qti_asi_data c WHERE c.parent_pk1 = ?) WHERE pk1 = ?"))
  {
    Integer current = pk1;
    while (current != null && visited.add(current))
    {
      parent.setInt(1, current);
      Integer next = null;
      try (ResultSet rs = parent.executeQuery())
      {
        if (rs.next())
        {
          int p = rs.getInt(1);
          next = rs.wasNull() ? null : Integer.valueOf(p);
        }
      }
      if (next != null)
      {
        update.setInt(1, next);
        update.setInt(2, next);
        update.executeUpdate();
      }
      current = next;
    }
  }
}
$$;

-- qti_asi_data_clone(qti_asi_data_pk1, parent_pk1, crsmain_pk1): copies the row and every row
-- below it; the copy of the row goes under parent_pk1, every copy gets crsmain_pk1 and the current
-- date as bbmd_date_added and bbmd_date_modified, and parent_pk1's bbmd_date_modified is set to the
-- same date. Returns one row with column PK1, the pk1 of the copy of the row.
CREATE ALIAS qti_asi_data_clone AS $$
import java.sql.*;
import java.util.*;
import org.h2.tools.SimpleResultSet;
@CODE
ResultSet qtiAsiDataClone(Connection con, Integer pk1, Integer parentPk1, Integer crsmainPk1) throws SQLException
{
  SimpleResultSet result = new SimpleResultSet();
  result.addColumn("PK1", Types.INTEGER, 10, 0);
  if ("jdbc:columnlist:connection".equals(con.getMetaData().getURL()))
  {
    return result;
  }
  // The whole subtree is read before any copy is made, so a copy placed inside it is not copied
  // again. Parents come before their children in this list.
  List<Integer> sources = new ArrayList<Integer>();
  Map<Integer, Integer> sourceParents = new HashMap<Integer, Integer>();
  sources.add(pk1);
  try (PreparedStatement children = con.prepareStatement(
      "SELECT pk1 FROM qti_asi_data WHERE parent_pk1 = ? ORDER BY position, pk1"))
  {
    for (int i = 0; i < sources.size(); i++)
    {
      children.setInt(1, sources.get(i));
      try (ResultSet rs = children.executeQuery())
      {
        while (rs.next())
        {
          int child = rs.getInt(1);
          if (child != pk1.intValue() && !sourceParents.containsKey(child))
          {
            sourceParents.put(child, sources.get(i));
            sources.add(child);
          }
        }
      }
    }
  }
  String columns = "plirid, position, data, objectbank_pk1, bbmd_asi_type, bbmd_assessmenttype, "
      + "bbmd_sectiontype, bbmd_questiontype, bbmd_numbertype, bbmd_orientationtype, bbmd_partialcredit, "
      + "bbmd_is_from_cartridge, bbmd_is_extracredit, bbmd_keywords, title, description, "
      + "bbmd_extra_credit_pts, qmd_absolutescore_max, qmd_weighting";
  String sql = "INSERT INTO qti_asi_data (parent_pk1, crsmain_pk1, bbmd_date_added, bbmd_date_modified, "
      + columns + ") SELECT CAST(? AS INT), CAST(? AS INT), CAST(? AS DATETIME), CAST(? AS DATETIME), "
      + columns + " FROM qti_asi_data WHERE pk1 = ?";
  Timestamp now = new Timestamp(System.currentTimeMillis());
  Map<Integer, Integer> copies = new HashMap<Integer, Integer>();
  try (PreparedStatement insert = con.prepareStatement(sql, new String[] { "PK1" }))
  {
    for (Integer source : sources)
    {
      Integer newParent = source.equals(pk1) ? parentPk1 : copies.get(sourceParents.get(source));
      insert.setObject(1, newParent, Types.INTEGER);
      insert.setObject(2, crsmainPk1, Types.INTEGER);
      insert.setTimestamp(3, now);
      insert.setTimestamp(4, now);
      insert.setInt(5, source);
      if (insert.executeUpdate() != 1)
      {
        throw new SQLException("No qti_asi_data row " + source);
      }
      try (ResultSet keys = insert.getGeneratedKeys())
      {
        keys.next();
        copies.put(source, keys.getInt(1));
      }
    }
  }
  if (parentPk1 != null)
  {
    try (PreparedStatement ps = con.prepareStatement("UPDATE qti_asi_data SET bbmd_date_modified = ? WHERE pk1 = ?"))
    {
      ps.setTimestamp(1, now);
      ps.setInt(2, parentPk1);
      ps.executeUpdate();
    }
  }
  result.addRow(copies.get(pk1));
  return result;
}
$$;

-- item_category_rm(qti_asi_data_pk1): deletes the item_category rows of the item.
CREATE ALIAS item_category_rm AS $$
import java.sql.*;
@CODE
void itemCategoryRm(Connection con, Integer qtiAsiDataPk1) throws SQLException
{
  try (PreparedStatement ps = con.prepareStatement("DELETE FROM item_category WHERE qti_asi_data_pk1 = ?"))
  {
    ps.setObject(1, qtiAsiDataPk1, Types.INTEGER);
    ps.executeUpdate();
  }
}
$$;

-- qti_asi_data_rm(pk1): deletes the row and every row below it, with their item_category and
-- qti_block_mapping rows, and sets the parent's bbmd_date_modified to now.
CREATE ALIAS qti_asi_data_rm AS $$
import java.sql.*;
import java.util.*;
@CODE
void qtiAsiDataRm(Connection con, Integer pk1) throws SQLException
{
  Integer parentPk1 = null;
  try (PreparedStatement ps = con.prepareStatement("SELECT parent_pk1 FROM qti_asi_data WHERE pk1 = ?"))
  {
    ps.setObject(1, pk1, Types.INTEGER);
    try (ResultSet rs = ps.executeQuery())
    {
      if (!rs.next())
      {
        return;
      }
      int p = rs.getInt(1);
      parentPk1 = rs.wasNull() ? null : Integer.valueOf(p);
    }
  }
  List<Integer> ids = new ArrayList<Integer>();
  Set<Integer> seen = new HashSet<Integer>();
  ids.add(pk1);
  seen.add(pk1);
  try (PreparedStatement children = con.prepareStatement("SELECT pk1 FROM qti_asi_data WHERE parent_pk1 = ?"))
  {
    for (int i = 0; i < ids.size(); i++)
    {
      children.setInt(1, ids.get(i));
      try (ResultSet rs = children.executeQuery())
      {
        while (rs.next())
        {
          if (seen.add(rs.getInt(1)))
          {
            ids.add(rs.getInt(1));
          }
        }
      }
    }
  }
  try (PreparedStatement categories = con.prepareStatement("DELETE FROM item_category WHERE qti_asi_data_pk1 = ?");
       PreparedStatement blocks = con.prepareStatement(
           "DELETE FROM qti_block_mapping WHERE question_block_pk1 = ? OR question_pk1 = ?");
       PreparedStatement rows = con.prepareStatement("DELETE FROM qti_asi_data WHERE pk1 = ?"))
  {
    // Children go before their parents.
    for (int i = ids.size() - 1; i >= 0; i--)
    {
      int id = ids.get(i);
      categories.setInt(1, id);
      categories.executeUpdate();
      blocks.setInt(1, id);
      blocks.setInt(2, id);
      blocks.executeUpdate();
      rows.setInt(1, id);
      rows.executeUpdate();
    }
  }
  if (parentPk1 != null)
  {
    try (PreparedStatement ps = con.prepareStatement("UPDATE qti_asi_data SET bbmd_date_modified = ? WHERE pk1 = ?"))
    {
      ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
      ps.setInt(2, parentPk1);
      ps.executeUpdate();
    }
  }
}
$$;

-- category_rm(pk1): deletes the category; refuses with an error while item_category rows still
-- link it to a question.
CREATE ALIAS category_rm AS $$
import java.sql.*;
@CODE
void categoryRm(Connection con, Integer pk1) throws SQLException
{
  try (PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM item_category WHERE category_pk1 = ?"))
  {
    ps.setObject(1, pk1, Types.INTEGER);
    try (ResultSet rs = ps.executeQuery())
    {
      rs.next();
      if (rs.getInt(1) > 0)
      {
        throw new SQLException("Category " + pk1 + " is still used by " + rs.getInt(1) + " question(s)");
      }
    }
  }
  try (PreparedStatement ps = con.prepareStatement("DELETE FROM category WHERE pk1 = ?"))
  {
    ps.setObject(1, pk1, Types.INTEGER);
    ps.executeUpdate();
  }
}
$$;
