/*
 * Builds a search expression as a flat, infix list of criteria and rejects any token that cannot
 * legally follow the previous one. Every public add method goes through addCriterion, which runs
 * validateType before appending. validateType keeps the last accepted type in lastType, and
 * nparenthese counts open parentheses. Callers add tokens left to right, chaining the returned
 * instance, then read the list back through getExpression.
 */
package com.lornelor.search;

import com.lornelor.search.Criterion.Type;

import java.util.ArrayList;
import java.util.List;

public class Criteria {
	
	/**
	 * Operator or parenthesis token that carries only a type and never sets a column.
	 */
	class LogicCriterion extends Criterion {

		LogicCriterion(Type type) {
			super(type);
		}
		
	}
	
	private List<Criterion> expression = new ArrayList<Criterion>();
	
	/**
	 * Type of the most recently accepted token; null means nothing has been accepted yet.
	 */
	private Type lastType = null;
	
	/**
	 * Number of left parentheses not yet closed, checked before a right parenthesis is accepted.
	 */
	private int nparenthese = 0;
	
	public Criteria addCriterion(Criterion criterion)throws SearchException {
		validateType(criterion.type);
		expression.add(criterion);
		return this;
	}
	
	public Criteria addAnd() throws SearchException {
		return addCriterion(new LogicCriterion(Type.AND));
	}
	
	public Criteria addOr() throws SearchException {
		return addCriterion(new LogicCriterion(Type.OR));
	}
	
	public Criteria addNot() throws SearchException {
		return addCriterion(new LogicCriterion(Type.NOT));
	}
	
	public Criteria addLeftParenthese() throws SearchException {
		nparenthese++;
		return addCriterion(new LogicCriterion(Type.LEFT_PARENTHESE));
	}
	
	public Criteria addRightParenthese() throws SearchException {
		// The post-decrement compares the old count: with one parenthesis open, 1 <= 0 is false,
		// so the token proceeds and the count drops to 0.
		if(nparenthese-- <= 0) 
			throw new SearchException();
		return addCriterion(new LogicCriterion(Type.RIGHT_PARENTHESE));
	}
	
	
	/**
	 * Acts as a state table on lastType: at the start, "(" or a field or NOT; after a field or
	 * ")", AND, OR or ")"; after "(" or AND/OR, a field, NOT or "("; after NOT, a field or "(".
	 * Example: NOT followed by AND matches no branch and throws. On success the new type becomes
	 * lastType.
	 */
	private void validateType(Type type) throws SearchException {
		if(lastType == null) {
			if(type == Type.LEFT_PARENTHESE || isFieldCriterion(type) || type == Type.NOT) {
				lastType = type;
				return;
			}
		} else if(isFieldCriterion(lastType) || lastType == Type.RIGHT_PARENTHESE) {
			if(isRightOperator(type) || type == Type.RIGHT_PARENTHESE) {
				lastType = type;
				return;
			}
		} else if(lastType == Type.LEFT_PARENTHESE || isRightOperator(lastType)) {
			if(isFieldCriterion(type) || type == Type.NOT || type == Type.LEFT_PARENTHESE) {
				lastType = type;
				return;
			}
		} else if(lastType == Type.NOT) {
			if(isFieldCriterion(type) || type == Type.LEFT_PARENTHESE) {
				lastType = type;
				return;
			}
		}
		
		// The message lists each accepted token as {column:TYPE}, or {TYPE} when it has no column,
		// followed by the rejected type.
		StringBuilder msg = new StringBuilder("Error occurs after ");
		for(Criterion c: expression) {
			msg.append("{");
			if(c.getColumn() != null) 
				msg.append(c.getColumn()).append(":");
			msg.append(c.type).append("}");
		}
		
		msg.append(" 后面不应该添加 ").append(type);
		throw new SearchException(msg.toString(),
				SearchException.ErrorCode.ERR_INVALID_SEARCH_EXPRESSION);
	}
	
	public static boolean isFieldCriterion(Type type) {
		return type == Type.TEXT
				|| type == Type.DATE
				|| type == Type.NUMBER;
	}
	
	/**
	 * Includes NOT, unlike isRightOperator, which only covers the binary AND and OR.
	 */
	public static boolean isLeftOperator(Type type) {
		return type == Type.AND
				|| type == Type.OR
				|| type == Type.NOT;
	}
	
	public static boolean isRightOperator(Type type) {
		return type == Type.AND
				|| type == Type.OR;
	}

	/**
	 * Returns the live list, so appending to it directly skips validateType.
	 */
	public List<Criterion> getExpression() {
		return expression;
	}

}
