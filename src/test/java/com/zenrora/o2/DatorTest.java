/*
 * Runs User, Dept and a few local entities against the real database from the Spring context. Each
 * test checks what a Manipulator call returns, which status it leaves, and what the raw rows hold
 * afterwards. Tables are recreated before every test. Helpers build saved users, key-only copies
 * and raw row maps through JdbcTemplate, which bypasses the mapping, so stored codes and foreign
 * keys can be compared directly.
 */
package com.zenrora.o2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenrora.Application;
import com.zenrora.example.Dept;
import com.zenrora.example.Example;
import com.zenrora.example.User;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(classes = Application.class)
@ExtendWith(OutputCaptureExtension.class)
class DatorTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Recreates user and dept before each test, so tests never see each other's rows and a count
     * of zero after delete holds.
     */
    @BeforeEach
    void tables() {
        Example.createTables(jdbcTemplate);
    }

    /**
     * Inserts through the mapping and fails the test at once if save returns false; the returned
     * user carries its generated id.
     */
    private User saved(String name, Integer age, Gender gender) {
        User user = new User();
        user.setName(name);
        user.setAge(age);
        user.setGender(gender);
        assertTrue(user.save());
        return user;
    }

    /**
     * A copy with only the key set, so load and save on it go by id and every other property
     * starts null.
     */
    private User byId(User user) {
        User u = new User();
        u.setId(user.getId());
        return u;
    }

    /**
     * Reads the stored row with plain SQL; gender comes back as its integer code and dept as the
     * referenced id.
     */
    private Map<String, Object> row(User user) {
        return jdbcTemplate.queryForMap("select * from user where id=?", user.getId());
    }

    @Test
    void contextSetsInstance() {
        // The Spring context must have set the static Dator.instance by the time a test runs.
        assertNotNull(Dator.instance);
    }

    @Test
    void insertSavesReferencedDeptFirstAndStoresGenderCode() {
        Dept dept = new Dept();
        dept.setManager("Ada");
        User user = new User();
        user.setName("Bob");
        user.setGender(Gender.female);
        user.setDept(dept);
        assertTrue(user.save());
        assertNotNull(user.getId());
        assertEquals(EntityStatus.inserted, user.getEntityStatus());
        assertNotNull(dept.getId());
        Map<String, Object> row = row(user);
        // female is stored as code 2; male is stored as 1, as a later test shows.
        assertEquals(2, row.get("gender"));
        assertEquals(dept.getId(), row.get("dept"));
        assertEquals("Ada", jdbcTemplate.queryForObject("select manager from dept where id=?", String.class, dept.getId()));
    }

    @Test
    void loadByKey() {
        User user = saved("Bob", 30, Gender.male);
        User loaded = byId(user);
        assertTrue(loaded.load());
        assertEquals(EntityStatus.loaded, loaded.getEntityStatus());
        assertEquals("Bob", loaded.getName());
        assertEquals(30, loaded.getAge());
        assertEquals(Gender.male, loaded.getGender());
    }

    @Test
    void loadBySetProperty() {
        // A second row, named Ann, makes sure load matches on name rather than taking the first
        // row.
        saved("Ann", 20, null);
        User user = saved("Bob", 30, null);
        User loaded = new User();
        loaded.setName("Bob");
        assertTrue(loaded.load());
        assertEquals(user.getId(), loaded.getId());
        assertEquals(30, loaded.getAge());
    }

    @Test
    void loadNamesReadsOnlyThose() {
        User loaded = byId(saved("Bob", 30, Gender.male));
        assertTrue(loaded.load("name"));
        assertEquals("Bob", loaded.getName());
        // Columns that were not named stay null even though the row has values for them.
        assertNull(loaded.getAge());
        assertNull(loaded.getGender());
    }

    @Test
    void xloadNamesReadsAllButThose() {
        User loaded = byId(saved("Bob", 30, Gender.male));
        assertTrue(loaded.xload("name"));
        // xload is the inverse of load with names: the named column stays null and all the others
        // are read.
        assertNull(loaded.getName());
        assertEquals(30, loaded.getAge());
        assertEquals(Gender.male, loaded.getGender());
    }

    @Test
    void xloadWithoutNamesReturnsWhatLoadReturns() {
        User loaded = byId(saved("Bob", 30, null));
        // With no names to exclude, xload reads every column, like load.
        assertTrue(loaded.xload());
        assertEquals("Bob", loaded.getName());
    }

    @Test
    void delete() {
        User user = saved("Bob", 30, null);
        assertTrue(user.delete());
        assertEquals(EntityStatus.deleted, user.getEntityStatus());
        assertEquals(0, jdbcTemplate.queryForObject("select count(*) from user", Integer.class));
        // The row is gone, so a second delete finds nothing and returns false.
        assertFalse(user.delete());
    }

    @Test
    void loadOfMissingKeyIsIsolate() {
        User user = new User();
        // Tables are recreated before each test, so id 404 does not exist; load returns false and
        // the status is isolate, not fatal.
        user.setId(404);
        assertFalse(user.load());
        assertEquals(EntityStatus.isolate, user.getEntityStatus());
    }

    static class Untabled extends Manipulator {
    }

    @Test
    void entityWithoutTableIsFatal(CapturedOutput output) {
        Untabled entity = new Untabled();
        assertFalse(entity.save());
        assertEquals(EntityStatus.fatal, entity.getEntityStatus());
        // The failure is reported on standard output, which OutputCaptureExtension captures.
        assertTrue(output.getOut().contains("entity Untabled"));
    }

    @Test
    void updateOfLoadedEntityWithEnum() {
        User loaded = byId(saved("Bob", 30, Gender.female));
        assertTrue(loaded.load());
        loaded.setAge(31);
        // The entity was loaded, so save updates it; the status becomes updated rather than
        // inserted.
        assertTrue(loaded.save());
        assertEquals(EntityStatus.updated, loaded.getEntityStatus());
        assertEquals(31, row(loaded).get("age"));
        // The gender code written by the first save survives the update as 2.
        assertEquals(2, row(loaded).get("gender"));
    }

    @Test
    void updateWritesOnlySetProperties() {
        User user = saved("Bob", 30, Gender.male);
        User changed = byId(user);
        // Only id and name are set on this copy; after save, the stored age 30 and gender code 1
        // are unchanged, so null properties are not written.
        changed.setName("Carl");
        assertTrue(changed.save());
        Map<String, Object> row = row(user);
        assertEquals("Carl", row.get("name"));
        assertEquals(30, row.get("age"));
        assertEquals(1, row.get("gender"));
    }

    @Test
    void loadByEnumProperty() {
        saved("Ann", 20, Gender.female);
        User user = saved("Bob", 30, Gender.male);
        User loaded = new User();
        // Matches rows by gender code; Ann is female, so only Bob's row matches.
        loaded.setGender(Gender.male);
        assertTrue(loaded.load());
        assertEquals(user.getId(), loaded.getId());
    }

    /**
     * Maps onto the existing dept table with a primitive int key, which cannot be null and
     * defaults to 0; level is not mapped.
     */
    @Table("dept")
    public static class PlainDept extends Manipulator {
        @ID
        @Column
        private int id;

        @Column
        private String manager;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getManager() {
            return manager;
        }

        public void setManager(String manager) {
            this.manager = manager;
        }
    }

    /**
     * With id left at 0, load still has to match by manager rather than look for id 0, and read
     * back the id that Dept got.
     */
    @Test
    void loadBySetPropertyWithPrimitiveKeyAtZero() {
        Dept dept = new Dept();
        dept.setManager("Ada");
        assertTrue(dept.save());
        PlainDept loaded = new PlainDept();
        loaded.setManager("Ada");
        assertTrue(loaded.load());
        assertEquals(dept.getId(), loaded.getId());
    }

    /**
     * schema places the table in the o2_archive database instead of the connection's default one.
     */
    @Table(value = "note", schema = "o2_archive")
    public static class Note extends Manipulator {
        @ID
        @Column
        private Integer id;

        @Column
        private Date written;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public Date getWritten() {
            return written;
        }

        public void setWritten(Date written) {
            this.written = written;
        }
    }

    /**
     * Creates the o2_archive database and an empty note table on each call, then saves one note
     * with the given time.
     */
    private Note savedNote(Date written) {
        jdbcTemplate.execute("create database if not exists o2_archive");
        jdbcTemplate.execute("drop table if exists o2_archive.note");
        jdbcTemplate.execute("create table o2_archive.note (id int auto_increment primary key, written datetime)");
        Note note = new Note();
        note.setWritten(written);
        assertTrue(note.save());
        return note;
    }

    @Test
    void tableSchemaIsUsed() {
        // With no note table in the default schema, the save can only succeed by writing to
        // o2_archive.note.
        jdbcTemplate.execute("drop table if exists note");
        Note note = savedNote(new Date());
        assertEquals(1, jdbcTemplate.queryForObject("select count(*) from o2_archive.note where id=?", Integer.class, note.getId()));
    }

    @Test
    void loadedDateKeepsItsTime() {
        // 1700000000000 ms is a whole number of seconds (remainder 0 mod 1000), so a datetime
        // column with no fractional seconds can hold it exactly, and the round trip is expected to
        // return the same value.
        Note note = savedNote(new Date(1700000000000L));
        Note loaded = new Note();
        loaded.setId(note.getId());
        assertTrue(loaded.load());
        assertEquals(1700000000000L, loaded.getWritten().getTime());
    }
}
