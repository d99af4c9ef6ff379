package blackboard.persist.qti.results.impl;

import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.results.ResultMetadata;
import blackboard.data.qti.results.ResultObject;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.qti.asi.impl.AsiDataMapping;

/**
 * Holds the one column map for table qti_result_data, built once when the class loads. Property
 * names are the ResultObjectDef keys and, for the metadata, the bbmd_ names ResultMetadata uses.
 */
public class ResultObjectDbMap
{
  private static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(ResultObject.class, "qti_result_data");
    MAP.addMapping(new DbIdMapping("id", ResultObject.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // The container is the parent result row; AsiObjectId is the ASI row the result belongs to.
    MAP.addMapping(new DbIdMapping("ContainerId", ResultObject.DATA_TYPE, "parent_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("AsiObjectId", AsiObject.DATA_TYPE, "qti_asi_data_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("Position", "position", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new AsiDataMapping("Data", "data", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // The result type decides which element ResultObjects.invert hands back, so it must be stored.
    final DbBbEnumMapping BBMD_RESULT_TYPE = new DbBbEnumMapping("bbmd_resulttype",
                                                                  "bbmd_resulttype",
                                                                  DbMapping.Use.INPUT,
                                                                  DbMapping.Use.INPUT,
                                                                  false);
    BBMD_RESULT_TYPE.bind(ResultMetadata.BbmdResultType.ASSESSMENT, "1");
    BBMD_RESULT_TYPE.bind(ResultMetadata.BbmdResultType.SECTION, "2");
    BBMD_RESULT_TYPE.bind(ResultMetadata.BbmdResultType.ITEM, "3");
    BBMD_RESULT_TYPE.bind(ResultMetadata.BbmdResultType.SUMMARY, "4");
    BBMD_RESULT_TYPE.setDefault(ResultMetadata.BbmdResultType.DEFAULT);
    MAP.addMapping(BBMD_RESULT_TYPE);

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
  }

  /**
   * Returns the same shared instance on every call.
   */
  public static final DbObjectMap getResultObjectMapInstance()
  {
    return MAP;
  }
}
