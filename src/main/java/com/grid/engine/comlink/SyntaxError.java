package com.grid.engine.comlink;

/**
 * A Parent Class For Syntax Errors
 * 
 */
public class SyntaxError extends Exception{

	private static final long serialVersionUID = -2832520971273226856L;

	public SyntaxError(String message){
	super(message);
    }
}
