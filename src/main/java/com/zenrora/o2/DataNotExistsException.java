package com.zenrora.o2;

/**
 * The message passed in is not stored, so getMessage() returns null.
 */
public class DataNotExistsException extends Exception {

    public DataNotExistsException(String s) {
    }
}
