/*
 * A generic ArrayList subtype that adds nothing beyond its two constructors and a fixed serial
 * version id.
 */
package com.grid.engine.comlink;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class for a CLList
 * 
 */
public class CLList<E> extends ArrayList<E> 
			     implements Serializable{

    static final private long serialVersionUID = -78911158569247302L;

    // Constructors
    public CLList(int capacity){
	super(capacity);
    }

    public CLList(){
	super();
    }



}
