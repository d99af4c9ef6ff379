package blackboard.persist.qti.asi.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.qti.QtiXmlBinderFactory;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Maps the data column of qti_asi_data and qti_result_data: the QTI object is written as its XML
 * and read back from it through the shared binder. A null object is stored as NULL and NULL reads
 * back as null.
 */
public class AsiDataMapping extends DbMapping
{
  public AsiDataMapping(String name, String columnName, Use insertUse, Use updateUse, boolean isPrimaryKey)
  {
    super(name, columnName, insertUse, updateUse, isPrimaryKey);
  }

  @Override
  public void marshall(Container container, PreparedStatement stmt, int position, Object value)
      throws SQLException, PersistenceException
  {
    if (value == null)
    {
      stmt.setNull(position, Types.CLOB);
      return;
    }
    StringWriter writer = new StringWriter();
    try
    {
      QtiXmlBinderFactory.getInstance().marshal(value, writer);
    }
    catch (RuntimeException e)
    {
      throw new PersistenceException("Could not write " + getName() + " as XML.", e);
    }
    String xml = writer.toString();
    stmt.setCharacterStream(position, new StringReader(xml), xml.length());
  }

  @Override
  public Object unmarshall(Container container, ResultSet rst, String columnLabel)
      throws SQLException, PersistenceException
  {
    String xml = rst.getString(columnLabel);
    if (xml == null)
    {
      return null;
    }
    try
    {
      return QtiXmlBinderFactory.getInstance().unmarshal(new StringReader(xml));
    }
    catch (RuntimeException e)
    {
      throw new PersistenceException("Could not read " + getName() + " from its XML.", e);
    }
  }
}
