/*
 * Maps one row of qti_block_mapping, pairing a question block with one question it holds, so a
 * block with several questions needs one record per question.
 */
package blackboard.persist.qti.asi;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.qti.asi.AsiObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * Record that maps a question to a block
 */
@Table(value="qti_block_mapping")
public class QtiBlockMapping  extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(QtiBlockMapping.class);

  /**
   * Both ids refer to AsiObject rows: this one to the block, _questionId to the question placed in
   * it.
   */
  @Column(value = "question_block_pk1", def="question_block_pk1")
  @RefersTo(AsiObject.class)
  private Id _questionBlockId;
  @Column(value="question_pk1", def="question_pk1")
  @RefersTo(AsiObject.class)
  private Id _questionId;

  public Id getQuestionBlockId()
  {
    return _questionBlockId;
  }

  public void setQuestionBlockId(Id questionBlockId)
  {
    _questionBlockId = questionBlockId;
  }

  public Id getQuestionId()
  {
    return _questionId;
  }

  public void setQuestionId(Id questionId)
  {
    _questionId = questionId;
  }
}
