/*
 * Checks the SQL text that SimpleSqlGenerate builds from a hand-made ClassPortrait for the user
 * table, and Gender's mapping from codes back to constants.
 */
package com.zenrora.o2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenrora.example.User;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SimpleSqlGenerateTest {

    /**
     * Key id and columns id, name and age in a LinkedHashMap, so the order of the properties is
     * fixed from run to run.
     */
    private ClassPortrait portrait() {
        ClassPortrait portrait = new ClassPortrait();
        portrait.setTablename("user");
        portrait.setKeyProperty("id");
        portrait.setKeyColumn("id");
        Map<String, ClassPortrait.Property> map = new LinkedHashMap<>();
        for (String name : new String[] {"id", "name", "age"}) {
            ClassPortrait.Property p = new ClassPortrait.Property();
            p.setColumn(name);
            map.put(name, p);
        }
        portrait.setPropertyMap(map);
        return portrait;
    }

    @Test
    void insertLeavesOutKeyAndNulls() {
        User user = new User();
        user.setId(5);
        user.setName("Bob");
        // The set key 5 and the null age are both left out, so name is the only inserted column.
        assertEquals("insert into user (name) values (?)", new SimpleSqlGenerate().insert(portrait(), user));
    }

    @Test
    void selectUsesSetKeyAlone() {
        Map<String, Object> ref = new HashMap<>();
        ref.put("name", "Bob");
        ref.put("id", 5);
        // Although name is also set, the where clause uses only the key when it is present; the
        // selected columns are exactly the names passed.
        assertEquals("select name,age from user where id=?", new SimpleSqlGenerate().select(portrait(), ref, "name", "age"));
    }

    @Test
    void genderCodeOfFallsBackToUnknow() {
        assertEquals(Gender.female, Gender.male.codeOf(2));
        // A code with no constant, such as 9, maps to unknow; codeOf on male returns female for 2,
        // so the result depends on the code, not on the constant it is called on.
        assertEquals(Gender.unknow, Gender.male.codeOf(9));
    }
}
