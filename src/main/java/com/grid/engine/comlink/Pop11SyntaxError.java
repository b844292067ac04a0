/*
 * A SyntaxError subtype, and so a checked exception, that carries the given message unchanged.
 */
package com.grid.engine.comlink;

/**
 * Pop11 Syntax Error
 * 
 */
public class Pop11SyntaxError extends SyntaxError{

	private static final long serialVersionUID = -5592761261475699779L;

	public Pop11SyntaxError(String message) {
		super(message);
	}
}
