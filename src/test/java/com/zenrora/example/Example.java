/*
 * Starts the application context, recreates the user and dept tables, then takes one User through
 * insert, load by key, load by property, partial loads, update and delete, printing each call's
 * result and the entity afterwards.
 */
package com.zenrora.example;

import com.zenrora.Application;
import com.zenrora.o2.Gender;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Runs each o2 job once against the database of application.properties.
 */
public class Example {

    /**
     * Drops and recreates both tables, so every run starts from empty tables and fresh
     * auto_increment ids; DatorTest calls it before each test too.
     */
    public static void createTables(JdbcTemplate jdbcTemplate) {
        jdbcTemplate.execute("drop table if exists user");
        jdbcTemplate.execute("drop table if exists dept");
        jdbcTemplate.execute("create table dept (id int auto_increment primary key, level int, manager varchar(64))");
        jdbcTemplate.execute("create table user (id int auto_increment primary key, name varchar(64), age int,"
                + " gender int, dept int)");
    }

    public static void main(String[] args) {
        // try-with-resources closes the context when main returns or throws.
        try (ConfigurableApplicationContext context = SpringApplication.run(Application.class, args)) {
            createTables(context.getBean(JdbcTemplate.class));

            Dept dept = new Dept();
            dept.setLevel(3);
            dept.setManager("Ada");
            User user = new User();
            user.setName("Bob");
            user.setAge(30);
            user.setGender(Gender.male);
            // The dept has no id yet; saving the user gives the dept an id too, and the user row
            // stores that id, as DatorTest checks.
            user.setDept(dept);
            System.out.println("save (insert): " + user.save() + " " + user);

            User byKey = new User();
            byKey.setId(user.getId());
            System.out.println("load by key: " + byKey.load() + " " + byKey);

            User byName = new User();
            byName.setName("Bob");
            System.out.println("load by name: " + byName.load() + " " + byName);

            User some = new User();
            some.setId(user.getId());
            // Reads only name and age into a copy that has just the key set; the xload below reads
            // every column except name.
            System.out.println("load(name, age): " + some.load("name", "age") + " " + some);

            User rest = new User();
            rest.setId(user.getId());
            System.out.println("xload(name): " + rest.xload("name") + " " + rest);

            // byKey was loaded, so this save updates the existing row instead of inserting one.
            byKey.setAge(31);
            System.out.println("save (update): " + byKey.save() + " " + byKey);

            // Deletes the row just updated; afterwards the printed status reads deleted.
            System.out.println("delete: " + byKey.delete() + " " + byKey);
        }
    }
}
