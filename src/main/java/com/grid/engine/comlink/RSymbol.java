package com.grid.engine.comlink;

/**
 * Class for a RSymbol
 * 
 */
public class RSymbol extends Word {

	private static final long serialVersionUID = -5983502129903850556L;

	// Constructors
    public  RSymbol(String value){
	super(value);
    }

   
}
