/*
 * Tree node for a parsed query that holds either one condition or child blocks, joined pairwise by
 * the logical operators.
 */
package com.renbedex.sdk.backend.datastore;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

//A class for handling mixed (AND, OR) conditions.
@Keep
class Block
{
	List<Block> blocks = new ArrayList<>();
	Condition condition = null;
	/**
	 * The operator at index i joins child blocks i and i+1 when the query is built.
	 */
	List<Operator> operators = new ArrayList<>();

	@Keep
	enum Operator
	{
		AND,
		OR
	}

	public Block()
	{
	}

	//MARK: Methods
	void setCondition(Condition condition)
	{
		this.condition = condition;
	}

	void addBlock(Block block)
	{
		this.blocks.add(block);
	}

	void addOperator(Operator operator)
	{
		this.operators.add(operator);
	}
}
