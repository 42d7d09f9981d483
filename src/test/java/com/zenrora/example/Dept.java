/*
 * Maps a department row with an auto-assigned id, a level and a manager name; User refers to it
 * through its dept column, which stores this key.
 */
package com.zenrora.example;

import com.zenrora.o2.Column;
import com.zenrora.o2.ID;
import com.zenrora.o2.Manipulator;
import com.zenrora.o2.Table;

@Table
public class Dept extends Manipulator {

    /**
     * The key column: insert leaves it out and the generated value is filled back in, as the tests
     * read getId() right after save.
     */
    @ID
    @Column
    private Integer id;

    @Column
    private Integer level;

    @Column
    private String manager;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    @Override
    public String toString() {
        // Leaves out the entity status, which User's toString adds for its own entity.
        return "Dept{id=" + id + ", level=" + level + ", manager=" + manager + "}";
    }
}
