/*
 * Builds parameterized SQL strings for insert, update, delete and select from a ClassPortrait's
 * table name, key and property-to-column map. Each method fills a map of placeholder values, and
 * StringSubstitutor replaces the ${...} names in one of the fixed templates. Insert and update
 * read the entity through PropertyUtils to leave out the key property and any null property. The ?
 * marks therefore follow the property map's iteration order, and callers must bind values in that
 * same order.
 */
package com.zenrora.o2;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class SimpleSqlGenerate {
  private static final Logger log = LoggerFactory.getLogger(SimpleSqlGenerate.class);

  /**
   * All templates use ${table}, and each method must put its template's other names in vars, since
   * StringSubstitutor leaves an unresolved variable as literal text.
   */
  public static final String INSERT_TEM = "insert into ${table} ${fields} values ${valueQMarks}";
  public static final String UPDATE_TEM = "update ${table} set ${field-value} where ${condition}";
  public static final String DELETE_TEM = "delete from ${table} where ${condition}";
  public static final String SELECT_TEM = "select ${fields} from ${table} where ${condition}";

  /**
   * 构造插入语句（预编译，实体条件）
   */
  public String insert(final ClassPortrait portrait, Object entity) {
    Map<String, String> vars = new HashMap<>();
    vars.put("table", portrait.getTablename());
    // Both joiners wrap their parts in parentheses. For example, key id plus properties name and
    // age, with age null, give fields (name) and marks (?) when column names equal property names.
    StringJoiner joiner = new StringJoiner(",", "(", ")");
    StringJoiner qmarks = new StringJoiner(",", "(", ")");
    portrait.getPropertyMap().forEach((k, v) -> {
      // 过滤ID
      if (k.equals(portrait.getKeyProperty()))
        return;
      // 过滤null字段
      if (isNull(entity, k))
        return;
      joiner.add(v.getColumn());
      qmarks.add("?");
    });
    vars.put("fields", joiner.toString());
    vars.put("valueQMarks", qmarks.toString());
    StringSubstitutor subs = new StringSubstitutor(vars);
    return subs.replace(INSERT_TEM);
  }

  /**
   * 构造更新语句（预编译，主键条件）
   */
  public String update(final ClassPortrait portrait, Object entity) {
    Map<String, String> vars = new HashMap<>();
    vars.put("table", portrait.getTablename());
    StringJoiner joiner = new StringJoiner(",");
    Map<String, ClassPortrait.Property> classProperties = portrait.getPropertyMap();
    classProperties.forEach((k, v) -> {
      // 过滤ID
      if (k.equals(portrait.getKeyProperty()))
        return;
      // Null columns are left out, as in insert; the caller binds the key last.
      if (isNull(entity, k))
        return;
      joiner.add(v.getColumn() + "=?");
    });
    vars.put("field-value", joiner.toString());
    // The key is the only where parameter, so its value is bound after all the set values.
    vars.put("condition", portrait.getKeyColumn() + "=?");
    StringSubstitutor subs = new StringSubstitutor(vars);
    return subs.replace(UPDATE_TEM);
  }

  /**
   * Reads the bean property by name. A read failure prints the trace and counts as non-null, so
   * that column stays in the statement.
   */
  private boolean isNull(Object entity, String k) {
    try {
      return PropertyUtils.getProperty(entity, k) == null;
    } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * 构造删除语句（预编译，主键条件）
   */
  public String delete(ClassPortrait portrait) {
    Map<String, String> vars = new HashMap<>();
    vars.put("table", portrait.getTablename());
    vars.put("condition", portrait.getKeyColumn() + "=?");
    StringSubstitutor subs = new StringSubstitutor(vars);
    return subs.replace(DELETE_TEM);
  }

  /**
   * 构造查询语句（预编译，Map条件；含主键时只按主键查询）
   */
  public String select(ClassPortrait portrait, Map<String, Object> refMap, String... requiredProperties) {
    Assert.notNull(refMap, "条件不能免");
    Map<String, String> vars = new HashMap<>();
    vars.put("table", portrait.getTablename());
    Map<String, ClassPortrait.Property> pm = portrait.getPropertyMap();
    // Null or empty varargs select every column with *. Unknown property names are skipped with a
    // warning rather than failing.
    if (requiredProperties == null || requiredProperties.length == 0) {
      vars.put("fields", "*");
    } else {
      StringJoiner j = new StringJoiner(",");
      Arrays.stream(requiredProperties).forEach(p -> {
        ClassPortrait.Property pro = pm.get(p);
        if (null == pro) {
          log.warn("属性 {} 不存在", p);
          return;
        }
        j.add(pro.getColumn());
      });
      vars.put("fields", j.toString());
    }
    // A key entry in refMap overrides every other entry: only the key column is compared, so the
    // other refMap values must not be bound.
    if (refMap.containsKey(portrait.getKeyProperty())) {
      vars.put("condition", portrait.getKeyColumn() + "=?");
    } else {
      StringJoiner j = new StringJoiner(" and ");
      // The ? marks follow refMap keySet iteration order, so values must be bound in that same
      // order.
      j.setEmptyValue("1=1");
      // An unknown key in refMap throws NullPointerException here; an empty refMap matches all rows.
      refMap.keySet().forEach(k -> j.add(pm.get(k).getColumn() + "=?"));
      vars.put("condition", j.toString());
    }
    StringSubstitutor subs = new StringSubstitutor(vars);
    return subs.replace(SELECT_TEM);
  }

}
