package blackboard.data.qti.asi;

import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.data.qti.asi.item.Item;
import blackboard.data.qti.asi.item.ItemMetadata;
import blackboard.data.qti.asi.section.Section;

/**
 * Class to tease apart ASI objects and the QTI elements they wrap
 */
public class AsiObjects {
    /**
     * Re-links an AsiObject with its wrapped element (Assessment, Section or Item), which then
     * shares the AsiObject's metadata.
     *
     * @param asiObj ASI object to be morphed
     *
     * @return Underlying element, or null for an unknown type
     */
    public static Object invert(AsiObject asiObj) {
        // The type is read from the row. The wrapped data must match it, or the cast throws
        // ClassCastException.
        AsiMetadata metadata = asiObj.getMetadata();

        if (AsiMetadata.BbmdAsiType.ASSESSMENT == metadata.getBbmdAsiType()) {
            Assessment assessment = (Assessment)asiObj.getData();
            assessment.setAsiWrapper(asiObj);
            assessment.setMetadata(metadata);
            return assessment;
        }

        if (AsiMetadata.BbmdAsiType.SECTION == metadata.getBbmdAsiType()) {
            Section section = (Section)asiObj.getData();
            section.setAsiWrapper(asiObj);
            section.setMetadata(metadata);
            return section;
        }

        if (AsiMetadata.BbmdAsiType.ITEM == metadata.getBbmdAsiType()) {
            // getMetadata hands out an ItemMetadata for items
            Item item = (Item)asiObj.getData();
            item.setAsiWrapper(asiObj);
            item.setMetadata((ItemMetadata)metadata);
            return item;
        }

        return null;
    }

    public static Object[] invert(AsiObject[] arr) {
        Object[] returnArr = new Object[arr.length];

        for (int i = 0, n = arr.length; i < n; i++) {
            returnArr[i] = invert(arr[i]);
        }

        return returnArr;
    }
}
