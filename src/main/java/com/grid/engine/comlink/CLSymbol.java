/*
 * A Word subtype built from a string, which it hands unchanged to the Word constructor.
 */
package com.grid.engine.comlink;

import java.io.Serializable;

/**
 * Class for Symbol Words
 * 
 */
public class CLSymbol extends Word
                      implements Serializable{

	private static final long serialVersionUID = -7838751631843189898L;

public CLSymbol(String value){
    super(value);

	   }

}
