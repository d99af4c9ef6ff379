package blackboard.data.qti.results;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcomes of an item result: its scores, each named by its variable (e.g. SCORE, AUTOGRADE,
 * MANUALGRADE).
 */
public class Outcomes {
    private List<Score> _scores = new ArrayList<Score>();

    /**
     * Creates outcomes without scores.
     */
    public Outcomes() {
    }

    /**
     * @param varname the variable name, compared exactly
     * @return the first score of that variable, or null when there is none
     */
    public Score getScore(String varname) {
        for (Score score : _scores) {
            if (null != varname && varname.equals(score.getVarname())) {
                return score;
            }
        }
        return null;
    }

    /**
     * @return a copy of the scores, in order
     */
    public Score[] getScores() {
        return _scores.toArray(new Score[_scores.size()]);
    }

    public void addScore(Score score) {
        _scores.add(score);
    }
}
