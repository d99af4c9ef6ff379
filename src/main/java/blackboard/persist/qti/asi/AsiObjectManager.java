package blackboard.persist.qti.asi;

import blackboard.data.ValidationException;
import blackboard.data.qti.asi.AsiObject;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Manages transactions for AsiObjects
 */
public interface AsiObjectManager
{
  /**
   * AsiObject Persist
   * @param asiObject
   * @param connection db connection to use
   * @throws ValidationException
   * @throws PersistenceException
   */
  @Transaction 
  public void persistAsiObject(AsiObject asiObject, Connection connection) throws ValidationException, PersistenceException;
  
  /**
   * QuestionBlock Persist
   * @param questionBlock
   * @param questions
   * @param connection db connection to use
   * @throws ValidationException
   * @throws PersistenceException
   */
  @Transaction 
  public void persistQuestionBlock(AsiObject questionBlock, List<Id> questions, Connection connection) throws ValidationException, PersistenceException;

  
  /**
   * Clones a QuestionBlock and it's child questions
   * @param fromQuestionBlock
   * @param toContainerId
   * @param courseId
   * @param questionsToClone
   * @param connection db connection to use
   * @throws ValidationException
   * @throws PersistenceException
   */
  @Transaction 
  public void cloneQuestionBlock(Id fromQuestionBlock, Id toContainerId, Id courseId, List<Id> questionsToClone, Connection connection) throws ValidationException, PersistenceException;

}
