/*
 * Describes one entity class for Dator, which builds it once in scanEntity and then caches it: the
 * table name, which may carry a schema prefix, the key field and its column, and a map from field
 * name to Property. Each Property holds the column, the Java data type and the JDBC type that are
 * used when binding and reading values.
 */
package com.zenrora.o2;

import java.util.Map;

public class ClassPortrait {

    private String keyProperty;
    private String keyColumn;
    private String tablename;
    private Map<String,Property> propertyMap;

    public String getKeyProperty() {
        return keyProperty;
    }

    public String getKeyColumn() {
        return keyColumn;
    }

    public String getTablename() {
        return tablename;
    }

    public Map<String, Property> getPropertyMap() {
        return propertyMap;
    }

    public void setKeyProperty(String keyProperty) {
        this.keyProperty = keyProperty;
    }

    public void setKeyColumn(String keyColumn) {
        this.keyColumn = keyColumn;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public void setPropertyMap(Map<String, Property> propertyMap) {
        this.propertyMap = propertyMap;
    }

    static class Property{
        private Class type;
        private DataType dataType;
        private int sqlType;
        private String column;
        private String keyProperty;

        public Class getType() {
            return type;
        }

        public DataType getDataType() {
            return dataType;
        }

        public int getSqlType() {
            return sqlType;
        }

        public String getColumn() {
            return column;
        }

        public String getKeyProperty() {
            return keyProperty;
        }

        public void setType(Class type) {
            this.type = type;
        }

        public void setDataType(DataType dataType) {
            this.dataType = dataType;
        }

        public void setSqlType(int sqlType) {
            this.sqlType = sqlType;
        }

        public void setColumn(String column) {
            this.column = column;
        }

        public void setKeyProperty(String keyProperty) {
            this.keyProperty = keyProperty;
        }
    }
}
