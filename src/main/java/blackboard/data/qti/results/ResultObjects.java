package blackboard.data.qti.results;

import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to flatten / tease apart assessment attempt tree structure
 */
public class ResultObjects {
    /**
     * Static method to break tree structure into individual result objects
     * Please note that this methon is destructive.
     * 
     * @param dataTree The result tree to flatten
     * 
     * @return The result objects of all tree nodes, or null if dataTree is not a result
     */
    public static ResultObject[] flatten(Object dataTree, Id asiObjectId, Id parentId) {
        // Nodes come out in pre-order: each wrapper precedes its children's wrappers, which carry
        // its Id as ContainerId. Null or any other type returns null. In a recursive call, that
        // null makes Arrays.asList throw NullPointerException.
        List<ResultObject> resultObjects = new ArrayList<ResultObject>();

        if (dataTree instanceof ItemResult) {
            resultObjects.add(ResultObjects.createResultWrapper((ItemResult)dataTree, asiObjectId, parentId));

            return resultObjects.toArray(new ResultObject[] {});
        }

        if (dataTree instanceof SectionResult) {
            ResultObject resultWrapper = ResultObjects.createResultWrapper((SectionResult)dataTree, asiObjectId, parentId);
            resultObjects.add(resultWrapper);

            // After wrapping, the children are cleared from this node, so the input tree loses
            // them; treeify rebuilds the links.
            SectionResultElement[] children = ((SectionResult)dataTree).getSectionResultElements();

            for (SectionResultElement child : children) {
                ResultObject[] tempObjects = ResultObjects.flatten(child, asiObjectId, resultWrapper.getId());
                resultObjects.addAll(Arrays.asList(tempObjects));
            }

            ((SectionResult)dataTree).clearSectionResultElements();

            return resultObjects.toArray(new ResultObject[] {});
        }

        if (dataTree instanceof AssessmentResult) {
            // The assessment gets no ContainerId, so it keeps UNSET_ID, and parentId is not used.
            ResultObject resultWrapper = ResultObjects.createResultWrapper((AssessmentResult)dataTree, asiObjectId);
            resultObjects.add(resultWrapper);

            SectionResult[] children = ((AssessmentResult)dataTree).getSectionResults();

            for (SectionResult child : children) {
                ResultObject[] tempObjects = ResultObjects.flatten(child, asiObjectId, resultWrapper.getId());
                resultObjects.addAll(Arrays.asList(tempObjects));
            }

            ((AssessmentResult)dataTree).clearSectionResults();

            return resultObjects.toArray(new ResultObject[] {});
        }

        return null;
    }

    /**
     * Resolve ID references into actual references. Assume ResultObjects are ordered by 'position'
     */
    public static AssessmentResult treeify(ResultObject[] resultObjs)
                             throws Exception {
        // Two passes let a child appear before its container in the array. Children are attached
        // in array order, which is why the input is expected to be sorted by position. invert also
        // rewrites each object's metadata ids. If several assessments are present, the last one is
        // returned. With duplicate Ids the map keeps the last element, which is then attached once
        // per duplicate.
        Map<Id, ResultElement> target = new HashMap<Id, ResultElement>();
        ResultElement parentObj = null;
        ResultElement targetObj = null;
        AssessmentResult assessmentResult = null;

        // create a map of all objects
        for (ResultObject srcObj : resultObjs) {
            target.put(srcObj.getId(), invert(srcObj));
        }

        // iterate again and connect parents to their children
        for (ResultObject srcObj : resultObjs) {
            targetObj = target.get(srcObj.getId());

            // An object of a type invert does not handle maps to null and fails every check here,
            // so it is skipped.
            if ( targetObj instanceof AssessmentResult )
            {
                assessmentResult = (AssessmentResult)targetObj;
            }
            // Sections and items are attached to their container
            else if ( targetObj instanceof SectionResult || targetObj instanceof ItemResult )
            {
                parentObj = target.get(srcObj.getContainerId());

                if (parentObj == null) {
                    throw new Exception("An unconnected child object was encountered.");
                }
                
                // A child whose container is an ItemResult matches neither branch and is dropped
                // without error. An ItemResult whose container is an assessment throws
                // ClassCastException on the SectionResult cast.
                if ( parentObj instanceof SectionResult )
                {
                    ((SectionResult) parentObj).addSectionResultElement((SectionResultElement)targetObj);
                }
                else if ( parentObj instanceof AssessmentResult )
                {
                    ((AssessmentResult) parentObj).addSectionResult((SectionResult) targetObj );
                }
            }

        }

        if (assessmentResult == null) {
            throw new Exception("Unable to locate top-most element in assessment attempt tree.");
        }

        return assessmentResult;
    }

    /**
     * Re-links a ResultObject with its wrapped ResultElement, which shares the
     * ResultObject's metadata.
     *
     * @param resultObj result object to be morphed
     *
     * @return Underlying Result Element, or null for an unknown result type
     */
    public static ResultElement invert(ResultObject resultObj) {
        // The metadata ids are refreshed from the wrapper's current Ids and merged back into the
        // wrapper's attributes, so both agree before the element is returned.
        ResultMetadata metadata = resultObj.getMetadata();
        metadata.setBbmdAsiObjectId(resultObj.getAsiObjectId().toExternalString());
        metadata.setBbmdResultObjectId(resultObj.getId().toExternalString());
        resultObj.setMetadata(metadata);

        // The wrapped data must match the type, or the cast throws ClassCastException. SUMMARY and
        // any other type fall through to null.
        if (ResultMetadata.BbmdResultType.ASSESSMENT == resultObj.getMetadata()
                                                                     .getBbmdResultType()) {
            AssessmentResult result = (AssessmentResult)resultObj.getData();
            result.setResultWrapper(resultObj);
            result.setMetadata(metadata);
            return result;
        }

        if (ResultMetadata.BbmdResultType.SECTION == resultObj.getMetadata()
                                                                  .getBbmdResultType()) {
            SectionResult result = (SectionResult)resultObj.getData();
            result.setResultWrapper(resultObj);
            result.setMetadata(metadata);
            return result;
        }

        if (ResultMetadata.BbmdResultType.ITEM == resultObj.getMetadata()
                                                               .getBbmdResultType()) {
            ItemResult result = (ItemResult)resultObj.getData();
            result.setResultWrapper(resultObj);
            result.setMetadata(metadata);
            return result;
        }

        return null;
    }

    public static ResultElement[] invert(ResultObject[] arr) {
        ResultElement[] returnArr = new ResultElement[arr.length];

        for (int i = 0, n = arr.length; i < n; i++) {
            returnArr[i] = invert(arr[i]);
        }

        return returnArr;
    }

    /**
     * Returns the wrapper and clears the element's link to it.
     */
    public static ResultObject invert(AssessmentResult obj) {
        ResultObject result = obj.getResultWrapper();
        obj.setResultWrapper(null);
        return result;
    }

    /**
     * A null element throws NullPointerException.
     */
    public static ResultObject[] invert(AssessmentResult[] arr) {
        ResultObject[] returnArr = new ResultObject[arr.length];

        for (int i = 0; i < arr.length; i++) {
            returnArr[i] = arr[i].getResultWrapper();
            arr[i].setResultWrapper(null);
        }

        return returnArr;
    }

    public static ResultObject invert(SectionResult obj) {
        ResultObject result = obj.getResultWrapper();
        obj.setResultWrapper(null);
        return result;
    }

    @Deprecated
    public static ResultObject[] invert(SectionResult[] arr) {
        ResultObject[] returnArr = new ResultObject[arr.length];

        for (int i = 0; i < arr.length; i++) {
            returnArr[i] = arr[i].getResultWrapper();
            arr[i].setResultWrapper(null);
        }

        return returnArr;
    }

    @Deprecated
    public static ResultObject invert(ItemResult obj) {
        ResultObject result = obj.getResultWrapper();
        obj.setResultWrapper(null);
        return result;
    }

    @Deprecated
    public static ResultObject[] invert(ItemResult[] arr) {
        ResultObject[] returnArr = new ResultObject[arr.length];

        for (int i = 0; i < arr.length; i++) {
            returnArr[i] = arr[i].getResultWrapper();
            arr[i].setResultWrapper(null);
        }

        return returnArr;
    }

    /**
     * Utility method to generate a Result Wrapper for an AssessmentResult
     *
     * @param result   AssessmentResult to be wrapped
     * @param asiObjectId The Asi Id the Result should reference
     *
     * @return The wrapped ResultObject
     */
    public static ResultObject createResultWrapper(AssessmentResult result, Id asiObjectId) {
        // Metadata already on the result is reused unchanged; new metadata is made only when none
        // exists. Its ids are read from the wrapper before setAsiObjectId below, so they hold the
        // wrapper's defaults until invert overwrites them.
        ResultObject wrapper = new ResultObject();
        ResultMetadata metadata = result.getMetadata();

        if (null == metadata) {
            metadata = new ResultMetadata();
            metadata.setBbmdResultType(ResultMetadata.BbmdResultType.ASSESSMENT);
            metadata.setBbmdAsiObjectId(wrapper.getAsiObjectId().toExternalString());
            metadata.setBbmdResultObjectId(wrapper.getId().toExternalString());
            result.setMetadata(metadata);
        }

        wrapper.setData(result);
        // Merges this metadata into the wrapper's map and rebinds it to that map, replacing the
        // metadata the constructor made.
        wrapper.setMetadata(metadata);
        wrapper.setAsiObjectId(asiObjectId);
        result.setResultWrapper(wrapper);

        return wrapper;
    }

    /**
     * Every result gets the same asiObjectId.
     */
    @Deprecated
    public static ResultObject[] createResultWrapper(AssessmentResult[] results, Id asiObjectId) {
        ResultObject[] wrappers = new ResultObject[results.length];

        for (int i = 0; i < results.length; i++) {
            wrappers[i] = createResultWrapper(results[i], asiObjectId);
        }

        return wrappers;
    }


    /**
     * Utility method to generate a Result Wrapper for a SectionResult
     *
     * @param result   SectionResult to be wrapped
     * @param asiObjectId The Asi Id the Result should reference
     * @param containerId The Container Id the Result should reference
     *
     * @return The wrapped ResultObject
     */
    public static ResultObject createResultWrapper(SectionResult result, Id asiObjectId, Id containerId) {
        ResultObject wrapper = new ResultObject();
        ResultMetadata metadata = result.getMetadata();

        if (null == metadata) {
            metadata = new ResultMetadata();
            metadata.setBbmdResultType(ResultMetadata.BbmdResultType.SECTION);
            metadata.setBbmdAsiObjectId(wrapper.getAsiObjectId().toExternalString());
            metadata.setBbmdResultObjectId(wrapper.getId().toExternalString());
            result.setMetadata(metadata);
        }
        wrapper.setData(result);
        wrapper.setMetadata(metadata);
        wrapper.setContainerId(containerId);
        wrapper.setAsiObjectId(asiObjectId);
        result.setResultWrapper(wrapper);

        return wrapper;
    }

    /**
     * Every result gets the same asiObjectId and containerId.
     */
    @Deprecated
    public static ResultObject[] createResultWrapper(SectionResult[] results, Id asiObjectId,
                                                     Id containerId) {
        ResultObject[] wrappers = new ResultObject[results.length];

        for (int i = 0; i < results.length; i++) {
            wrappers[i] = createResultWrapper(results[i], asiObjectId, containerId);
        }

        return wrappers;
    }

    /** 
     * Utility method to generate a ResultObject wrapper for an ItemResult
     *
     * @param result     ItemResult to be wrapped
     * @param asiObjectId   The Asi Id the Result should reference
     * @param containerId The Container Id the Result should reference
     *
     * @return The wrapped ResultObject
     */
    public static ResultObject createResultWrapper(ItemResult result, Id asiObjectId,
                                                   Id containerId) {
        
        ResultObject wrapper = new ResultObject();
        ResultMetadata metadata = result.getMetadata();
        
        if (null == metadata) {
            metadata = new ResultMetadata();
            metadata.setBbmdResultType(ResultMetadata.BbmdResultType.ITEM);
            metadata.setBbmdAsiObjectId(wrapper.getAsiObjectId().toExternalString());
            metadata.setBbmdResultObjectId(wrapper.getId().toExternalString());
            result.setMetadata(metadata);
        }

        wrapper.setData(result);
        wrapper.setMetadata(metadata);
        wrapper.setContainerId(containerId);
        wrapper.setAsiObjectId(asiObjectId);
        // Prefer the manual grade, falling back to the automatic grade
        Float score = getScore(result, "MANUALGRADE");
        if (score == null)
            score = getScore(result, "AUTOGRADE");
		// If neither score parses, no grade is set. Float.toString turns 7.5f into "7.5" and 10f
		// into "10.0".
		if (score != null)
			wrapper.setGrade( score.toString() );

        result.setResultWrapper(wrapper);

        return wrapper;
    }

    /**
     * Get the float score for one of the score types in the item result
     * @param itemResult
     * @param name
     * @return value of score
     */
    private static Float getScore(ItemResult itemResult, String name) {
        // Any missing link in the chain (outcomes, named score, value) raises
        // NullPointerException, and a non-numeric value raises NumberFormatException. Both give
        // null, so a missing score and bad data look the same.
        try {
            return Float.valueOf(itemResult.getOutcomes().getScore(name).getScoreValue().getValue());
        } catch (NullPointerException npe) {
            return null;
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    @Deprecated
    public static ResultObject[] createResultWrapper(ItemResult[] results, Id asiObjectId,
                                                     Id containerId) {
        ResultObject[] wrappers = new ResultObject[results.length];

        for (int i = 0; i < results.length; i++) {
            wrappers[i] = createResultWrapper(results[i], asiObjectId, containerId);
        }

        return wrappers;
    }
}
