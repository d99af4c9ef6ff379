package blackboard.data.qti.asi;

import blackboard.data.BbObject;
import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.data.qti.asi.item.Item;
import blackboard.data.qti.asi.item.ItemMetadata;
import blackboard.data.qti.asi.section.Section;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Convenience object to wrap Assessment, Section and Item: one row of qti_asi_data. Every value
 * lives in the BbAttributes map under the AsiObjectDef keys, which are the property names of the
 * qti_asi_data map; the QTI element itself is the Data value.
 */
public class AsiObject extends BbObject {
    /**
     * Bb data type
     */
    public static final DataType DATA_TYPE = new DataType(AsiObject.class);

    /**
     * Creates an ASI object with default attributes. The loader creates its objects through this
     * constructor and then sets the values it reads.
     */
    public AsiObject() {
        super();

        // All non-null attributes should be defaulted.
        _bbAttributes.setId(AsiObjectDef.CONTAINER_ID, Id.UNSET_ID);
        _bbAttributes.setString(AsiObjectDef.PLIRID, null);
        _bbAttributes.setInteger(AsiObjectDef.POSITION, Integer.valueOf(0));
        _bbAttributes.setObject(AsiObjectDef.DATA, null);
        _bbAttributes.setId(AsiObjectDef.COURSE_ID, Id.UNSET_ID);
        _bbAttributes.setId(AsiObjectDef.OBJECT_BANK_PK, Id.UNSET_ID);
        _bbAttributes.setString(AsiObjectDef.TITLE, "");
        _bbAttributes.setString(AsiObjectDef.DESCRIPTION, "");
        // Every row has every metadata column, so the item defaults are written too. The
        // metadata object itself is not kept: getMetadata hands out a view of this map.
        AsiMetadata metadata = new ItemMetadata(_bbAttributes);
        metadata.initAttributes();
    }

    /**
       * Get the DataType to be used when persisting / retrieving this object
       * @return DataType
       */
    public DataType getDataType() {
        return DATA_TYPE;
    }

    /**
       * @return The id of the parent ASI object (UNSET_ID for a root)
       */
    public Id getContainerId() {
        return _bbAttributes.getId(AsiObjectDef.CONTAINER_ID);
    }

    public void setContainerId(Id containerId) {
        _bbAttributes.setId(AsiObjectDef.CONTAINER_ID, containerId);
    }

    /**
       * @return The unique identifier, written into the element's ident
       */
    public String getPlirId() {
        return _bbAttributes.getString(AsiObjectDef.PLIRID);
    }

    public void setPlirId(String plirId) {
        _bbAttributes.setString(AsiObjectDef.PLIRID, plirId);
    }

    /**
       * @return The order index among siblings, from 0; a row without one reads as 0
       */
    public int getPosition() {
        Integer position = _bbAttributes.getInteger(AsiObjectDef.POSITION);
        return (null == position) ? 0 : position.intValue();
    }

    public void setPosition(int position) {
        _bbAttributes.setInteger(AsiObjectDef.POSITION, Integer.valueOf(position));
    }

    /**
       * @return the QTI element: an Assessment, a Section or an Item
       */
    public Object getData() {
        return _bbAttributes.getObject(AsiObjectDef.DATA);
    }

    public void setData(Object data) {
        _bbAttributes.setObject(AsiObjectDef.DATA, data);
    }

    public Id getCourseId() {
        return _bbAttributes.getId(AsiObjectDef.COURSE_ID);
    }

    public void setCourseId(Id courseId) {
        _bbAttributes.setId(AsiObjectDef.COURSE_ID, courseId);
    }

    /**
       * @return The id of the object bank (pool) this object belongs to, UNSET_ID when none
       */
    public Id getObjectBankPk() {
        return _bbAttributes.getId(AsiObjectDef.OBJECT_BANK_PK);
    }

    public void setObjectBankPk(Id objectBankPk) {
        _bbAttributes.setId(AsiObjectDef.OBJECT_BANK_PK, objectBankPk);
    }

    /**
       * @return The title, written into the element's title
       */
    public String getTitle() {
        return _bbAttributes.getString(AsiObjectDef.TITLE);
    }

    public void setTitle(String title) {
        _bbAttributes.setString(AsiObjectDef.TITLE, title);
    }

    public String getDescription() {
        return _bbAttributes.getString(AsiObjectDef.DESCRIPTION);
    }

    public void setDescription(String description) {
        _bbAttributes.setString(AsiObjectDef.DESCRIPTION, description);
    }

    /**
       * Returns the metadata over this object's own map, so changes through either are seen by
       * both. It is an ItemMetadata when the object is an item (by bbmd_asi_type or by its Data).
       * @return The AsiMetadata object
       */
    public AsiMetadata getMetadata() {
        if (AsiMetadata.BbmdAsiType.ITEM == _bbAttributes.getBbEnum(AsiObjectDef.BBMD_ASI_TYPE)
            || getData() instanceof Item) {
            return new ItemMetadata(_bbAttributes);
        }
        return new AsiMetadata(_bbAttributes);
    }

    /**
     * Copies the row's values into the QTI element in Data before it is written: the ident from
     * PlirId, the title, and the metadata, which from then on shares this object's map. Data of
     * any other kind, or none, is left alone.
     */
    public void alignXmlWithRow() {
        Object data = getData();
        AsiMetadata metadata = getMetadata();

        if (data instanceof Assessment) {
            Assessment assessment = (Assessment)data;
            assessment.setIdent(getPlirId());
            assessment.setTitle(getTitle());
            assessment.setMetadata(metadata);
        } else if (data instanceof Section) {
            Section section = (Section)data;
            section.setIdent(getPlirId());
            section.setTitle(getTitle());
            section.setMetadata(metadata);
        } else if (data instanceof Item) {
            Item item = (Item)data;
            item.setIdent(getPlirId());
            item.setTitle(getTitle());
            item.setMetadata((ItemMetadata)metadata);
        }
    }
}
