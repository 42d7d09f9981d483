package com.zenrora.o2;

/**
 * Extends Throwable rather than Exception, so catch (Exception) blocks do not catch it.
 */
public class EntityDefinitionException extends Throwable {

    private String message;

    public EntityDefinitionException(String s) {
        super(s);
        this.message=s;
    }
}
