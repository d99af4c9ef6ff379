package blackboard.persist.qti.castor;

import blackboard.persist.qti.QtiXmlBinder;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;

import java.io.Reader;
import java.io.Writer;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.StackObjectPool;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A very simple QtiXmlBinder implementation using Castor data binding goodness.
 *
 */
public class CastorQtiXmlBinder implements QtiXmlBinder
{
  private static final int POOL_MAX_IDLE;
  private static final int POOL_INITIAL_SIZE;
  private static final Mapping MAPPING;

  static {
    ConfigurationService cs = ConfigurationServiceFactory.getInstance();
    
    String s = cs.getBbProperty("blackboard.service.persistence.param.qti-initial-size", "10");
    // Both pool settings are doubled, so the default "10" gives 20 initial instances and 20 max
    // idle. A non-numeric value fails class initialization.
    POOL_INITIAL_SIZE = Integer.parseInt(s) * 2;

    s = cs.getBbProperty("blackboard.service.persistence.param.qti-max-idle", "10");
    POOL_MAX_IDLE = Integer.parseInt(s) * 2;

    try {
      MAPPING = new Mapping();
      MAPPING.loadMapping(CastorQtiXmlBinder.class.getResource(
        "/blackboard/persist/qti/asi/properties/mapping.xml"));
    } catch(Exception e) {
      // A missing or invalid mapping file fails class initialization, making the binder unusable.
      throw new RuntimeException(e);
    }
  }
  
  private static final class Pool extends StackObjectPool {
    public Pool(PoolableObjectFactory factory) {
      super(factory, POOL_MAX_IDLE, POOL_INITIAL_SIZE);
      // StackObjectPool treats its third argument as stack capacity and creates nothing, so this
      // loop builds POOL_INITIAL_SIZE instances up front.
      initializeObjects();
    }

    private void initializeObjects() {
      try {
        for(int i = 0; i < POOL_INITIAL_SIZE; i++)
          addObject();
      } catch(Exception e) {
        throw new RuntimeException(e);
      }

    }
  }
  
  /**
   * Each binder instance owns its own pools. A borrowed instance is used by one caller at a time.
   */
  private final StackObjectPool _marshallerPool = new Pool(
    new BasePoolableObjectFactory() {
      public Object makeObject() throws Exception {
        Marshaller m = new Marshaller();
        m.setMapping(MAPPING);
        m.setValidation(false);
        return m;
      }
    }
  );

  private final StackObjectPool _unmarshallerPool = new Pool(
    new BasePoolableObjectFactory() {
      public Object makeObject() throws Exception {
        Unmarshaller um = new Unmarshaller(MAPPING);
        um.setValidation(false);
        return um;
      }
    }
  );

  /**
   * Marshals the specified object into a Node.
   *
   * @param object the object to be marshaled
   * @param node the node into which the object will be marshaled
   */
  public void marshal(Object object, Node node) {
    Marshaller m = borrowObject(_marshallerPool);
    try {
      m.setNode(node);
      m.marshal(object);
    } catch(Throwable t) {
      // On any failure, including Errors, the instance is discarded rather than reused, and the
      // Throwable is rethrown wrapped.
      invalidateObject(_marshallerPool, m);
      throw new RuntimeException(t);
    }
    // This is reached only on success, which is why it is not in a finally block: a failed
    // instance must never go back to the pool.
    returnObject(_marshallerPool, m);
  }

  /**
   * Marshals the specified object into an XML document, delivering the results to the specified
   * Writer.
   *
   * @param object the object to be marshaled
   * @param writer the Writer to which the serialized XML fragment will be sent
   */
  public void marshal(Object object, Writer writer) {
    Marshaller m = borrowObject(_marshallerPool);
    try {
      m.setWriter(writer);
      m.marshal(object);
    } catch(Throwable t) {
      invalidateObject(_marshallerPool, m);
      throw new RuntimeException(t);
    }
    returnObject(_marshallerPool, m);
  }

  /**
   * Unmarshals an object from the specified Reader.
   *
   * @param reader The reader which holds the XML fragment for the object
   * @return the object
   */
  public Object unmarshal(Reader reader) {
    Unmarshaller um = borrowObject(_unmarshallerPool);
    Object o;
    try {
      o = um.unmarshal(reader);
    } catch(Throwable t) {
      invalidateObject(_unmarshallerPool, um);
      throw new RuntimeException(t);
    }
    returnObject(_unmarshallerPool, um);
    return o;
  }

  /**
   * Unmarshals an object from the specified InputSource.
   *
   * @param is the input source which contains the XML fragment for the object
   * @return the object
   */
  public Object unmarshal(InputSource is) {
    Unmarshaller um = borrowObject(_unmarshallerPool);
    Object o;
    try {
      o = um.unmarshal(is);
    } catch(Throwable t) {
      invalidateObject(_unmarshallerPool, um);
      throw new RuntimeException(t);
    }
    returnObject(_unmarshallerPool, um);
    return o;
  }

  private <T> T borrowObject(StackObjectPool pool) {
    try {
      // This is an unchecked cast whose type comes from the caller's variable. A pool holding
      // another type fails with ClassCastException at the caller.
      return (T)pool.borrowObject();
    } catch(Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The marshal work has already succeeded here, so a return failure is logged and turned into
   * invalidation instead of being thrown.
   */
  private void returnObject(StackObjectPool pool, Object o) {
    try {
      pool.returnObject(o);
    } catch(Throwable t) {
      LogServiceFactory.getInstance().logError("Error returning " + o + " to pool; will invalidate " +
        "object instead.", t);
      invalidateObject(pool, o);
    }
  }

  /**
   * Errors are only logged so that the caller's original exception still propagates.
   */
  private void invalidateObject(StackObjectPool pool, Object o) {
    try {
      pool.invalidateObject(o);
    } catch(Throwable t) {
      LogServiceFactory.getInstance().logError("Error invalidating " + o + " in pool.", t);
    }
  }
}
