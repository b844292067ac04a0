package com.grid.engine.comlink;

import java.io.Serializable;

/**
 * A word sent between a simulation client and the experiment server. The subclasses only mark
 * which language the word comes from; toString gives its value.
 */
public class Word implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String value;

    public Word(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
