package blackboard.data.qti.results;

/**
 * The value of a score, kept as the text it is written as (a number such as "7.5").
 */
public class ScoreValue {
    private String _value = null;

    /**
     * Creates a score value without a value.
     */
    public ScoreValue() {
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }
}
