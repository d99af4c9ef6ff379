package blackboard.persist.qti.asi;

import blackboard.data.ValidationException;
import blackboard.data.qti.asi.AsiObject;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.util.ImsResourceIdentifier;

import java.sql.Connection;

/**
 * Interface for the persister for AsiObject
 */
public interface AsiObjectDbPersister extends Persister
{
  /**
   * See {@link Persister#TYPE}
   */
  public static final String TYPE = "AsiObjectDbPersister";

  /**
   * See {@link Persister#Default}
   */
  public static final DbPersisterFactory<AsiObjectDbPersister> Default = DbPersisterFactory.<AsiObjectDbPersister>
  newInstance(AsiObjectDbPersister.class, TYPE);

  /**
   * Persist (save or update) the given AsiObject
   * @param asiObject AsiObject to be persisted
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(AsiObject asiObject) throws ValidationException, PersistenceException;

  /**
   * Persist (save or update) the given AsiObject
   * @param asiObject AsiObject to be persisted
   * @param connection Connection to use
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(AsiObject asiObject, Connection connection) throws ValidationException, PersistenceException;

  /**
   * Delete AsiObject specified by the primary key
   * @param id Primary key
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete AsiObject specified by the primary key
   * @param id Primary key
   * @param connection Connection to use
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete AsiObject specified by the ims resource identifier
   * @param imsResourceId IMS resource identifier
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByImsResourceId(ImsResourceIdentifier imsResourceId) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete AsiObject specified by the ims resource identifier
   * @param imsResourceId IMS resource identifier
   * @param connection Connection to use
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByImsResourceId(ImsResourceIdentifier imsResourceId, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Reposition an AsiObject inside of it's parent
   * @param asiObjectId
   * @param position From 0 to number of children -1
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   */
  public void reposition(Id asiObjectId, int position) throws KeyNotFoundException, PersistenceException;

  /**
   * Reposition an AsiObject inside of it's parent
   * @param asiObjectId
   * @param position From 0 to number of children -1
   * @param connection Connection to use
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   */
  public void reposition(Id asiObjectId, int position, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Clones an AsiObject to the target container
   * @param asiObjectIdToClone PK of the AsiObject you want to clone
   * @param targetContainerId PK of the container you want to move it to.
   * @param courseId PK of the new course this AsiObject will belong to
   * @return Id PK of the newly clones asi object
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public Id clone(Id asiObjectIdToClone, Id targetContainerId, Id courseId) throws KeyNotFoundException, PersistenceException;

  /**
   * Clones an AsiObject to the target container
   * @param asiObjectIdToClone PK of the AsiObject you want to clone
   * @param targetContainerId PK of the container you want to move it to.
   * @param courseId PK of the new course this AsiObject will belong to
   * @param connection Connection to use
   * @return Id PK of the newly clones asi object
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public Id clone(Id asiObjectIdToClone, Id targetContainerId, Id courseId, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Clear key words after upgrade
   * @param courseId
   * @param lastUpgradedId
   * @throws PersistenceException 
   */
  public void clearKeyWordsAfterUpgrade(Id courseId, Id lastUpgradedId) throws PersistenceException;
}
