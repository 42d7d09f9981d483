/*
 * Checked exception that carries only a message string.
 */
package com.zenrora.o2;

public class DataNotExistsException extends Exception {

    public DataNotExistsException(String s) {
        super(s);
    }
}
