/*
 * Exercises the outcome condition tree: And, Or and Not containers over leaf conditions, their
 * short-circuit order and empty cases, and the child-list editing of Not. It also covers the
 * AsString setters of several condition and test types. Leaf gives a fixed result and counts its
 * evaluations, so the tests can see which children were skipped.
 */
package blackboard.data.qti.asi.outcomes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.qti.asi.outcomes.conditions.AndCondition;
import blackboard.data.qti.asi.outcomes.conditions.AreaCondition.AreaType;
import blackboard.data.qti.asi.outcomes.conditions.BooleanCondition;
import blackboard.data.qti.asi.outcomes.conditions.CaseCondition.CaseSensitivity;
import blackboard.data.qti.asi.outcomes.conditions.Condition;
import blackboard.data.qti.asi.outcomes.conditions.MatchCondition.MatchType;
import blackboard.data.qti.asi.outcomes.conditions.NotCondition;
import blackboard.data.qti.asi.outcomes.conditions.OrCondition;
import blackboard.data.qti.asi.outcomes.conditions.OtherCondition;
import blackboard.data.qti.asi.outcomes.conditions.VarInsideCondition;
import blackboard.data.qti.asi.outcomes.conditions.VarSubsetCondition;
import blackboard.data.qti.asi.outcomes.tests.VariableTest;
import blackboard.data.qti.asi.outcomes.tests.VariableTest.TestOperator;

import org.junit.Test;

public class ConditionsTest
{
  /** A leaf with a fixed result that counts how often it is evaluated. */
  private static final class Leaf extends Condition
  {
    private final boolean _value;
    /**
     * Incremented on each evaluate call and read directly by the short-circuit assertions.
     */
    private int _calls;

    Leaf(boolean value)
    {
      _value = value;
    }

    @Override
    public boolean evaluate()
    {
      _calls++;
      return _value;
    }
  }

  /**
   * Adds each child in argument order and returns the same container, so a nested tree can be
   * built in one expression.
   */
  private static <T extends BooleanCondition> T of(T condition, Condition... children)
  {
    for (Condition child : children)
    {
      condition.addCondition(child);
    }
    return condition;
  }

  @Test
  public void nestedConditionsEvaluate()
  {
    // (false or true) and not(true and false) and not(an unknown condition)
    AndCondition rule = of(new AndCondition(),
                           of(new OrCondition(), new Leaf(false), new Leaf(true)),
                           of(new NotCondition(), new Leaf(true), new Leaf(false)),
                           of(new NotCondition(), new OtherCondition()));
    // Or(false, true) is true, and the first Not negates And(true, false) to true. The outer And
    // can only be true if the Not over OtherCondition is true as well.
    assertTrue(rule.evaluate());

    ((NotCondition) rule.getCondition(1)).setConditions(new Condition[] { new Leaf(true), new Leaf(true) });
    // The first Not now negates And(true, true), giving false, so the outer And fails.
    assertFalse(rule.evaluate());
  }

  @Test
  public void emptyContainersShortCircuitsAndTheInnerAndOfNot()
  {
    // An empty And and an empty Or are both false; an empty Not negates its empty inner And and is
    // therefore true.
    assertFalse(new AndCondition().evaluate());
    assertFalse(new OrCondition().evaluate());
    assertTrue(new NotCondition().evaluate());

    Leaf skippedByAnd = new Leaf(true);
    assertFalse(of(new AndCondition(), new Leaf(false), skippedByAnd).evaluate());
    Leaf skippedByOr = new Leaf(false);
    assertTrue(of(new OrCondition(), new Leaf(true), skippedByOr).evaluate());
    Leaf last = new Leaf(false);
    // An Or whose children are all false evaluates each of them, so the last leaf runs exactly
    // once.
    assertFalse(of(new OrCondition(), new Leaf(false), last).evaluate());
    assertEquals(0, skippedByAnd._calls);
    assertEquals(0, skippedByOr._calls);
    assertEquals(1, last._calls);

    // a Not keeps its children in its own inner And
    NotCondition not = of(new NotCondition(), new Leaf(true));
    // Inserting at index 0 puts the false leaf before the true one, so the inner And(false, true)
    // is false and the Not is true. After index 0 is removed only the true leaf remains, and the
    // Not becomes false.
    not.addCondition(0, new Leaf(false));
    assertEquals(2, not.getConditionCount());
    assertTrue(not.evaluate());
    not.removeCondition(0);
    assertFalse(not.evaluate());
  }

  @Test
  public void asStringSettersTrimAndKeepTheOldValueOnUnknownNames()
  {
    VarSubsetCondition subset = new VarSubsetCondition();
    // Surrounding blanks are trimmed before matching, as the space, newline and tab cases show,
    // but the case must match exactly.
    subset.setMatchTypeAsString(" Partial ");
    assertSame(MatchType.PARTIAL, subset.getMatchType());
    subset.setCaseSensitivityAsString("Yes\n");
    assertSame(CaseSensitivity.YES, subset.getCaseSensitivity());
    VarInsideCondition inside = new VarInsideCondition();
    inside.setAreaTypeAsString("\tEllipse");
    assertSame(AreaType.ELLIPSE, inside.getAreaType());
    VariableTest test = new VariableTest();
    test.setTestOperatorAsString("GTE ");
    assertSame(TestOperator.GTE, test.getTestOperator());

    // Each unknown name throws IllegalArgumentException, and the assertion after it shows the
    // value set earlier is kept.
    assertRejected(() -> subset.setMatchTypeAsString("partial"));
    assertSame(MatchType.PARTIAL, subset.getMatchType());
    assertRejected(() -> subset.setCaseSensitivityAsString("No way"));
    assertSame(CaseSensitivity.YES, subset.getCaseSensitivity());
    assertRejected(() -> inside.setAreaTypeAsString("Circle"));
    assertSame(AreaType.ELLIPSE, inside.getAreaType());
    assertRejected(() -> test.setTestOperatorAsString(">="));
    assertSame(TestOperator.GTE, test.getTestOperator());
  }

  private static void assertRejected(Runnable setter)
  {
    try
    {
      setter.run();
      fail("an unknown name was accepted");
    }
    catch (IllegalArgumentException expected)
    {
    }
  }
}
