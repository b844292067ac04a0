/*
 * A generic ArrayList subtype that adds only two constructors and a fixed serial version id.
 */
package com.grid.engine.comlink;

import java.util.ArrayList;

/**
 * Class for a Pop11List
 * 
 */
public class Pop11List<E> extends ArrayList<E> {

	private static final long serialVersionUID = -7437412429960357028L;

// Constructors
	public Pop11List(int size) {
		// The argument is the initial capacity, so the new list still starts empty.
		super(size);
	}

	public Pop11List() {
		super();
	}

}
