/*
 * Round-trips QTI result and assessment objects through the binder from QtiXmlBinderFactory. Each
 * test marshals a tree to text and unmarshals it back, then checks that the typed metadata
 * survived and that marshalling the copy gives identical XML. The result-tree helpers derive each
 * result id from its asi id, so every level can be told apart after the trip. The last test
 * marshals into a DOM Document and unmarshals from an InputSource. It then shows that a parse
 * failure surfaces as a RuntimeException and leaves the same binder usable.
 */
package blackboard.persist.qti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.data.qti.asi.item.Item;
import blackboard.data.qti.asi.item.ItemMetadata;
import blackboard.data.qti.asi.section.Section;
import blackboard.data.qti.results.AssessmentResult;
import blackboard.data.qti.results.ItemResult;
import blackboard.data.qti.results.Outcomes;
import blackboard.data.qti.results.ResultMetadata;
import blackboard.data.qti.results.ResultMetadata.BbmdResultType;
import blackboard.data.qti.results.Score;
import blackboard.data.qti.results.ScoreValue;
import blackboard.data.qti.results.SectionResult;
import blackboard.data.qti.results.SectionResultElement;
import blackboard.tools.QTIValidator;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class QtiXmlBinderTest
{
  /**
   * One binder serves every call within a test, which is what lets the last test show that a
   * failed unmarshal does not spoil it.
   */
  private final QtiXmlBinder _binder = QtiXmlBinderFactory.getInstance();

  /**
   * Marshals to a String so trees can be compared as text; equal strings before and after a round
   * trip show nothing was dropped or reordered.
   */
  private String toXml(Object o)
  {
    StringWriter writer = new StringWriter();
    _binder.marshal(o, writer);
    return writer.toString();
  }

  /**
   * Fills the three result-metadata fields the tests read back: the kind of node, the id of the
   * ASI object it belongs to and the id of the result itself.
   */
  private static ResultMetadata metadata(BbmdResultType type, String asiId, String resultId)
  {
    ResultMetadata metadata = new ResultMetadata();
    metadata.setBbmdResultType(type);
    metadata.setBbmdAsiObjectId(asiId);
    metadata.setBbmdResultObjectId(resultId);
    return metadata;
  }

  private static ItemResult item(String asiId, String varname, String value)
  {
    ItemResult item = new ItemResult();
    // The result object id is the asi id with "3" in front, so item "11" gets "311", which the
    // round-trip test reads back from the deepest item.
    item.setMetadata(metadata(BbmdResultType.ITEM, asiId, "3" + asiId));
    Score score = new Score();
    score.setVarname(varname);
    // Each item carries a single score under the given variable name; the tests later look it up
    // by that name with getScore.
    score.setScoreValue(new ScoreValue());
    score.getScoreValue().setValue(value);
    item.setOutcomes(new Outcomes());
    item.getOutcomes().addScore(score);
    return item;
  }

  /** assessment > section > (subsection > item 11, item 12) */
  private static AssessmentResult resultTree()
  {
    // The subsection holding item 11 is added to the section before item 12, so after the trip it
    // is children[0] and item 12 is children[1].
    SectionResult sub = new SectionResult();
    sub.setMetadata(metadata(BbmdResultType.SECTION, "10", "310"));
    sub.addSectionResultElement(item("11", "SCORE", "2.5"));
    SectionResult section = new SectionResult();
    section.setMetadata(metadata(BbmdResultType.SECTION, "9", "39"));
    section.addSectionResultElement(sub);
    section.addSectionResultElement(item("12", "MANUALGRADE", "4"));
    AssessmentResult tree = new AssessmentResult();
    tree.setMetadata(metadata(BbmdResultType.ASSESSMENT, "8", "38"));
    tree.addSectionResult(section);
    return tree;
  }

  @Test
  public void resultTreeGoesToXmlAndBackUnchanged()
  {
    String xml = toXml(resultTree());
    // The cast holds because the marshalled root element is assessment_result, as the DOM test
    // confirms.
    AssessmentResult back = (AssessmentResult) _binder.unmarshal(new StringReader(xml));

    assertSame(BbmdResultType.ASSESSMENT, back.getMetadata().getBbmdResultType());
    assertEquals("8", back.getMetadata().getBbmdAsiObjectId());
    assertEquals("38", back.getMetadata().getBbmdResultObjectId());
    // Walks assessment, first section, then its two children, in the order resultTree inserted
    // them.
    SectionResultElement[] children = back.getSectionResults()[0].getSectionResultElements();
    assertEquals(2, children.length);
    SectionResult sub = (SectionResult) children[0];
    assertSame(BbmdResultType.SECTION, sub.getMetadata().getBbmdResultType());
    ItemResult deep = (ItemResult) sub.getSectionResultElements()[0];
    assertSame(BbmdResultType.ITEM, deep.getMetadata().getBbmdResultType());
    // "311" is "3" + "11" from the item helper, proving the deepest item kept its own metadata.
    assertEquals("311", deep.getMetadata().getBbmdResultObjectId());
    assertEquals("2.5", deep.getOutcomes().getScore("SCORE").getScoreValue().getValue());
    assertEquals("4", ((ItemResult) children[1]).getOutcomes().getScore("MANUALGRADE").getScoreValue().getValue());
    // Marshalling the unmarshalled copy must reproduce the exact text, which catches a field that
    // is read but not written back, or the reverse.
    assertEquals(xml, toXml(back));

    // the result_metadata the binder writes holds only the names QTIValidator accepts
    QTIValidator validator = new QTIValidator();
    assertTrue(validator.validate(xml));
    // A passing validation leaves an empty message, not null.
    assertEquals("", validator.getErrorMessage());
  }

  @Test
  public void assessmentSectionAndItemGoToXmlAndBackUnchanged()
  {
    Assessment assessment = new Assessment();
    assessment.setIdent("_123_1");
    // The & and < must be escaped when written and unescaped when read for the title to compare
    // equal below.
    assessment.setTitle("Midterm & <review>");
    AsiMetadata metadata = new AsiMetadata();
    metadata.setBbmdAsiType(AsiMetadata.BbmdAsiType.ASSESSMENT);
    metadata.setBbmdAssessmentType(AsiMetadata.BbmdAssessmentType.SURVEY);
    metadata.setBbmdPartialCredit(Boolean.TRUE);
    metadata.setBbmdKeywords("alpha beta");
    metadata.setQmdAbsoluteScoreMax(Float.valueOf(42.5f));
    // A zone other than the default checks that the instant survives; only getTimeInMillis is
    // compared afterwards, never the zone.
    Calendar added = Calendar.getInstance(TimeZone.getTimeZone("GMT+02:00"));
    // The trailing milliseconds check that sub-second precision survives the trip.
    added.setTimeInMillis(1700000000123L);
    metadata.setDateAdded(added);
    assessment.setMetadata(metadata);

    String xml = toXml(assessment);
    Assessment back = (Assessment) _binder.unmarshal(new StringReader(xml));
    assertEquals("_123_1", back.getIdent());
    assertEquals("Midterm & <review>", back.getTitle());
    AsiMetadata backMetadata = back.getMetadata();
    assertSame(AsiMetadata.BbmdAsiType.ASSESSMENT, backMetadata.getBbmdAsiType());
    assertSame(AsiMetadata.BbmdAssessmentType.SURVEY, backMetadata.getBbmdAssessmentType());
    assertEquals(Boolean.TRUE, backMetadata.getBbmdPartialCredit());
    assertEquals("alpha beta", backMetadata.getBbmdKeywords());
    assertEquals(Float.valueOf(42.5f), backMetadata.getQmdAbsoluteScoreMax());
    assertEquals(1700000000123L, backMetadata.getDateAdded().getTimeInMillis());
    // The modified date was never set by the test, so this checks that whatever value the metadata
    // returns for it comes back unchanged.
    assertEquals(metadata.getDateModified().getTimeInMillis(), backMetadata.getDateModified().getTimeInMillis());

    Section section = new Section();
    section.setIdent("s1");
    // The section metadata holds only a section type, so this round trip covers a sparsely filled
    // metadata.
    section.setMetadata(new AsiMetadata());
    section.getMetadata().setBbmdSectionType(AsiMetadata.BbmdSectionType.RANDOM_BLOCK);
    xml = toXml(section);
    Section backSection = (Section) _binder.unmarshal(new StringReader(xml));
    assertSame(AsiMetadata.BbmdSectionType.RANDOM_BLOCK, backSection.getMetadata().getBbmdSectionType());
    assertEquals(xml, toXml(backSection));

    Item item = new Item();
    item.setIdent("q1");
    // ItemMetadata carries numbering and orientation enums of its own next to the question type
    // from AsiMetadata.
    ItemMetadata itemMetadata = new ItemMetadata();
    itemMetadata.setBbmdQuestionType(AsiMetadata.BbmdQuestionType.ESSAY);
    itemMetadata.setBbmdNumberType(ItemMetadata.BbmdNumberType.ROMAN);
    itemMetadata.setBbmdOrientationType(ItemMetadata.BbmdOrientationType.HORIZONTAL);
    item.setMetadata(itemMetadata);
    xml = toXml(item);
    Item backItem = (Item) _binder.unmarshal(new StringReader(xml));
    // No title was set, so it must come back as null rather than an empty string.
    assertNull(backItem.getTitle());
    assertSame(AsiMetadata.BbmdQuestionType.ESSAY, backItem.getMetadata().getBbmdQuestionType());
    assertSame(ItemMetadata.BbmdNumberType.ROMAN, backItem.getMetadata().getBbmdNumberType());
    assertSame(ItemMetadata.BbmdOrientationType.HORIZONTAL, backItem.getMetadata().getBbmdOrientationType());
    assertEquals(xml, toXml(backItem));
  }

  @Test
  public void nodeAndInputSourceAndAFailureThatLeavesTheBinderUsable() throws Exception
  {
    // An empty DOM document is the target; marshal fills it, making assessment_result its document
    // element.
    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    _binder.marshal(resultTree(), document);
    assertEquals("assessment_result", document.getDocumentElement().getNodeName());
    // Two section_result elements (section 9 and subsection 10) and two item_result elements
    // (items 11 and 12) show that the nested subsection was written as an element of its own.
    assertEquals(2, document.getElementsByTagName("section_result").getLength());
    assertEquals(2, document.getElementsByTagName("item_result").getLength());

    String xml = toXml(resultTree());
    // The InputSource overload must accept the same text and give a tree that marshals to
    // identical XML.
    AssessmentResult back = (AssessmentResult) _binder.unmarshal(new InputSource(new StringReader(xml)));
    assertEquals(xml, toXml(back));

    try
    {
      // The text stops before result_metadata and the root are closed, so parsing must fail.
      _binder.unmarshal(new StringReader("<assessment_result><result_metadata>"));
      fail("malformed XML was accepted");
    }
    catch (RuntimeException expected)
    {
    }
    // A full round trip after the failure shows the binder is still usable for the next call.
    assertEquals(xml, toXml(_binder.unmarshal(new StringReader(xml))));
  }
}
