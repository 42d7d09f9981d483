package com.zenrora.o2;

/**
 * 描述属性的数据类型
 */
public enum DataType {

    str,

    chr,

    inte,

    bt,

    lng,

    fla,

    doub,

    bigdecm,

    /** byte[] */
    bytes,

    /** java.util.Date */
    date,

    bool,

    enu,

    bean;

    /**
     * Maps a Java type name as returned by Class.getName() to a DataType; any name not listed
     * falls to bean. A null argument throws NullPointerException from the string switch.
     */
    public static DataType typeOf(String type){
        switch (type){
            case "java.lang.String":
                return str;
            case "char":
            case "java.lang.Character":
                return chr;
            case "int":
            case "java.lang.Integer":
                return inte;
            case "byte":
            case "java.lang.Byte":
                return bt;
            case "long":
            case "java.lang.Long":
                return lng;
            case "float":
            case "java.lang.Float":
                return fla;
            case "double":
            case "java.lang.Double":
                return doub;
            case "java.math.BigDecimal":
                return bigdecm;
            case "boolean":
            case "java.lang.Boolean":
                return bool;
            // JVM name of byte[].
            case "[B":
                return bytes;
            case "java.util.Date":
                return date;
            // Matches only the interface name itself, not implementing enums; Dator checks
            // isAssignableFrom separately to find enums.
            case "com.zenrora.tool.common.CodeBasedEnum":
                return enu;
            default:
                return bean;
        }
    }
}
