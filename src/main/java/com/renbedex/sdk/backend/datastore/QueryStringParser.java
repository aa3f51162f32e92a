package com.renbedex.sdk.backend.datastore;

import android.support.annotation.Keep;

//A class for parsing query strings for collection searches.
@Keep
class QueryStringParser
{

	//MARK: Methods
	static Block findBlock(String query)
	{
		// If the query is null or empty then return null.
		if (query == null || query.length() == 0) {
			return null;
		}

		// Get rid of all of the spaces in the query string.
		query = query.replaceAll("\\s", "");

		// If no sub conditions exist add parentheses to the String
		if (query.indexOf("(") == -1) {
			// Wraps a bare condition, for example "status==1" becomes "(status==1)", so the
			// bracket scan below finds it.
			query = "(" + query + ")";
		}

		Block block = new Block();
		findBlock(query, block);

		return block;
	}

	private static void findBlock(String query, Block block) {
		// Keep recursing through string until AND and OR appear only within parameter brackets
		// When we find an AND or OR with parameter brackets surrounding them then we cut
		// the query into three parts Expression + OPERATOR + Expression and then simplify the
		// right Expression in the next recursion.
		if (query.length() == 0) {
			return;
		}

		// Operators are recognised only at the start of the remaining text and only as all-upper
		// or all-lower case.
		if (query.indexOf("AND") == 0 || query.indexOf("and") == 0) {
			block.addOperator(Block.Operator.AND);
			query = query.substring(3);
			findBlock(query, block);
			return;
		}
		if (query.indexOf("OR") == 0 || query.indexOf("or") == 0) {
			block.addOperator(Block.Operator.OR);
			query = query.substring(2);
			findBlock(query, block);
			return;
		}


		StringBuffer workingQueryBuffer = new StringBuffer(query);
		int bracketCount = 0;
		int startIndex = 0;
		int endIndex = 0;
		// Scans for the first balanced bracket pair. For "(a==1)OR(b==2)" it closes at index 5,
		// takes "a==1", then recurses on "OR(b==2)".
		for (int index = 0; index < workingQueryBuffer.length(); index++) {
			// if the current character is ( then increment bracket count
			if (workingQueryBuffer.substring(index, index+1).equals("(")) {
				if (bracketCount == 0) {
					startIndex = index + 1;
				}
				bracketCount++;
			}
			// if the current character is ) decrement bracket count
			if (workingQueryBuffer.substring(index, index+1).equals(")")) {
				bracketCount--;
				endIndex = index;
			}
			// if brackets close so are balanced then we know this is a condition
			if (bracketCount == 0 && startIndex < endIndex) {
				Condition condition = parseCondition(workingQueryBuffer.substring(startIndex, index));
				Block condBlock = new Block();
				if (condition != null) {
					condBlock.setCondition(condition);
					block.addBlock(condBlock);
					findBlock(workingQueryBuffer.substring(index+1), block);
					break;
				} else {
					// Bracketed text that is not a single condition is parsed into its own nested
					// block.
					findBlock(workingQueryBuffer.substring(startIndex, index), condBlock);
					block.addBlock(condBlock);
					findBlock(workingQueryBuffer.substring(index+1), block);
					break;
				}
			}
		}
	}

	private static Condition parseCondition(String conditionString) {
		// If the conditionString contains brackets it is a nested block, not a single condition
		if (conditionString.indexOf("(") > -1 || conditionString.indexOf(")") > 0) {
			return null;
		}

		Condition.Comparison comparison = null;
		String delimiter = null;
		// Two-character operators are checked before "<" and ">", so "a<=1" is not split on "<".
		// The index must be above 0, so an empty field name is rejected.
		if (conditionString.indexOf("==") > 0) {
			delimiter = "==";
			comparison = Condition.Comparison.EQUAL;
		} else if (conditionString.indexOf("!=") > 0) {
			delimiter = "!=";
			comparison = Condition.Comparison.NOT_EQUAL;
		} else if (conditionString.indexOf(">=") > 0) {
			delimiter = ">=";
			comparison = Condition.Comparison.GREATER_OR_EQUAL;
		} else if (conditionString.indexOf("<=") > 0) {
			delimiter = "<=";
			comparison = Condition.Comparison.LESS_THAN_OR_EQUAL_TO;
		} else if (conditionString.indexOf("<") > 0) {
			delimiter = "<";
			comparison = Condition.Comparison.LESS_THAN;
		} else if (conditionString.indexOf(">") > 0) {
			delimiter = ">";
			comparison = Condition.Comparison.GREATER;
		} else {
			return null;
		}

		String[] parts = conditionString.split(delimiter, -1);
		// Only text up to the second delimiter is used. For example "age>=18" gives field "age",
		// GREATER_OR_EQUAL and Integer 18.
		return new Condition(parts[0], comparison, parts[1]);
	}

}
