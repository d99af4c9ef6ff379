/*
 * Builds, once at class load, the single column map that ties AsiObject properties to the
 * qti_asi_data table, and hands that same shared instance to every caller of
 * getAsiObjectMapInstance. The static block first registers the key, parent, course and position
 * columns. It then builds six enum mappings that store each metadata enum as a small numeric
 * string code and adds them, and finishes with the boolean, date, float and string metadata
 * columns plus title and description. The persister in this package reads this map for its plain
 * insert, update and delete queries.
 */
package blackboard.persist.qti.asi.impl;

import blackboard.data.course.Course;
import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.item.ItemMetadata;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Holds only static state and a getter, so callers reach the map through getAsiObjectMapInstance
 * rather than through an instance of this class.
 */
public class AsiObjectDbMap
{
  /**
   * Created and filled entirely inside the static initializer, so it is fully populated before any
   * caller can obtain it. Any later change made through the returned reference would be seen by
   * every user of the map.
   */
  private static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(AsiObject.class, "qti_asi_data");
    // The primary key is marked OUTPUT for insert and NONE for update, so pk1 is read back from
    // the database when a row is inserted and is never written on update. It is the only mapping
    // here that passes true as its last argument.
    MAP.addMapping(new DbIdMapping("id", AsiObject.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // The parent reference is typed as an AsiObject id, so a contained row points at another row
    // of this same table.
    MAP.addMapping(new DbIdMapping("ContainerId", AsiObject.DATA_TYPE, "parent_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("PlirId", "plirid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("Position", "position", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The data column uses AsiDataMapping from this package rather than a plain string mapping.
    MAP.addMapping(new AsiDataMapping("Data", "data", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Typed with the course data type, unlike the other id columns here, which carry AsiObject
    // ids.
    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Also typed as an AsiObject id, so objectbank_pk1 refers to another qti_asi_data row.
    MAP.addMapping(new DbIdMapping("ObjectBankPk", AsiObject.DATA_TYPE, "objectbank_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    //Metadata for the AsiObject
    final DbBbEnumMapping BBMD_ASI_TYPE = new DbBbEnumMapping("bbmd_asi_type",
                                                              "bbmd_asi_type",
                                                              DbMapping.Use.INPUT,
                                                              DbMapping.Use.INPUT,
                                                              false);
    // Each bind pairs one enum constant with the code stored in the column. For example, a section
    // is written as "2" in bbmd_asi_type, and a stored "2" maps back to SECTION. Codes must stay
    // unique within one mapping, or two constants sharing a code could not be told apart when a
    // row is read.
    BBMD_ASI_TYPE.bind(AsiMetadata.BbmdAsiType.ASSESSMENT, "1");
    BBMD_ASI_TYPE.bind(AsiMetadata.BbmdAsiType.SECTION, "2");
    BBMD_ASI_TYPE.bind(AsiMetadata.BbmdAsiType.ITEM, "3");
    // DEFAULT is registered through setDefault as the fallback constant for this column, separate
    // from the three bound codes.
    BBMD_ASI_TYPE.setDefault(AsiMetadata.BbmdAsiType.DEFAULT);

    final DbBbEnumMapping BBMD_ASSESSMENT_TYPE = new DbBbEnumMapping("bbmd_assessmenttype",
                                                                      "bbmd_assessmenttype",
                                                                      DbMapping.Use.INPUT,
                                                                      DbMapping.Use.INPUT,
                                                                      false);
    // Codes are scoped to one column: "2" here means QUIZ, while the same string in bbmd_asi_type
    // means SECTION.
    BBMD_ASSESSMENT_TYPE.bind(AsiMetadata.BbmdAssessmentType.TEST, "1");
    BBMD_ASSESSMENT_TYPE.bind(AsiMetadata.BbmdAssessmentType.QUIZ, "2");
    BBMD_ASSESSMENT_TYPE.bind(AsiMetadata.BbmdAssessmentType.SURVEY, "3");
    BBMD_ASSESSMENT_TYPE.bind(AsiMetadata.BbmdAssessmentType.POOL, "4");
    BBMD_ASSESSMENT_TYPE.setDefault(AsiMetadata.BbmdAssessmentType.DEFAULT);

    final DbBbEnumMapping BBMD_SECTION_TYPE = new DbBbEnumMapping("bbmd_sectiontype",
                                                                   "bbmd_sectiontype",
                                                                   DbMapping.Use.INPUT,
                                                                   DbMapping.Use.INPUT,
                                                                   false);
    BBMD_SECTION_TYPE.bind(AsiMetadata.BbmdSectionType.MAIN_SECTION, "1");
    BBMD_SECTION_TYPE.bind(AsiMetadata.BbmdSectionType.SUB_SECTION, "2");
    BBMD_SECTION_TYPE.bind(AsiMetadata.BbmdSectionType.RANDOM_BLOCK, "3");
    BBMD_SECTION_TYPE.bind(AsiMetadata.BbmdSectionType.QUESTION_BLOCK, "4");
    BBMD_SECTION_TYPE.setDefault(AsiMetadata.BbmdSectionType.DEFAULT);

    final DbBbEnumMapping BBMD_QUESTION_TYPE = new DbBbEnumMapping("bbmd_questiontype",
                                                                    "bbmd_questiontype",
                                                                    DbMapping.Use.INPUT,
                                                                    DbMapping.Use.INPUT,
                                                                    false);

    // The seventeen question types use the contiguous codes "1" to "17". A new type needs an
    // unused code such as "18", because rebinding an existing code would change how rows already
    // stored with it are read.
    BBMD_QUESTION_TYPE.bind(AsiMetadata.BbmdQuestionType.MULTIPLE_CHOICE, "1");
    BBMD_QUESTION_TYPE.bind(AsiMetadata.BbmdQuestionType.TRUE_FALSE, "2");
    BBMD_QUESTION_TYPE.bind(AsiMetadata.BbmdQuestionType.MULTIPLE_ANSWER, "3");
    BBMD_QUESTION_TYPE.bind(AsiMetadata.BbmdQuestionType.ORDERING, "4");
    BBMD_QUESTION_TYPE.bind(AsiMetadata.BbmdQuestionType.MATCHING, "5");
    BBMD_QUESTION_TYPE.bind(AsiMetadata.BbmdQuestionType.FILL_IN_THE_BLANK, "6");
    BBMD_QUESTION_TYPE.bind(AsiMetadata.BbmdQuestionType.ESSAY, "7");
    BBMD_QUESTION_TYPE.bind(AsiMetadata.BbmdQuestionType.NUMERIC, "8");
    BBMD_QUESTION_TYPE.bind(AsiMetadata.BbmdQuestionType.CALCULATED, "9");
    BBMD_QUESTION_TYPE.bind(AsiMetadata.BbmdQuestionType.FILE_UPLOAD, "10");
    BBMD_QUESTION_TYPE.bind(AsiMetadata.BbmdQuestionType.HOTSPOT, "11");
    BBMD_QUESTION_TYPE.bind(AsiMetadata.BbmdQuestionType.FIB_PLUS, "12");
    BBMD_QUESTION_TYPE.bind(AsiMetadata.BbmdQuestionType.JUMBLED_SENTENCE, "13");
    BBMD_QUESTION_TYPE.bind(AsiMetadata.BbmdQuestionType.QUIZ_BOWL, "14");
    BBMD_QUESTION_TYPE.bind(AsiMetadata.BbmdQuestionType.LIKERT_SCALE, "15");
    BBMD_QUESTION_TYPE.bind(AsiMetadata.BbmdQuestionType.SHORT_ANSWER, "16");
    BBMD_QUESTION_TYPE.bind(AsiMetadata.BbmdQuestionType.BINARY_CHOICE, "17");
    BBMD_QUESTION_TYPE.setDefault(AsiMetadata.BbmdQuestionType.DEFAULT);

    //Meta data for the item object
    final DbBbEnumMapping BBMD_NUMBER_TYPE = new DbBbEnumMapping("bbmd_numbertype",
                                                                  "bbmd_numbertype",
                                                                  DbMapping.Use.INPUT,
                                                                  DbMapping.Use.INPUT,
                                                                  false);
    // Numbering styles for items. NONE is bound to "1" as an ordinary stored value, distinct from
    // the DEFAULT fallback set below.
    BBMD_NUMBER_TYPE.bind(ItemMetadata.BbmdNumberType.NONE, "1");
    BBMD_NUMBER_TYPE.bind(ItemMetadata.BbmdNumberType.ARABIC, "2");
    BBMD_NUMBER_TYPE.bind(ItemMetadata.BbmdNumberType.ROMAN, "3");
    BBMD_NUMBER_TYPE.bind(ItemMetadata.BbmdNumberType.LETTER_UPPER, "4");
    BBMD_NUMBER_TYPE.bind(ItemMetadata.BbmdNumberType.LETTER_LOWER, "5");
    BBMD_NUMBER_TYPE.setDefault(ItemMetadata.BbmdNumberType.DEFAULT);

    final DbBbEnumMapping BBMD_ORIENTATION_TYPE = new DbBbEnumMapping("bbmd_orientationtype",
                                                                       "bbmd_orientationtype",
                                                                       DbMapping.Use.INPUT,
                                                                       DbMapping.Use.INPUT,
                                                                       false);
    // Only two orientations are bound, as "1" and "2".
    BBMD_ORIENTATION_TYPE.bind(ItemMetadata.BbmdOrientationType.VERTICAL, "1");
    BBMD_ORIENTATION_TYPE.bind(ItemMetadata.BbmdOrientationType.HORIZONTAL, "2");
    BBMD_ORIENTATION_TYPE.setDefault(ItemMetadata.BbmdOrientationType.DEFAULT);

    // The six enum mappings are built and bound above and only then added to the map, so each is
    // complete before the map holds it.
    MAP.addMapping(BBMD_ASI_TYPE);
    MAP.addMapping(BBMD_ASSESSMENT_TYPE);
    MAP.addMapping(BBMD_SECTION_TYPE);
    MAP.addMapping(BBMD_QUESTION_TYPE);
    MAP.addMapping(BBMD_NUMBER_TYPE);
    MAP.addMapping(BBMD_ORIENTATION_TYPE);

    // Unlike the leading columns, these metadata mappings use the same string for property name
    // and column name, so code that addresses them by property uses the column name, for example
    // bbmd_partialcredit.
    MAP.addMapping(new DbBooleanMapping("bbmd_partialcredit",
                                        "bbmd_partialcredit",
                                        DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT,
                                        false));

    // Both dates are plain input columns on insert and on update. The persister overwrites the
    // modified date on the object with the current time just before each save.
    MAP.addMapping(new DbCalendarMapping("bbmd_date_added",
                                         "bbmd_date_added",
                                         DbMapping.Use.INPUT,
                                         DbMapping.Use.INPUT,
                                         false));

    MAP.addMapping(new DbCalendarMapping("bbmd_date_modified",
                                         "bbmd_date_modified",
                                         DbMapping.Use.INPUT,
                                         DbMapping.Use.INPUT,
                                         false));

    MAP.addMapping(new DbBooleanMapping("bbmd_is_from_cartridge",
                                        "bbmd_is_from_cartridge",
                                        DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT,
                                        false));

    MAP.addMapping(new DbStringMapping("bbmd_keywords",
                                       "bbmd_keywords",
                                       DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT,
                                       false,      // not nullable
                                       true));    // trim

    MAP.addMapping(new DbBooleanMapping("bbmd_is_extracredit",
                                        "bbmd_is_extracredit",
                                        DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT,
                                        false));

    // Extra credit points, maximum absolute score and weighting are stored as floats. After each
    // save the persister also runs update_qti_absscore_max for the saved row.
    MAP.addMapping(new DbFloatMapping("bbmd_extra_credit_pts",
                                      "bbmd_extra_credit_pts",
                                      DbMapping.Use.INPUT,
                                      DbMapping.Use.INPUT,
                                      false));

    MAP.addMapping(new DbFloatMapping("qmd_absolutescore_max",
                                      "qmd_absolutescore_max",
                                      DbMapping.Use.INPUT,
                                      DbMapping.Use.INPUT,
                                      false));

    MAP.addMapping(new DbFloatMapping("qmd_weighting",
                                      "qmd_weighting",
                                      DbMapping.Use.INPUT,
                                      DbMapping.Use.INPUT,
                                      false));

    // Title and description take the same trimmed, non-nullable string settings as bbmd_keywords.
    MAP.addMapping(new DbStringMapping("Title",
                                       "title",
                                       DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT,
                                       false,   // not nullable
                                       true));  // trim

    MAP.addMapping(new DbStringMapping("Description",
                                       "description",
                                       DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT,
                                       false,   // not nullable
                                       true));  // trim
  }

  /**
   * Returns the shared map built in the static block, not a copy, so every call yields the same
   * object.
   */
  public static final DbObjectMap getAsiObjectMapInstance()
  {
    return MAP;
  }
}
