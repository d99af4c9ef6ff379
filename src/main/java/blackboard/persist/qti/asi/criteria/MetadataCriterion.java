/*
 * Builds one comparison of an AsiObject column, written as ASI.<name>, against a value and binds
 * that value. toSql writes the column, the operator's SQL text and a placeholder; marshal binds
 * the value through the AsiObject mapping registered under the same name, so the name must be both
 * a column of the ASI alias and a mapping key. IS_NULL and IS_NOT_NULL take no placeholder and
 * bind nothing. No WITH clause is added and marshalWith binds nothing, so the SQL is the same in
 * both database forms.
 */
package blackboard.persist.qti.asi.criteria;

import blackboard.base.BbEnum;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.qti.asi.impl.AsiObjectDbMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Match the metadataName
 */
public class MetadataCriterion extends SelectionCriterion 
{
    /**
     * Leaves name and value null and the operator at DEFAULT, which is EQ; the name must be set
     * before toSql or marshal.
     */
    public MetadataCriterion() {}
    /**
     * Matches AsiObjects of the metadataName and metadataValue specified
     * @param metadataOperator
     * @param metadataName
     * @param metadataValue
     */
    public MetadataCriterion(MetadataOperator metadataOperator, String metadataName,
                             Object metadataValue)
    {

        // Name and value are stored as given; only the operator is checked, by the setter, which
        // rejects null.
        _mdName = metadataName;
        _mdValue = metadataValue;
        setMetadataOperator(metadataOperator);

    }

  /**
   * No WITH clause is needed, so withClauses is left unchanged.
   */
  @Override
  public void getWithClausesForMSSQL(List<String> withClauses) {
  }

  /* (non-Javadoc)
   * @see blackboard.persist.qti.asi.criteria.SelectionCriterion#toSql()
   */
  @Override
  public String toSql()
  {
      final String tableAlias = "ASI";
      final StringBuilder sql = new StringBuilder();
      // The name goes into the SQL text verbatim, while the value is only ever bound; name N with
      // GTE yields 'ASI.N >= ?'.
      sql.append(tableAlias + "." + _mdName);
      // The operator's field name is the SQL text itself, e.g. LTE appends " <= ".
      sql.append(" " + _mdOperator.toFieldName() + " ");
      // The null tests end the clause here, so IS_NULL yields 'ASI.N is null'.
      if (operatorNeedsParameter()) {
          sql.append("?");
      }

      return sql.toString();
  }

  /* (non-Javadoc)
   * @see blackboard.persist.qti.asi.criteria.SelectionCriterion#marshalWith(blackboard.persist.Container, java.sql.PreparedStatement, int)
   */
  @Override
  public int marshalWith(Container container, PreparedStatement stmt, int columnPosition) {
    return columnPosition;
  }

  /* (non-Javadoc)
   * @see blackboard.persist.qti.asi.criteria.SelectionCriterion#marshal(blackboard.persist.Container, java.sql.PreparedStatement, int)
   */
  @Override
  public int marshal(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException
  {
      // Mirrors toSql: no placeholder was written, so the position comes back unchanged and later
      // criteria stay aligned.
      if (!operatorNeedsParameter()) {
          return columnPosition;
      }
      DbObjectMap objMap = AsiObjectDbMap.getAsiObjectMapInstance();
      // Looking the mapping up by the same name used in toSql makes the bound value follow that
      // column's mapping.
      DbMapping mapping = objMap.getMapping(_mdName);
      // The position is advanced before binding, and the returned value is the index just used.
      columnPosition++;
      mapping.marshall(container, stmt, columnPosition, _mdValue);
      return columnPosition;

  }

  /**
   * @return the _mdName
   */
  public String getMetadataName()
  {
    return _mdName;
  }
  /**
   * @param metadataName the _mdName to set
   */
  public void setMetadataName(String metadataName)
  {
    this._mdName = metadataName;
  }

    public Object getMetadataValue()
    {
        return _mdValue;
    }

    public void setMetadataValue(Object metadataValue)
    {
        this._mdValue = metadataValue;
    }

    public MetadataOperator getMetadataOperator()
    {
        return _mdOperator;
    }

    public void setMetadataOperator(MetadataOperator metadataOperator)
    {
        // Rejecting null keeps toSql and operatorNeedsParameter from reading a missing operator.
        if (null == metadataOperator)
        {
            throw new IllegalArgumentException("The metadataOperator attribute may not be null.");
        }

        _mdOperator = metadataOperator;
    }

    /**
     * Every operator except the two null tests compares against a bound value.
     */
    private boolean operatorNeedsParameter()
    {
        return (MetadataOperator.IS_NULL != _mdOperator && MetadataOperator.IS_NOT_NULL != _mdOperator);
    }
    private String _mdName = null;
    private Object _mdValue = null;
    private MetadataOperator _mdOperator = MetadataOperator.DEFAULT;

    /**
     * These are the operators that can be used with the sub-type, binary operator.
     */
    public static final class MetadataOperator extends BbEnum
    {
        /**
         * The field name serves both as the key for fromFieldName and as the SQL text toSql
         * writes.
         */
        private MetadataOperator(String fieldName)
        {
            super(fieldName);
        }
        private static final long serialVersionUID = -2743919828213186951L;

        /**
         * Return the possible values.
         * @return the possible values
         */
        public static MetadataOperator[] getValues()
        {
            return (MetadataOperator[]) BbEnum.getValues(MetadataOperator.class);
        }
        /**
         * Return the possible value that corresponds to the specified fieldName.
         * @param fieldName the fieldName
         * @return the corresponding possible value
         * @throws IllegalArgumentException
         */
        public static MetadataOperator fromFieldName(String fieldName) throws IllegalArgumentException
        {
            // Takes the SQL text of an operator, so '<=' gives LTE.
            return (MetadataOperator) BbEnum.fromFieldName(fieldName, MetadataOperator.class);
        }

        public static final MetadataOperator EQ = new MetadataOperator("=");
        public static final MetadataOperator NEQ = new MetadataOperator("<>");
        public static final MetadataOperator LT = new MetadataOperator("<");
        public static final MetadataOperator LTE = new MetadataOperator("<=");
        public static final MetadataOperator GT = new MetadataOperator(">");
        public static final MetadataOperator GTE = new MetadataOperator(">=");
        public static final MetadataOperator LIKE = new MetadataOperator("like");
        public static final MetadataOperator IS_NULL = new MetadataOperator("is null");
        public static final MetadataOperator IS_NOT_NULL = new MetadataOperator("is not null");

        /**
         * The default value.
         */
        public static final MetadataOperator DEFAULT = (MetadataOperator)defineDefault(EQ);
    }
}
