package com.zenrora.o2;

/**
 * Extends Throwable rather than Exception, so catch (Exception) blocks do not catch it; the
 * message is held in a private field and not returned by getMessage().
 */
public class EntityDefinitionException extends Throwable {

    private String message;

    public EntityDefinitionException(String s) {
        this.message=s;
    }
}
