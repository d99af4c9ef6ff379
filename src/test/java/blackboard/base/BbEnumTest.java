/*
 * Checks BbEnum's class-level registry. getValues must return an enum class's constants in an
 * array of that class's own type, in declaration order, without counting a default that reuses a
 * constant. fromFieldName must match names exactly within the given class, and serialisation must
 * keep identity.
 */
package blackboard.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import blackboard.data.qti.asi.AsiMetadata.BbmdAsiType;
import blackboard.data.qti.results.ResultMetadata.BbmdResultType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class BbEnumTest
{
  /** Used by one test only, so that its first use there is through the class literal. */
  static final class Level extends BbEnum
  {
    private static final long serialVersionUID = 1L;

    static final Level LOW = new Level("Low");
    static final Level HIGH = new Level("High");
    /**
     * DEFAULT is the HIGH object itself rather than a third constant, which the test checks
     * through assertSame and the two-element values array.
     */
    static final Level DEFAULT = (Level) defineDefault(HIGH);

    private Level(String fieldName)
    {
      super(fieldName);
    }
  }

  @Test
  public void valuesComeInTheEnumsOwnArrayTypeAndTheDefaultIsNoExtraValue()
  {
    // the class literal alone does not construct the constants; getValues must
    BbEnum[] values = BbEnum.getValues(Level.class);
    // The array's runtime class must be Level[] and not BbEnum[], so that a cast to Level[]
    // succeeds.
    assertSame(Level[].class, values.getClass());
    assertArrayEquals(new Level[] { Level.LOW, Level.HIGH }, values);
    assertSame(Level.HIGH, Level.DEFAULT);
    assertSame(Level.HIGH, BbEnum.getDefault(Level.class));
  }

  @Test
  public void fromFieldNameFindsExactNamesOfTheGivenClassOnly() throws Exception
  {
    assertSame(BbmdResultType.ITEM, BbEnum.fromFieldName("Item", BbmdResultType.class));
    assertSame(BbmdAsiType.ITEM, BbEnum.fromFieldName("Item", BbmdAsiType.class));
    // Lower case, a trailing space, a name the class lacks and null are each rejected with
    // IllegalArgumentException, so no trimming or case folding takes place.
    for (String name : new String[] { "item", "Item ", "Summary2", null })
    {
      try
      {
        BbEnum.fromFieldName(name, BbmdResultType.class);
        fail(name + " was accepted");
      }
      catch (IllegalArgumentException expected)
      {
      }
    }

    // a value read back from its serialised form is the registered instance, so == still holds
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes))
    {
      out.writeObject(BbmdResultType.SECTION);
    }
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
    {
      assertSame(BbmdResultType.SECTION, in.readObject());
    }
  }
}
