package blackboard.data.qti.asi;

import blackboard.base.BbEnum;
import blackboard.data.BbAttributes;
import blackboard.data.BbObject;
import blackboard.persist.DataType;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

/**
 * Holds the bbmd_ and qmd_ fields of an ASI object in a BbAttributes map. The metadata an
 * AsiObject hands out uses that object's own map, so both read and write the same values.
 */
public class AsiMetadata extends BbObject
{
  /**
   * Bb data type
   */
  public static final DataType DATA_TYPE = new DataType(AsiMetadata.class);

  /**
   * Constructs a new metadata object with its own map and default attributes
   */
  public AsiMetadata()
  {
    super();
    initAttributes();
  }

  /**
   * Constructs a metadata object over the given attributes. The map is shared, not copied, and
   * the values already in it are kept.
   *
   * @param bbAttributes attributes object. should not be null
   */
  public AsiMetadata(BbAttributes bbAttributes)
  {
    super();
    _bbAttributes = bbAttributes;
  }

  /**
   * Writes the default value of every metadata attribute into the map. Both dates take the one
   * Calendar read here, so added and modified start out equal.
   */
  protected void initAttributes()
  {
    Calendar now = Calendar.getInstance();
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_ASI_TYPE, BbmdAsiType.DEFAULT);
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_ASSESSMENTTYPE, BbmdAssessmentType.DEFAULT);
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_SECTIONTYPE, BbmdSectionType.DEFAULT);
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_QUESTIONTYPE, BbmdQuestionType.DEFAULT);
    _bbAttributes.setBoolean(AsiObjectDef.BBMD_PARTIALCREDIT, Boolean.FALSE);
    _bbAttributes.setCalendar(AsiObjectDef.BBMD_DATE_ADDED, now);
    _bbAttributes.setCalendar(AsiObjectDef.BBMD_DATE_MODIFIED, now);
    _bbAttributes.setBoolean(AsiObjectDef.BBMD_IS_FROM_CARTRIDGE, Boolean.FALSE);
    _bbAttributes.setString(AsiObjectDef.BBMD_KEYWORDS, "");
    _bbAttributes.setBoolean(AsiObjectDef.BBMD_IS_EXTRACREDIT, Boolean.FALSE);
    _bbAttributes.setFloat(AsiObjectDef.BBMD_EXTRA_CREDIT_PTS, Float.valueOf(0f));
    _bbAttributes.setFloat(AsiObjectDef.QMD_ABSOLUTESCORE_MAX, Float.valueOf(0f));
    _bbAttributes.setFloat(AsiObjectDef.QMD_WEIGHTING, Float.valueOf(0f));
  }

  /**
     * Get the DataType to be used when persisting / retrieving this object
     * @return DataType
     */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
     * @return The bbmd_asi_type property: whether the object is an assessment, a section or an item
     */
  public BbmdAsiType getBbmdAsiType()
  {
    return (BbmdAsiType)_bbAttributes.getBbEnum(AsiObjectDef.BBMD_ASI_TYPE);
  }

  public void setBbmdAsiType(BbmdAsiType bbmd_asi_type)
  {
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_ASI_TYPE, bbmd_asi_type);
  }

  public String getBbmdAsiTypeAsString()
  {
    return toFieldName(AsiObjectDef.BBMD_ASI_TYPE);
  }

  public void setBbmdAsiTypeAsString(String bbmd_asi_type)
  {
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_ASI_TYPE, BbEnum.fromFieldName(bbmd_asi_type.trim(), BbmdAsiType.class));
  }

  /**
     * @return The bbmd_assessmenttype property
     */
  public BbmdAssessmentType getBbmdAssessmentType()
  {
    return (BbmdAssessmentType)_bbAttributes.getBbEnum(AsiObjectDef.BBMD_ASSESSMENTTYPE);
  }

  public void setBbmdAssessmentType(BbmdAssessmentType bbmd_assessmenttype)
  {
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_ASSESSMENTTYPE, bbmd_assessmenttype);
  }

  public String getBbmdAssessmentTypeAsString()
  {
    return toFieldName(AsiObjectDef.BBMD_ASSESSMENTTYPE);
  }

  public void setBbmdAssessmentTypeAsString(String bbmd_assessmenttype)
  {
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_ASSESSMENTTYPE, BbEnum.fromFieldName(bbmd_assessmenttype.trim(), BbmdAssessmentType.class));
  }

  /**
     * @return The bbmd_sectiontype property
     */
  public BbmdSectionType getBbmdSectionType()
  {
    return (BbmdSectionType)_bbAttributes.getBbEnum(AsiObjectDef.BBMD_SECTIONTYPE);
  }

  public void setBbmdSectionType(BbmdSectionType bbmd_sectiontype)
  {
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_SECTIONTYPE, bbmd_sectiontype);
  }

  public String getBbmdSectionTypeAsString()
  {
    return toFieldName(AsiObjectDef.BBMD_SECTIONTYPE);
  }

  public void setBbmdSectionTypeAsString(String bbmd_sectiontype)
  {
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_SECTIONTYPE, BbEnum.fromFieldName(bbmd_sectiontype.trim(), BbmdSectionType.class));
  }

  /**
     * @return The bbmd_questiontype property
     */
  public BbmdQuestionType getBbmdQuestionType()
  {
    return (BbmdQuestionType)_bbAttributes.getBbEnum(AsiObjectDef.BBMD_QUESTIONTYPE);
  }

  public void setBbmdQuestionType(BbmdQuestionType bbmd_questiontype)
  {
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_QUESTIONTYPE, bbmd_questiontype);
  }

  public String getBbmdQuestionTypeAsString()
  {
    return toFieldName(AsiObjectDef.BBMD_QUESTIONTYPE);
  }

  public void setBbmdQuestionTypeAsString(String bbmd_questiontype)
  {
    _bbAttributes.setBbEnum(AsiObjectDef.BBMD_QUESTIONTYPE, BbEnum.fromFieldName(bbmd_questiontype.trim(), BbmdQuestionType.class));
  }

  /**
     * @return The bbmd_partialcredit property
     */
  public Boolean getBbmdPartialCredit()
  {
    return _bbAttributes.getBoolean(AsiObjectDef.BBMD_PARTIALCREDIT);
  }

  public void setBbmdPartialCredit(Boolean bbmd_partialcredit)
  {
    _bbAttributes.setBoolean(AsiObjectDef.BBMD_PARTIALCREDIT, bbmd_partialcredit);
  }

  public Calendar getDateAdded()
  {
    return _bbAttributes.getCalendar(AsiObjectDef.BBMD_DATE_ADDED);
  }

  public void setDateAdded(Calendar dateAdded)
  {
    _bbAttributes.setCalendar(AsiObjectDef.BBMD_DATE_ADDED, dateAdded);
  }

  /**
     * @return bbmd_date_added as ISO-8601 text with its offset, e.g. 2024-05-01T10:15:30.250+02:00
     */
  public String getDateAddedAsString()
  {
    return toText(getDateAdded());
  }

  public void setDateAddedAsString(String dateAdded)
  {
    setDateAdded(toCalendar(dateAdded));
  }

  public Calendar getDateModified()
  {
    return _bbAttributes.getCalendar(AsiObjectDef.BBMD_DATE_MODIFIED);
  }

  public void setDateModified(Calendar dateModified)
  {
    _bbAttributes.setCalendar(AsiObjectDef.BBMD_DATE_MODIFIED, dateModified);
  }

  public String getDateModifiedAsString()
  {
    return toText(getDateModified());
  }

  public void setDateModifiedAsString(String dateModified)
  {
    setDateModified(toCalendar(dateModified));
  }

  /**
     * @return The bbmd_is_from_cartridge property
     */
  public Boolean getBbmdIsFromCartridge()
  {
    return _bbAttributes.getBoolean(AsiObjectDef.BBMD_IS_FROM_CARTRIDGE);
  }

  public void setBbmdIsFromCartridge(Boolean bbmd_is_from_cartridge)
  {
    _bbAttributes.setBoolean(AsiObjectDef.BBMD_IS_FROM_CARTRIDGE, bbmd_is_from_cartridge);
  }

  /**
     * @return The bbmd_keywords property
     */
  public String getBbmdKeywords()
  {
    return _bbAttributes.getString(AsiObjectDef.BBMD_KEYWORDS);
  }

  public void setBbmdKeywords(String bbmd_keywords)
  {
    _bbAttributes.setString(AsiObjectDef.BBMD_KEYWORDS, bbmd_keywords);
  }

  /**
     * @return The bbmd_is_extracredit property
     */
  public Boolean getBbmdIsExtraCredit()
  {
    return _bbAttributes.getBoolean(AsiObjectDef.BBMD_IS_EXTRACREDIT);
  }

  public void setBbmdIsExtraCredit(Boolean bbmd_is_extracredit)
  {
    _bbAttributes.setBoolean(AsiObjectDef.BBMD_IS_EXTRACREDIT, bbmd_is_extracredit);
  }

  /**
     * @return The bbmd_extra_credit_pts property
     */
  public Float getBbmdExtraCreditPts()
  {
    return _bbAttributes.getFloat(AsiObjectDef.BBMD_EXTRA_CREDIT_PTS);
  }

  public void setBbmdExtraCreditPts(Float bbmd_extra_credit_pts)
  {
    _bbAttributes.setFloat(AsiObjectDef.BBMD_EXTRA_CREDIT_PTS, bbmd_extra_credit_pts);
  }

  /**
     * @return The qmd_absolutescore_max property: the highest score the object can give
     */
  public Float getQmdAbsoluteScoreMax()
  {
    return _bbAttributes.getFloat(AsiObjectDef.QMD_ABSOLUTESCORE_MAX);
  }

  public void setQmdAbsoluteScoreMax(Float qmd_absolutescore_max)
  {
    _bbAttributes.setFloat(AsiObjectDef.QMD_ABSOLUTESCORE_MAX, qmd_absolutescore_max);
  }

  /**
     * @return The qmd_weighting property
     */
  public Float getQmdWeighting()
  {
    return _bbAttributes.getFloat(AsiObjectDef.QMD_WEIGHTING);
  }

  public void setQmdWeighting(Float qmd_weighting)
  {
    _bbAttributes.setFloat(AsiObjectDef.QMD_WEIGHTING, qmd_weighting);
  }

  /**
   * Field name of the enum stored under key, or null when none is stored.
   */
  protected String toFieldName(String key)
  {
    BbEnum value = _bbAttributes.getBbEnum(key);
    return (null == value) ? null : value.toFieldName();
  }

  /**
   * A date as ISO-8601 text with the offset of its own time zone; null stays null.
   */
  private static String toText(Calendar date)
  {
    if (null == date)
    {
      return null;
    }
    OffsetDateTime time = OffsetDateTime.ofInstant(date.toInstant(), date.getTimeZone().toZoneId());
    return time.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
  }

  /**
   * Reads text written by toText into a Calendar of the default time zone, so the instant is kept
   * to the millisecond. Surrounding spaces are dropped; null stays null.
   */
  private static Calendar toCalendar(String text)
  {
    if (null == text)
    {
      return null;
    }
    Instant instant = OffsetDateTime.parse(text.trim(), DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant();
    Calendar date = Calendar.getInstance();
    date.setTimeInMillis(instant.toEpochMilli());
    return date;
  }

  /**
   * Whether the object is an assessment, a section or an item. Class implementing the Bb Enum
   * pattern.
   */
  public static final class BbmdAsiType extends BbEnum
  {
    private static final long serialVersionUID = -2280379616311914837L;

    private BbmdAsiType(String fieldName)
    {
      super(fieldName);
    }

    public static BbmdAsiType[] getValues()
    {
      return (BbmdAsiType[]) BbEnum.getValues(BbmdAsiType.class);
    }

    public static BbmdAsiType fromFieldName(String fieldName) throws IllegalArgumentException
    {
      return (BbmdAsiType) BbEnum.fromFieldName(fieldName, BbmdAsiType.class);
    }

    public static final BbmdAsiType ASSESSMENT = new BbmdAsiType("Assessment");
    public static final BbmdAsiType SECTION = new BbmdAsiType("Section");
    public static final BbmdAsiType ITEM = new BbmdAsiType("Item");

    /**
     * Must stay after ITEM: static fields initialise in order. As for results, new metadata is
     * typed ITEM until it is set.
     */
    public static final BbmdAsiType DEFAULT = (BbmdAsiType)defineDefault(ITEM);
  }

  /**
   * The kind of an assessment. Class implementing the Bb Enum pattern.
   */
  public static final class BbmdAssessmentType extends BbEnum
  {
    private static final long serialVersionUID = 4817470235866410331L;

    private BbmdAssessmentType(String fieldName)
    {
      super(fieldName);
    }

    public static BbmdAssessmentType[] getValues()
    {
      return (BbmdAssessmentType[]) BbEnum.getValues(BbmdAssessmentType.class);
    }

    public static BbmdAssessmentType fromFieldName(String fieldName) throws IllegalArgumentException
    {
      return (BbmdAssessmentType) BbEnum.fromFieldName(fieldName, BbmdAssessmentType.class);
    }

    public static final BbmdAssessmentType TEST = new BbmdAssessmentType("Test");
    public static final BbmdAssessmentType QUIZ = new BbmdAssessmentType("Quiz");
    public static final BbmdAssessmentType SURVEY = new BbmdAssessmentType("Survey");
    public static final BbmdAssessmentType POOL = new BbmdAssessmentType("Pool");

    /**
     * Must stay after TEST.
     */
    public static final BbmdAssessmentType DEFAULT = (BbmdAssessmentType)defineDefault(TEST);
  }

  /**
   * The kind of a section. Class implementing the Bb Enum pattern.
   */
  public static final class BbmdSectionType extends BbEnum
  {
    private static final long serialVersionUID = -6520869003128591873L;

    private BbmdSectionType(String fieldName)
    {
      super(fieldName);
    }

    public static BbmdSectionType[] getValues()
    {
      return (BbmdSectionType[]) BbEnum.getValues(BbmdSectionType.class);
    }

    public static BbmdSectionType fromFieldName(String fieldName) throws IllegalArgumentException
    {
      return (BbmdSectionType) BbEnum.fromFieldName(fieldName, BbmdSectionType.class);
    }

    public static final BbmdSectionType MAIN_SECTION = new BbmdSectionType("MainSection");
    public static final BbmdSectionType SUB_SECTION = new BbmdSectionType("SubSection");
    public static final BbmdSectionType RANDOM_BLOCK = new BbmdSectionType("RandomBlock");
    public static final BbmdSectionType QUESTION_BLOCK = new BbmdSectionType("QuestionBlock");

    /**
     * Must stay after MAIN_SECTION.
     */
    public static final BbmdSectionType DEFAULT = (BbmdSectionType)defineDefault(MAIN_SECTION);
  }

  /**
   * The kind of a question. Class implementing the Bb Enum pattern.
   */
  public static final class BbmdQuestionType extends BbEnum
  {
    private static final long serialVersionUID = 2702953467395290118L;

    private BbmdQuestionType(String fieldName)
    {
      super(fieldName);
    }

    public static BbmdQuestionType[] getValues()
    {
      return (BbmdQuestionType[]) BbEnum.getValues(BbmdQuestionType.class);
    }

    public static BbmdQuestionType fromFieldName(String fieldName) throws IllegalArgumentException
    {
      return (BbmdQuestionType) BbEnum.fromFieldName(fieldName, BbmdQuestionType.class);
    }

    public static final BbmdQuestionType MULTIPLE_CHOICE = new BbmdQuestionType("MultipleChoice");
    public static final BbmdQuestionType TRUE_FALSE = new BbmdQuestionType("TrueFalse");
    public static final BbmdQuestionType MULTIPLE_ANSWER = new BbmdQuestionType("MultipleAnswer");
    public static final BbmdQuestionType ORDERING = new BbmdQuestionType("Ordering");
    public static final BbmdQuestionType MATCHING = new BbmdQuestionType("Matching");
    public static final BbmdQuestionType FILL_IN_THE_BLANK = new BbmdQuestionType("FillInTheBlank");
    public static final BbmdQuestionType ESSAY = new BbmdQuestionType("Essay");
    public static final BbmdQuestionType NUMERIC = new BbmdQuestionType("Numeric");
    public static final BbmdQuestionType CALCULATED = new BbmdQuestionType("Calculated");
    public static final BbmdQuestionType FILE_UPLOAD = new BbmdQuestionType("FileUpload");
    public static final BbmdQuestionType HOTSPOT = new BbmdQuestionType("Hotspot");
    public static final BbmdQuestionType FIB_PLUS = new BbmdQuestionType("FillInTheBlankPlus");
    public static final BbmdQuestionType JUMBLED_SENTENCE = new BbmdQuestionType("JumbledSentence");
    public static final BbmdQuestionType QUIZ_BOWL = new BbmdQuestionType("QuizBowl");
    public static final BbmdQuestionType LIKERT_SCALE = new BbmdQuestionType("LikertScale");
    public static final BbmdQuestionType SHORT_ANSWER = new BbmdQuestionType("ShortAnswer");
    public static final BbmdQuestionType BINARY_CHOICE = new BbmdQuestionType("BinaryChoice");

    /**
     * Must stay after MULTIPLE_CHOICE.
     */
    public static final BbmdQuestionType DEFAULT = (BbmdQuestionType)defineDefault(MULTIPLE_CHOICE);
  }
}
