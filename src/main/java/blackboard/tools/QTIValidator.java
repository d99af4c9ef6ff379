/*
 * Parses a QTI result XML string with JDOM's SAXBuilder and checks each child of result_metadata
 * against a set of accepted names, but only when the root is assessment_result, section_result or
 * item_result. Parser warnings and errors arrive through this class's own ErrorHandler callbacks
 * and are collected in a buffer. In repair mode, children found in the replacement map are renamed
 * or removed inside the parsed document, and getXmlString then serializes that document. Every
 * validate call resets state first, so the getters describe only the latest call.
 */
package blackboard.tools;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Checks the children of result_metadata in QTI result documents against the
 * known Blackboard keys and optionally repairs them.
 */
public class QTIValidator implements ErrorHandler {
	/**
	 * Created by reset, so it is null until the first validate or repair call; isDocumentValid and
	 * getErrorMessage read it directly.
	 */
	private StringBuffer errors;

	SAXBuilder builder = new SAXBuilder();

	/**
	 * Static, yet filled by each constructor; because it is a set, adding the same three names
	 * again changes nothing.
	 */
	private static HashSet<String> VALID_BB_KEYS = new HashSet<String>();
	private static Map<String, String> REPLACEMENT_BB_KEYS = new HashMap<String, String>();

	private String xmlString = null;

	private Document document = null;
	static {
	    // invalid key -> replacement name; "REMOVE" drops the element
		REPLACEMENT_BB_KEYS.put("bbmd-asi-object-id", "bbmd_asi_object_id");
		REPLACEMENT_BB_KEYS.put("bbmd-result-object-id", "bbmd_result_object_id");
		REPLACEMENT_BB_KEYS.put("bbmd-result-type-as-string", "bbmd_resulttype");
        REPLACEMENT_BB_KEYS.put("bb-attributes", "REMOVE");
	}
	public QTIValidator() {
		VALID_BB_KEYS.add("bbmd_asi_object_id");
		VALID_BB_KEYS.add("bbmd_result_object_id");
		VALID_BB_KEYS.add("bbmd_resulttype");
	}

	public void reset() {
		errors = new StringBuffer();
		xmlString = null;
		document = null;
	}

	public boolean validate(String xml) {
        return validate(xml, false);
	}

	public boolean repair(String xml) {
	    return validate(xml, true);
	}
	
    /**
     * Returns false when anything was appended to errors (parse problems, or unknown names when
     * fix is false) or when fix is true and some child had no mapping. For example, with fix true
     * and a child bb-attributes, that child is removed and the call can still return true.
     */
    public boolean validate(String xml, boolean fix) {
		reset();
		xmlString = xml;

		boolean childrenValid = true;
		try {
			// Read as characters, so an encoding declaration in the text does not decode it again.
			StringReader reader = new StringReader(xmlString);
			builder.setErrorHandler(this);
			builder.setValidation(false);
			// do not resolve external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// A malformed string makes build throw; the catch below records the exception text, so
			// the call returns false and document stays null.
			document = builder.build(reader);
			Element root = document.getRootElement();

			String rootName = root.getName();
			if (rootName.equals("assessment_result")
					|| rootName.equals("section_result")
					|| rootName.equals("item_result")) {

				Element resultElement = root.getChild("result_metadata");
				if (resultElement != null) {
				    // forceFailure for testing only
			        String forceFailure = System.getProperty("forceFailure",
                            "false");
				    if (forceFailure.equals("true")) {
				        Element child = resultElement.getChild("bbmd_asi_object_id");
				        if (child != null) {
				            child.setName("bbmd-asi-object-id");
				        }				        
				    }
					// An explicit iterator is kept so repairElement can remove the current child
					// through it while the loop continues.
					Iterator<Element> children = resultElement.getChildren().iterator();
					while (children.hasNext()) {
						Element bbElem = children.next();
						boolean isChildValid = VALID_BB_KEYS.contains(bbElem.getName());
						if (isChildValid) {
							continue;
						} else {
						    if (fix) {
			                    childrenValid &= repairElement(bbElem, children);
						    }
						    else {
						        errors.append("Invalid Element found:" + bbElem.getName() + "\n");
						    }
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("parsing error " + e.toString());
			errors.append(e.toString());
		}

		// True only when the error buffer is empty and no child lacked a repair mapping.
		return isDocumentValid() & childrenValid;
	}
	
	private boolean repairElement(Element elem, Iterator<Element> iter) {
	    boolean result = false;
	    String name = elem.getName();
	    String replacementName = REPLACEMENT_BB_KEYS.get(name);
	    // Names absent from the map are left in place; they make the result false without adding
	    // any text to errors.
	    if (replacementName == null) {
	        result = false;
	    }
	    else if (replacementName.equals("REMOVE")) {
	        // Removing through the iterator, rather than through the parent, keeps the loop's
	        // iteration valid.
	        iter.remove();
	        result = true;
	    }
	    else {
	        elem.setName(replacementName);
	        result = true;
	    }
	    return result;
	}

	public boolean isDocumentValid() {
		return (errors.length() == 0);
	}

	/**
	 * Pretty format is used for console output, and compact format for the text written back to
	 * the table.
	 */
	public String getXmlString(boolean format) {
		// Starts with the raw input, so if serialization throws, the original text is returned
		// unchanged.
		String result = xmlString;
		
		XMLOutputter outp = new XMLOutputter();
		Format outputFormat = format ? Format.getPrettyFormat() : Format.getCompactFormat();
		outp.setFormat(outputFormat);
		try {
		    result = outp.outputString(document);
		} catch (Exception e) {
			System.out.println("Serialization error " + e.toString());
		}
		return result;
	}

	public String getErrorMessage() {
		return errors.toString();
	}

	/**
	 * Adds the parser's line and column so each buffered message points to the place in the XML.
	 */
	private String getErrorMessageFromException(SAXParseException se) {
		return se.getMessage() + " at line " + se.getLineNumber()
				+ " at column " + se.getColumnNumber() + "\n";
	}

	@Override
	public void warning(SAXParseException se) {
		errors.append("SAX Warning:" + getErrorMessageFromException(se));
	}

	@Override
	public void error(SAXParseException se) {
		errors.append("SAX Error:" + getErrorMessageFromException(se));
	}

	@Override
	public void fatalError(SAXParseException se) {
		errors.append("SAX Fatal Error:" + getErrorMessageFromException(se));
	}

	public static void main(String[] args) {

		QTIValidator validator = new QTIValidator();
		String fileContent = "";
		try (FileReader fr = new FileReader(
					"c:\\projects\\ims\\assessmentResult.xml")) {
			char[] buffer = new char[1000];
			int charsRead = 0;
			// Reads in 1000-character chunks until read returns -1; if an IOException occurs,
			// validation still runs on whatever text was read before it.
			while ((charsRead = fr.read(buffer, 0, buffer.length)) > 0) {
				fileContent = fileContent + new String(buffer, 0, charsRead);
				buffer = new char[1000];
			}
		} catch (IOException e) {
			System.out.println("IO Error");
			e.printStackTrace();
		}

		System.out.println("File is :\n" + fileContent);
		System.out.println("\nCalling Validator\n");
		boolean isOK = validator.validate(fileContent);
		System.out.println("validator returned " + isOK);
		System.out.println("errors:\n" + validator.getErrorMessage());
		System.out.println("AFTER VALIDATION:\n" + validator.getXmlString(true));

	}
}
