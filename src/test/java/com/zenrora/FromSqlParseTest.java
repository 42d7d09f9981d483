/*
 * Runs FromSqlParse.main with System.out redirected into a buffer, then checks that the printed
 * text names the parsed columns.
 */
package com.zenrora;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class FromSqlParseTest {

    @Test
    void printsColumns() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            FromSqlParse.main(new String[0]);
        } finally {
            // Restored in finally, so a main that throws does not leave later tests writing into
            // the buffer.
            System.setOut(out);
        }
        assertTrue(buffer.toString().contains("USER.ID"));
        assertTrue(buffer.toString().contains("dept.manager"));
    }
}
