package blackboard.persist.qti;

import java.io.Reader;
import java.io.Writer;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Converts QTI objects to and from XML. marshal takes Object, so each implementation decides which
 * types it accepts.
 */
public interface QtiXmlBinder
{
    /**
     * Writes asiObject into writer as XML
     * 
     * @param asiObject
     *                  object to marshal into XML
     */
    void marshal(Object asiObject, Writer writer);

    /**
     * Writes asiObject into dest as XML
     * 
     * @param asiObject
     *                  object to marshal into XML
     * @param dest
     *                  destination node 
     */
    void marshal(Object asiObject, Node dest);
    
    /**
     * Reads an object from the XML in xmlStream
     * 
     * @param xmlStream
     *                stream to read data from
     */
    Object unmarshal(Reader xmlStream);

    /**
     * Reads an object from the XML in xmlStream
     * 
     * @param xmlStream
     *                stream to read data from
     */
    Object unmarshal(InputSource xmlStream);
}
