package blackboard.data.qti.results;

/**
 * One score of an item result: the variable it is given for and its value.
 */
public class Score {
    private String _varname = null;
    private ScoreValue _scoreValue = null;

    /**
     * Creates a score without a variable name or value.
     */
    public Score() {
    }

    /**
     * @return the name of the variable this score is for
     */
    public String getVarname() {
        return _varname;
    }

    public void setVarname(String varname) {
        _varname = varname;
    }

    public ScoreValue getScoreValue() {
        return _scoreValue;
    }

    public void setScoreValue(ScoreValue scoreValue) {
        _scoreValue = scoreValue;
    }
}
