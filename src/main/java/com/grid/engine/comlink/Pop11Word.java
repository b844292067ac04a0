/*
 * A serializable Word subtype whose constructor passes its string straight to the Word
 * constructor.
 */
package com.grid.engine.comlink;

import java.io.Serializable;

public class Pop11Word extends Word
                        implements Serializable{


    private static final long serialVersionUID = 1683651242163546046L;

    public Pop11Word(String value){
	super(value);
    }
}
