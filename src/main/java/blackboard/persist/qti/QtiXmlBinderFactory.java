/*
 * Hands out one shared Castor-based QTI XML binder created when the class loads.
 */
package blackboard.persist.qti;

import blackboard.persist.qti.castor.CastorQtiXmlBinder;

public class QtiXmlBinderFactory 
{
    /**
     * Created once; every getInstance call returns this same binder.
     */
    private static final CastorQtiXmlBinder INSTANCE = new CastorQtiXmlBinder();
    
    public static final QtiXmlBinder getInstance()
    {
        return INSTANCE;
    }
}
