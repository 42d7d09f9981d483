/*
 * Maps a user row whose gender is stored as its enum code and whose department is stored as the
 * referenced Dept's key; toString adds the status that Manipulator keeps.
 */
package com.zenrora.example;

import com.zenrora.o2.Column;
import com.zenrora.o2.Gender;
import com.zenrora.o2.ID;
import com.zenrora.o2.Manipulator;
import com.zenrora.o2.Table;

@Table
public class User extends Manipulator {

    @ID
    @Column
    private Integer id;

    @Column
    private String name;

    @Column
    private Integer age;

    @Column
    private Gender gender;

    /**
     * keyProperty names the Dept field written to this column: saving puts dept.getId() here, as
     * DatorTest checks against the stored row.
     */
    @Column(keyProperty = "id")
    private Dept dept;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Dept getDept() {
        return dept;
    }

    public void setDept(Dept dept) {
        this.dept = dept;
    }

    @Override
    public String toString() {
        // getEntityStatus shows what the last save, load or delete left, such as inserted, loaded
        // or deleted.
        return "User{id=" + id + ", name=" + name + ", age=" + age + ", gender=" + gender + ", dept=" + dept
                + ", status=" + getEntityStatus() + "}";
    }
}
