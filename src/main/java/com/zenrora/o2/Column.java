package com.zenrora.o2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Bean属性与数据表列的关联注解
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /**
     * 列名。“*”表示列名与属性名相同
     */
    String value() default "*";

    /**
     * sql type, int value
     */
    int sqlType() default -1;

    /**
     * 实体类属性复杂类型时，用于关联一个列
     * 关联实体类、枚举类，可在此列出该实体（枚举）的主键属性名
     */
    String keyProperty() default "";

}
