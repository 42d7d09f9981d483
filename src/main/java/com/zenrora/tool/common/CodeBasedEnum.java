package com.zenrora.tool.common;

/**
 * An enum stored in the database by its integer code.
 */
public interface CodeBasedEnum<T> {

    int getCode();

    /**
     * Turns a stored code back into a value; any constant can answer.
     */
    T codeOf(int i);
}
