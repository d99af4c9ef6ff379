/*
 * Saves and clones AsiObject rows through the default AsiObjectDbPersister. For question blocks,
 * it rewrites the block-to-question mapping rows once the block has its key.
 */
package blackboard.persist.qti.asi.impl;

import blackboard.data.ValidationException;
import blackboard.data.qti.asi.AsiObject;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.qti.asi.AsiObjectDbPersister;
import blackboard.persist.qti.asi.AsiObjectManager;
import blackboard.persist.qti.asi.QtiBlockMapping;

import java.sql.Connection;
import java.util.List;

public class AsiObjectManagerImpl implements AsiObjectManager
{

  @Override
  public void persistAsiObject(AsiObject asiObject, Connection con)
      throws ValidationException, PersistenceException
  {
    AsiObjectDbPersister.Default.getInstance().persist(asiObject, con);
  }

  @Override
  public void persistQuestionBlock(AsiObject asiObject, List<Id> questionIds, Connection con)
      throws ValidationException, PersistenceException
  {
    AsiObjectDbPersister.Default.getInstance().persist(asiObject, con);

    Id blockId = asiObject.getId();
    // The id is read after persist, so a newly inserted block already has its key when the
    // mappings are written.
    persistQuestionBlockMapping(questionIds, blockId);
  }

  @Override
  public void cloneQuestionBlock(Id questionBlockWrapperId, Id newSectionId, Id courseId,
      List<Id> questionIds, Connection con) throws ValidationException, PersistenceException
  {
    // The clone gets a fresh key under newSectionId, and the question mappings are written against
    // that new key, not the source block's.
    Id newQbId = AsiObjectDbPersister.Default.getInstance().clone(
      questionBlockWrapperId, newSectionId, courseId, con);

    persistQuestionBlockMapping(questionIds, newQbId);
  }

  private void persistQuestionBlockMapping(List<Id> questionIds, Id blockId)
      throws PersistenceException
  {
    QtiBlockMappingDAO dao = QtiBlockMappingDAO.get();

    // Existing mappings for the block are always deleted first, so the list replaces rather than
    // extends them. A null or empty list leaves the block with no mappings, and a repeated
    // question id yields one mapping per occurrence.
    dao.deleteByBlockId(blockId);
    if (questionIds != null)
    {
      for (Id qId : questionIds)
      {
        QtiBlockMapping map = new QtiBlockMapping();
        map.setQuestionBlockId(blockId);
        map.setQuestionId(qId);
        dao.persist(map);
      }
    }
  }
}
