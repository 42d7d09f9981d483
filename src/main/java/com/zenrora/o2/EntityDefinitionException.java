package com.zenrora.o2;

/**
 * Extends Throwable rather than Exception, so catch (Exception) blocks do not catch it.
 */
public class EntityDefinitionException extends Throwable {

    public EntityDefinitionException(String s) {
        super(s);
    }
}
