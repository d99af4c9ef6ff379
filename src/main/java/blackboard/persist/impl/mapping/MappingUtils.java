package blackboard.persist.impl.mapping;

import java.util.List;

/**
 * Builds the SQL fragments that maps and unmarshallers must agree on.
 */
public class MappingUtils
{
  private MappingUtils()
  {
  }

  /**
   * Builds a select column list for the mappings. With an alias each column is written
   * <code>alias.col AS prefix_col</code>, so that the columns of two tables sharing one select keep
   * distinct labels; without an alias it is the plain column name.
   *
   * @param mappings the mappings whose columns are selected, in order
   * @param alias the table alias, or null
   * @param prefix the label prefix, or null to use the alias
   */
  public static String getSelectColumnListSql(List<DbMapping> mappings, String alias, String prefix)
  {
    String labelPrefix = (prefix == null) ? alias : prefix;
    StringBuilder sql = new StringBuilder();
    for (DbMapping mapping : mappings)
    {
      if (sql.length() > 0)
      {
        sql.append(", ");
      }
      if (alias == null)
      {
        sql.append(getColumnLabel(labelPrefix, mapping.getColumnName()));
      }
      else
      {
        sql.append(alias).append('.').append(mapping.getColumnName());
        sql.append(" AS ").append(getColumnLabel(labelPrefix, mapping.getColumnName()));
      }
    }
    return sql.toString();
  }

  /**
   * @return the label a column is selected under: <code>prefix_col</code>, or the column name when
   *         prefix is null
   */
  public static String getColumnLabel(String prefix, String columnName)
  {
    return (prefix == null) ? columnName : prefix + "_" + columnName;
  }
}
