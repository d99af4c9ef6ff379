/*
 * Converts a Calendar property to and from a SQL timestamp column: marshall binds the calendar's
 * instant, and unmarshall rebuilds a Calendar from the stored instant.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.Container;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * Maps a Calendar to a timestamp column; null is NULL both ways. Values read back are in the
 * default time zone.
 */
public class DbCalendarMapping extends DbMapping
{
  public DbCalendarMapping(String name, String columnName, Use insertUse, Use updateUse, boolean isPrimaryKey)
  {
    super(name, columnName, insertUse, updateUse, isPrimaryKey);
  }

  @Override
  public void marshall(Container container, PreparedStatement stmt, int position, Object value)
      throws SQLException
  {
    if (value == null)
    {
      stmt.setNull(position, Types.TIMESTAMP);
    }
    else
    {
      // Only the instant in milliseconds is kept, because the calendar's own time zone is not
      // passed to setTimestamp.
      stmt.setTimestamp(position, new Timestamp(((Calendar) value).getTimeInMillis()));
    }
  }

  @Override
  public Object unmarshall(Container container, ResultSet rst, String columnLabel)
      throws SQLException
  {
    Timestamp value = rst.getTimestamp(columnLabel);
    if (value == null)
    {
      return null;
    }
    // This is a fresh Calendar in the default time zone and locale, set to the read instant, so
    // the zone of the calendar that was written is not restored.
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(value.getTime());
    return cal;
  }
}
