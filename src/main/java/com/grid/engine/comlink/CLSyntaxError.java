/*
 * A checked SyntaxError subtype whose message is the given code string, passed up unchanged.
 */
package com.grid.engine.comlink;

/**
 * Common Lisp Syntax Error
 * 
 */
public class CLSyntaxError extends SyntaxError{


	private static final long serialVersionUID = -4169965025408301688L;

	public CLSyntaxError(String code){
		super(code);
	}
}
