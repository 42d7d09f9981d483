/*
 * Runtime annotation on a type giving its table name and schema, defaulting to "*" and an empty
 * schema.
 */
package com.zenrora.o2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
  /**
   * 表名
   */
  String value() default "*";

  /**
   * 模式
   */
  String schema() default "";

}
