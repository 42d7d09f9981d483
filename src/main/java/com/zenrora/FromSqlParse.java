/*
 * Parses one fixed MySQL SELECT with Druid's statement parser, walks the parsed statement with a
 * schema-statistics visitor, and prints the columns and the ORDER BY columns the visitor
 * collected; the query itself has no ORDER BY clause.
 */
package com.zenrora;

import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.dialect.mysql.parser.MySqlStatementParser;
import com.alibaba.druid.sql.dialect.mysql.visitor.MySqlSchemaStatVisitor;

public class FromSqlParse {
    public static void main(String[] args) {
        String sql="SELECT u.ID, NAME, AGE, d.level FROM USER u inner join dept d WHERE ID = ? and d.manager=?";
        MySqlSchemaStatVisitor visitor = new MySqlSchemaStatVisitor();
        MySqlStatementParser parser = new MySqlStatementParser(sql);
        SQLStatement statement =parser.parseStatement();
        statement.accept(visitor);
        System.out.println(visitor.getColumns());
        System.out.println(visitor.getOrderByColumns());
    }
}
