/*
 * Checks that QtiEncodingUtil.getEncoding reports the encoding named in a double-quoted XML
 * declaration. Content without a usable declaration falls back to ISO8859-15, and empty input
 * gives UTF-8. Every case also checks that the stream is handed back at its first byte, so the
 * caller can still read the whole document.
 */
package blackboard.persist.qti;

import static org.junit.Assert.assertEquals;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class QtiEncodingUtilTest
{
  private static InputStream stream(String text)
  {
    // ISO-8859-1 turns each char below 256 into exactly one byte, so the bytes read back can be
    // compared with the text. BufferedInputStream supports mark and reset.
    return new BufferedInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
  }

  private static String encodingAndRest(String text) throws Exception
  {
    InputStream in = stream(text);
    String encoding = new QtiEncodingUtil().getEncoding(in);
    // the stream is handed back at its start
    assertEquals(text, new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
    return encoding;
  }

  @Test
  public void declaredEncodingOrFallback() throws Exception
  {
    assertEquals("windows-1252",
                 encodingAndRest("<?xml version=\"1.0\" encoding = \"windows-1252\"?><assessment/>"));
    assertEquals("ISO8859-15", encodingAndRest("<assessment title=\"caf\u00e9\"/>"));
    // Empty input yields UTF-8 rather than the Latin fallback that non-empty content without a
    // declaration gets.
    assertEquals("UTF-8", encodingAndRest(""));
  }

  @Test
  public void malformedDeclarationsFallBackToLatin() throws Exception
  {
    // an encoding attribute after the declaration, single quotes, no closing quote
    assertEquals("ISO8859-15", encodingAndRest("<?xml version=\"1.0\"?><a encoding=\"UTF-16\"/>"));
    assertEquals("ISO8859-15", encodingAndRest("<?xml version='1.0' encoding='UTF-8'?><a/>"));
    assertEquals("ISO8859-15", encodingAndRest("<?xml version=\"1.0\" encoding=\"UTF-8?><a/>"));
  }
}
