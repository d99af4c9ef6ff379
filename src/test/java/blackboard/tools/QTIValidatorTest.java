/*
 * Exercises QTIValidator directly and through main. validate inspects the element names under
 * result_metadata and collects one error line per unknown name. getErrorMessage reports only the
 * latest call. repair rewrites known hyphenated or extra names into what validate accepts and
 * keeps unknown names. getXmlString returns the repaired text, or the input when parsing failed.
 */
package blackboard.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class QTIValidatorTest
{
  /**
   * Builds an assessment_result holding one metadata element per given name, in order, each with
   * text 1.
   */
  private static String result(String... metadataChildren)
  {
    StringBuilder xml = new StringBuilder("<assessment_result><result_metadata>");
    for (String name : metadataChildren)
    {
      xml.append('<').append(name).append(">1</").append(name).append('>');
    }
    return xml.append("</result_metadata></assessment_result>").toString();
  }

  /**
   * main reads the file its code names (a relative name here) and, with -DforceFailure=true,
   * reports the element it renamed.
   */
  @Test
  public void mainReportsTheRenamedElementWhenFailureIsForced() throws Exception
  {
    // Where backslash is not a path separator, this names a single file in the working directory.
    // It is deleted in finally.
    File file = new File("c:\\projects\\ims\\assessmentResult.xml");
    Files.write(file.toPath(), result("bbmd_asi_object_id", "bbmd_resulttype").getBytes(StandardCharsets.UTF_8));
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setProperty("forceFailure", "true");
    try
    {
      System.setOut(new PrintStream(captured, true, "UTF-8"));
      QTIValidator.main(new String[0]);
    }
    finally
    {
      System.setOut(out);
      System.clearProperty("forceFailure");
      Files.delete(file.toPath());
    }
    String printed = captured.toString("UTF-8");
    assertTrue(printed, printed.contains("validator returned false"));
    assertTrue(printed, printed.contains("errors:\nInvalid Element found:bbmd-asi-object-id\n"));
    assertTrue(printed, printed.contains("<bbmd-asi-object-id>1</bbmd-asi-object-id>"));
  }

  @Test
  public void validateReportsUnknownNamesAndForgetsEarlierInput()
  {
    QTIValidator validator = new QTIValidator();
    // Two unknown names give two error lines, in document order.
    assertFalse(validator.validate(result("bbmd_asi_object_id", "bbmd-result-object-id", "other")));
    assertEquals("Invalid Element found:bbmd-result-object-id\nInvalid Element found:other\n",
                 validator.getErrorMessage());

    // one validator serves a whole scan batch: each call starts afresh
    assertTrue(validator.validate(result("bbmd_asi_object_id", "bbmd_result_object_id", "bbmd_resulttype")));
    assertEquals("", validator.getErrorMessage());

    // only the three result roots are inspected
    assertTrue(validator.validate("<assessment><result_metadata><other/></result_metadata></assessment>"));

    // Unclosed input makes parsing fail, yet getXmlString(false) still returns the input
    // unchanged.
    assertFalse(validator.validate("<assessment_result><result_metadata>"));
    assertTrue(validator.getErrorMessage(), validator.getErrorMessage().startsWith("SAX Fatal Error:"));
    assertEquals("<assessment_result><result_metadata>", validator.getXmlString(false));
  }

  @Test
  public void repairRenamesOrRemovesKnownNamesAndKeepsOthers()
  {
    QTIValidator validator = new QTIValidator();
    // The repaired text carries a prefix before assessment_result and trailing whitespace, hence
    // the substring and trim.
    assertTrue(validator.repair(result("bbmd-asi-object-id", "bb-attributes", "bbmd-result-object-id",
                                       "bbmd-result-type-as-string")));
    assertEquals("", validator.getErrorMessage());
    String repaired = validator.getXmlString(false);
    assertEquals(result("bbmd_asi_object_id", "bbmd_result_object_id", "bbmd_resulttype"),
                 repaired.substring(repaired.indexOf("<assessment_result>")).trim());
    assertTrue(validator.validate(repaired));

    // An unknown name makes repair return false, but the known name is still renamed and the text
    // is still written out.
    assertFalse(validator.repair(result("bbmd-asi-object-id", "bbmd_unknown")));
    repaired = validator.getXmlString(false);
    assertTrue(repaired, repaired.endsWith(result("bbmd_asi_object_id", "bbmd_unknown") + "\r\n"));
    assertFalse(validator.validate(repaired));
  }
}
