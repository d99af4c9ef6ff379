/*
 * Supplies an AsiObjectManager by passing the interface type and a new AsiObjectManagerImpl to
 * TransactionInterfaceFactory on each call.
 */
package blackboard.persist.qti.asi;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.persist.qti.asi.impl.AsiObjectManagerImpl;

/**
 * Factory for creating question block management
 * @publish
 */
public class AsiObjectManagerFactory {

  public static final AsiObjectManager getInstance() {
    return TransactionInterfaceFactory.getInstance(AsiObjectManager.class, new AsiObjectManagerImpl());
  }

}
