package blackboard.persist;

import blackboard.base.AppVersion;

/**
 * A loader served by the BbPersistenceManager. The manager creates it once and calls init before
 * handing it out.
 */
public interface Loader
{
  void init(BbPersistenceManager pm, AppVersion appVersion);
}
