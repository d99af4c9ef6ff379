/*
 * Restricts an ASI query to items that have an item_category row for any listed category. toSql
 * writes one placeholder per id, and marshal binds the ids in the same list order, so both must
 * see the same unchanged list.
 */
package blackboard.persist.qti.asi.criteria;

import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.impl.ItemCategoryDbMap;
import blackboard.persist.impl.mapping.DbMapping;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Match the items linked through item_category to any of the given categories. The list must not
 * be empty.
 */
public class CategoryInCriterion extends StructureCriterion
{
  private final List<Id> _categoryIds;

  public CategoryInCriterion(List<Id> categoryIds)
  {
    _categoryIds = categoryIds;
  }

  @Override
  public String toSql()
  {
    StringBuilder sql = new StringBuilder();
    sql.append(" ( ASI.pk1 in (select IC.qti_asi_data_pk1 from item_category IC where IC.category_pk1 in (");
    // With three ids this writes in ( ? , ? , ? ); an empty list would leave in (), which is why
    // the list must not be empty.
    for (int i = 0; i < _categoryIds.size(); i++)
    {
      if (i > 0)
      {
        sql.append(",");
      }
      sql.append(" ? ");
    }
    sql.append(") ) ) ");
    return sql.toString();
  }

  @Override
  public int marshal(Container container, PreparedStatement stmt, int columnPosition)
      throws SQLException, PersistenceException
  {
    DbMapping mapping = ItemCategoryDbMap.MAP.getMapping("CategoryId");
    for (Id categoryId : _categoryIds)
    {
      // The position is incremented before each bind: starting from 2 with three ids, it binds 3,
      // 4 and 5 and returns 5.
      columnPosition++;
      mapping.marshall(container, stmt, columnPosition, categoryId);
    }
    return columnPosition;
  }
}
