package com.grid.engine.comlink;

/**
 * A Syntax Error that tells the Syntax Error in R
 * 
 */
public class RSyntaxError extends SyntaxError{

	private static final long serialVersionUID = 916173699402562800L;

	public RSyntaxError(String code){
	super(code);
    }
}
