/*
 * Base class for persistable entities: each instance forwards save, delete, load and xload to the
 * Dator it captured at construction. It holds the EntityStatus that Dator updates through the
 * package-private setter, starting from fresh.
 */
package com.zenrora.o2;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Manipulator {

    private static final Logger log = LoggerFactory.getLogger(Manipulator.class);

    /**
     * Read when the object is constructed, so an entity built before Dator's init has run holds
     * null and its persistence calls throw NullPointerException.
     */
    private Dator dator = Dator.instance;

    @JsonIgnore
    private EntityStatus entityStatus = EntityStatus.fresh;

    public boolean save(){
        return dator.save(this);
    }

    public boolean delete(){
        return dator.delete(this);
    }

    public boolean load(){ return dator.load(this); }

    public boolean load(String... properties){ return dator.load(this,properties); }


    public boolean xload(String... properties){ return dator.xload(this,properties); }

    public EntityStatus getEntityStatus() {
        return entityStatus;
    }

    void setEntityStatus(EntityStatus entityStatus) {
        this.entityStatus = entityStatus;
    }
}
