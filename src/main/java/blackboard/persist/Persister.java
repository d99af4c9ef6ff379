package blackboard.persist;

import blackboard.base.AppVersion;

/**
 * A persister served by the BbPersistenceManager. The manager creates it once and calls init
 * before handing it out.
 */
public interface Persister
{
  void init(BbPersistenceManager pm, AppVersion appVersion);
}
