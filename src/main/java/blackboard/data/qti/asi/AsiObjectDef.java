package blackboard.data.qti.asi;

import blackboard.data.BbObjectDef;

/**
 * Attribute keys for BbAttributes. AsiObject and its metadata read and write their values under
 * these strings, which are also the property names of the qti_asi_data map, so the loader fills
 * and the persister reads the same entries.
 */
public interface AsiObjectDef extends BbObjectDef {
    /** The ID of the parent ASI object */
    public static final String CONTAINER_ID = "ContainerId";

    /** The unique identifier of the QTI element; written into its ident */
    public static final String PLIRID = "PlirId";

    /** the order index among peer sibblings */
    public static final String POSITION = "Position";

    /** The QTI element (Assessment, Section or Item) */
    public static final String DATA = "Data";

    /** The course ID */
    public static final String COURSE_ID = "CourseId";

    /** The ID of the object bank (pool) the object belongs to */
    public static final String OBJECT_BANK_PK = "ObjectBankPk";

    /** The title; written into the QTI element's title */
    public static final String TITLE = "Title";

    /** The description */
    public static final String DESCRIPTION = "Description";

    /** Metadata keys, read through AsiMetadata and ItemMetadata */
    public static final String BBMD_ASI_TYPE = "bbmd_asi_type";
    public static final String BBMD_ASSESSMENTTYPE = "bbmd_assessmenttype";
    public static final String BBMD_SECTIONTYPE = "bbmd_sectiontype";
    public static final String BBMD_QUESTIONTYPE = "bbmd_questiontype";
    public static final String BBMD_NUMBERTYPE = "bbmd_numbertype";
    public static final String BBMD_ORIENTATIONTYPE = "bbmd_orientationtype";
    public static final String BBMD_PARTIALCREDIT = "bbmd_partialcredit";
    public static final String BBMD_DATE_ADDED = "bbmd_date_added";
    public static final String BBMD_DATE_MODIFIED = "bbmd_date_modified";
    public static final String BBMD_IS_FROM_CARTRIDGE = "bbmd_is_from_cartridge";
    public static final String BBMD_KEYWORDS = "bbmd_keywords";
    public static final String BBMD_IS_EXTRACREDIT = "bbmd_is_extracredit";
    public static final String BBMD_EXTRA_CREDIT_PTS = "bbmd_extra_credit_pts";
    public static final String QMD_ABSOLUTESCORE_MAX = "qmd_absolutescore_max";
    public static final String QMD_WEIGHTING = "qmd_weighting";
}
