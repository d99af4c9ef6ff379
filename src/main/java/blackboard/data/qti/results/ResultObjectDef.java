package blackboard.data.qti.results;

import blackboard.data.BbObjectDef;

/**
 * Attribute keys for BbAttributes. ResultObject reads and writes its values under these strings,
 * so changing a value changes which entry is used.
 */
public interface ResultObjectDef extends BbObjectDef {
    /** The course ID */
    public static final String COURSE_ID = "CourseId";

    /** The course */
    public static final String COURSE = "Course";

    /** The assessment ID */
    public static final String ASSESSMENT_ID = "AssessmentId";

    /** The section ID */
    public static final String SECTION_ID = "SectionId";

    /** The item ID */
    public static final String ITEM_ID = "ItemId";

    /** Parent ID */
    public static final String PARENT_ID = "ParentId";

    /** The grade*/
    public static final String GRADE = "Grade";
    /** The unique identifier within this asessment result object */
    public static final String PLIRID = "PlirId";

    /** The unique identifier within this asessment result object */
    public static final String IDENT = "Ident";

    /** The asi data structure */
    public static final String STRUCTURE = "Structure";

    /** The raw data */ 
    public static final String DATA = "Data";

    /** The metadata describing the result */    
    public static final String METADATA = "Metadata";
    
    /** The ID of the parent result object */
    public static final String CONTAINER_ID = "ContainerId";

    /** the order index among peer sibblings */
    public static final String POSITION = "Position";

    /** The ASI object ID */
    public static final String ASI_OBJECT_ID = "AsiObjectId";

    /** The ASI object */
    public static final String ASI_OBJECT = "AsiObject";

    /**
     * Distinct from PLIRID ("PlirId"); ResultObject stores the plirid under this key. ASI_TITLE is
     * defaulted to null by the ResultObject constructor but has no accessor there.
     */
    public static final String ASI_PLIRID = "AsiPlirId";
    public static final String ASI_TITLE = "AsiTitle";
}
