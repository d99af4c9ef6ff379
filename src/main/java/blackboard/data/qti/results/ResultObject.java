package blackboard.data.qti.results;

import blackboard.data.BbObject;
import blackboard.data.qti.asi.AsiObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Convenience object to wrap AssessmentResult, SectionResult and ItemResult
 */
public class ResultObject extends BbObject {
    /**
     * Bb data type
     */
    public static final DataType DATA_TYPE = new DataType(ResultObject.class);

    /**
     * Creates a result object with default attributes.
     */
    public ResultObject() {
        // Every value lives in _bbAttributes under ResultObjectDef keys. The metadata created
        // below is given this same map, so its initAttributes writes its bbmd_ defaults into this
        // object too.
        super();

        // All non-null attributes should be defaulted.
        _bbAttributes.setId(ResultObjectDef.CONTAINER_ID, Id.UNSET_ID);
        _bbAttributes.setId(ResultObjectDef.ASI_OBJECT_ID, Id.UNSET_ID);
        _bbAttributes.setString(ResultObjectDef.ASI_PLIRID, null);
        _bbAttributes.setString(ResultObjectDef.ASI_TITLE, null);
        _bbAttributes.setInteger(ResultObjectDef.POSITION, null);
        _bbAttributes.setObject(ResultObjectDef.DATA, null);
        _bbAttributes.setObject(ResultObjectDef.METADATA, new ResultMetadata(_bbAttributes));
        _bbAttributes.setString(ResultObjectDef.GRADE, null);
        _bbAttributes.setBbObject(ResultObjectDef.ASI_OBJECT);
    }

    /**
       * Get the DataType to be used when persisting / retrieving this object
       * @return DataType 
       */
    public DataType getDataType() {
        return DATA_TYPE;
    }

    /**
       * @return The container_id property
       */
    public Id getContainerId() {
        return _bbAttributes.getId(ResultObjectDef.CONTAINER_ID);
    }

    /**
       * @param containerId The container_id property to set
       */
    public void setContainerId(Id containerId) {
        _bbAttributes.setId(ResultObjectDef.CONTAINER_ID, containerId);
    }

    public int getPosition() {
        // Position starts out null (see the constructor), so set it before reading it as an int.
        return _bbAttributes.getInteger(ResultObjectDef.POSITION);
    }

    public void setPosition(int position) {
        _bbAttributes.setInteger(ResultObjectDef.POSITION, position);
    }

    /**
       * @return The asi_object_id property
       */
    public Id getAsiObjectId() {
        return _bbAttributes.getId(ResultObjectDef.ASI_OBJECT_ID);
    }

    /**
       * @param id The asi_object_id property to set
       */
    public void setAsiObjectId(Id id) {
        _bbAttributes.setId(ResultObjectDef.ASI_OBJECT_ID, id);
    }

    /**
       * @return The AsiObject object
       */
    public AsiObject getAsiObject() {
        return (AsiObject)_bbAttributes.getBbObject(ResultObjectDef.ASI_OBJECT);
    }
    
    
    /**
     * @return the plirid of this resultObject
     */
    public String getAsiPlirId() {
        return _bbAttributes.getString(ResultObjectDef.ASI_PLIRID);
    }

    public void setAsiPlirId(String plirid) {
        _bbAttributes.setString(ResultObjectDef.ASI_PLIRID, plirid);
    }

    /**
       * @return the underlying data
       */
    public Object getData() {
        return _bbAttributes.getObject(ResultObjectDef.DATA);
    }

    public void setData(Object data) {
        _bbAttributes.setObject(ResultObjectDef.DATA, data);
    }

    /**
       * @return The ResultMetadata object
       */
    public ResultMetadata getMetadata() {
        return (ResultMetadata)_bbAttributes.getObject(ResultObjectDef.METADATA);
    }
    
    public void setMetadata(ResultMetadata metadata) {
        // The metadata is stored first. Its ids and type are then copied into this object's map,
        // and it switches to that map, so later changes through either object are seen by both. A
        // null argument is stored before the merge throws NullPointerException.
        _bbAttributes.setObject(ResultObjectDef.METADATA, metadata);
        metadata.mergeAttributes(_bbAttributes);    
    }
    
    /**
     * Get the grade for this result
     * @return score as a String
     */
    public String getGrade() {
        return _bbAttributes.getSafeString(ResultObjectDef.GRADE);
    }
    
    public void setGrade(String grade) {
        _bbAttributes.setString(ResultObjectDef.GRADE, grade);
    }    
}
