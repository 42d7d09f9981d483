/*
 * Maps annotated entity classes to single-table JDBC operations. acquireClassPortrait scans a
 * class's @Table, @Column and @ID annotations once into a cached ClassPortrait. save, delete and
 * load then use that portrait with SimpleSqlGenerate for the SQL text and JdbcTemplate to run it,
 * reading and writing entity properties through Commons BeanUtils. Outcomes such as inserted,
 * loaded or isolate are recorded on the entity via setEntityStatus. The bean publishes itself in
 * the static instance during @PostConstruct, which is where Manipulator obtains it, so entities
 * must be created after the context has initialised this bean.
 */
package com.zenrora.o2;

import com.zenrora.tool.common.CodeBasedEnum;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

@Repository
public class Dator {

    private static final Logger log = LoggerFactory.getLogger(Dator.class);

    /**
     * Static holder that Manipulator reads in its field initializer; it stays null until init
     * runs.
     */
    public static Dator instance;

    /**
     * Keyed by class name; concurrent first scans of the same class may each scan and overwrite
     * the entry.
     */
    private static Map<String,ClassPortrait> portraitCache = new ConcurrentHashMap<>();

    @Autowired
    private JdbcTemplate jdbcTemplate;


    @PostConstruct
    public void init(){
        instance=this;
    }

    /**
     * Inserts or updates depending on the key. A null key, or one whose toString is "0", inserts;
     * anything else updates. Returns true only when exactly one row is affected; otherwise the
     * status becomes isolate, and an annotation error sets fatal.
     */
    public boolean save(Manipulator entity) {
        ClassPortrait portrait;
        try {
            portrait = acquireClassPortrait(entity.getClass());
        } catch (EntityDefinitionException e) {
            log.error("注解定义有误",e);
            entity.setEntityStatus(EntityStatus.fatal);
            return false;
        }
        List<Object> values = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        // Stays -1 unless the loop meets the key property; it is used only as the type of the key
        // argument appended for an update.
        int primaryKeyType=-1;
        try {
            for (Map.Entry<String, ClassPortrait.Property> entry : portrait.getPropertyMap().entrySet()) {
                String k = entry.getKey();
                ClassPortrait.Property property = entry.getValue();
                // The key is never one of the property values: it is bound last for an update and
                // filled from the generated key after an insert.
                if(portrait.getKeyProperty().equals(k)){
                    primaryKeyType=property.getSqlType();
                    continue;
                }
                Object v = PropertyUtils.getProperty(entity, k);
                // Related-entity property: the bound value is the related object's key, not the
                // object. If that key is still null and the object is a Manipulator, it is saved
                // first, recursing into this method, so its new key can be read back. Example: an
                // employee whose dept has a null id saves the dept, then binds the dept's new id.
                if(null!=v && StringUtils.isNotBlank(property.getKeyProperty())){
                    Object vv = PropertyUtils.getSimpleProperty(v, property.getKeyProperty());
                    if(null==vv){
                        if(v instanceof Manipulator){
                            ((Manipulator)v).save();
                            vv = PropertyUtils.getSimpleProperty(v, property.getKeyProperty());
                        }
                    }
                    // If the key is still null, the property contributes no argument at all.
                    v=vv;
                }
                // Null values are dropped, so values and types stay in step, and argument
                // positions follow this loop's iteration order.
                if (null != v) {
                    values.add(v);
                    types.add(property.getSqlType());
                }
            }
            int effected = 0;
            Object key = PropertyUtils.getProperty(entity, portrait.getKeyProperty());
            // Example: an Integer key of 0 or null inserts; a key of 17 updates.
            if(key!=null && !"0".equals(key.toString())){
                String sql = new SimpleSqlGenerate().update(portrait,entity);
                // For an update, enums are bound by their integer code; the insert path does the
                // same conversion inside its INTEGER case.
                values.replaceAll(o -> o instanceof CodeBasedEnum ? ((CodeBasedEnum)o).getCode() : o);
                // The key goes after all property values, with the SQL type recorded for it above.
                values.add(key);
                types.add(primaryKeyType);
                log.debug("sql for update: {}",sql);
                log.debug("arguments: {}",values.toString());
                effected=jdbcTemplate.update(sql, values.toArray(), ArrayUtils.toPrimitive(types.toArray(new Integer[0])));
                // Set before the row count is checked; a count other than 1 replaces it with
                // isolate below.
                entity.setEntityStatus(EntityStatus.updated);
            }else{
                String sql = new SimpleSqlGenerate().insert(portrait,entity);
                log.debug("sql for insert: {}",sql);
                log.debug("arguments: {}",values.toString());
                KeyHolder kh = new GeneratedKeyHolder();
                effected=jdbcTemplate.update((conn)->{
                    // RETURN_GENERATED_KEYS is what lets kh receive the key the driver creates for
                    // the new row.
                    PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                    for (int i=0;i<values.size();i++){
                        // Binds each value with a setter chosen by its SQL type. The casts assume
                        // the property's Java type matches: for example, a VARCHAR value must be a
                        // String or a ClassCastException is thrown. Unlisted types such as BIGINT,
                        // DECIMAL or BLOB fall to setObject.
                        switch (types.get(i)){
                            case Types.VARCHAR:
                            case Types.CHAR:
                                ps.setString(i+1, (String)values.get(i));
                                break;
                            case Types.INTEGER:
                                if(values.get(i) instanceof CodeBasedEnum) {
                                    ps.setInt(i+1, ((CodeBasedEnum)values.get(i)).getCode());
                                }else{
                                    ps.setInt(i+1, (Integer)values.get(i));
                                }
                                break;
                            case Types.FLOAT:
                                ps.setFloat(i+1, (Float)values.get(i));
                                break;
                            case Types.DOUBLE:
                                ps.setDouble(i+1, (Double)values.get(i));
                                break;
                            case Types.DATE:
                                // java.util.Date values are converted through their epoch
                                // milliseconds to the JDBC type the column declares.
                                ps.setDate(i+1, new java.sql.Date(((java.util.Date)values.get(i)).getTime()));
                                break;
                            case Types.TIME:
                                ps.setTime(i+1, new Time(((java.util.Date)values.get(i)).getTime()));
                                break;
                            case Types.TIMESTAMP:
                                ps.setTimestamp(i+1, new Timestamp(((java.util.Date)values.get(i)).getTime()));
                                break;
                            case Types.BOOLEAN:
                                ps.setBoolean(i+1, (Boolean)values.get(i));
                                break;
                            default:
                                ps.setObject(i+1, values.get(i));
                                break;
                        }
                    }return ps;
                },kh);
                // Writes the generated key back as an int, so the key property must accept an
                // Integer; a later save of the same entity then takes the update path.
                PropertyUtils.setProperty(entity, portrait.getKeyProperty(), kh.getKey().intValue());
                entity.setEntityStatus(EntityStatus.inserted);
            }
            // Exactly one affected row counts as success for both inserts and updates.
            if(effected==1){
                return true;
            }else{
                log.warn("无法向数据库中插入或更新数据: {}",entity);
                entity.setEntityStatus(EntityStatus.isolate);
                return false;
            }

        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // Reflection failures leave the entity status unchanged and fall through to return
            // false.
            log.error("获取实体类属性值异常",e);
        }
        return false;
    }


    /**
     * Deletes the row matching the entity's key property and returns true only when exactly one
     * row goes, which marks the entity deleted. A key that cannot be read sets fatal; zero rows
     * leaves the status as it was.
     */
    public boolean delete(Manipulator entity){
        ClassPortrait portrait;
        try {
            portrait = acquireClassPortrait(entity.getClass());
        } catch (EntityDefinitionException e) {
            log.error("注解定义有误",e);
            entity.setEntityStatus(EntityStatus.fatal);
            return false;
        }
        String sql = new SimpleSqlGenerate().delete(portrait);
        log.debug("sql for delete: {}",sql);
        Object value;
        try {
            value=PropertyUtils.getProperty(entity, portrait.getKeyProperty());
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            log.error("获取主键值异常: {}",entity,e);
            entity.setEntityStatus(EntityStatus.fatal);
            return false;
        }
        if(jdbcTemplate.update(sql,value)==1){
            entity.setEntityStatus(EntityStatus.deleted);
            return true;
        }else{
            log.debug("删除数据失败: {}",entity);
        }
        return false;
    }

    /**
     * Loads with no property filter, so every mapped property that is not used as a condition is
     * read from the row.
     */
    public boolean load(Manipulator entity){
        return load(entity,(String[])null);
    }

    /**
     * 从数据库中加载实体类对应的对象
     * 先根据实体类已设置的属性构建查询条件，然后将对应的数据库表的所有列映射到实体类的属性上
     * 附加properties用来指明哪些属性需要映射
     * @param entity
     * @return
     */
    public boolean load(final Manipulator entity, String... properties){
        ClassPortrait portrait;
        try {
            portrait = acquireClassPortrait(entity.getClass());
        } catch (EntityDefinitionException e) {
            log.error("注解定义有误",e);
            return false;
        }
        try{
            // describe yields every readable property, including unmapped getters such as class
            // and entityStatus; the filters below narrow it to the query conditions.
            Map<String, Object> describe = PropertyUtils.describe(entity);
            Map<String, ClassPortrait.Property> propertyMap = portrait.getPropertyMap();
            // Null properties, and a key of 0 as save() treats it, are never used as query conditions.
            describe.entrySet().removeIf(entry -> entry.getValue()==null
                    || entry.getKey().equals(portrait.getKeyProperty()) && "0".equals(entry.getValue().toString()));
            // A usable key becomes the only condition. Example: with id 5 and name set, the query
            // uses id alone, and name is then overwritten from the row.
            if(describe.containsKey(portrait.getKeyProperty())){
                describe.entrySet().removeIf(entry -> !entry.getKey().equals(portrait.getKeyProperty()));
            }else {
                // Without a key, every non-null mapped property becomes a condition; unmapped
                // getters drop out here.
                describe.entrySet().removeIf(entry -> entry.getValue() == null || !propertyMap.containsKey(entry.getKey()));
                describe.keySet().forEach(s -> {
                    // Conditions must be column values: a related entity is replaced by its key
                    // property and an enum by its integer code. If the key cannot be read, the
                    // stack trace is printed and the object itself stays as the argument.
                    if (propertyMap.get(s).getDataType().equals(DataType.bean)) {
                        Object value;
                        try {
                            value = PropertyUtils.getSimpleProperty(describe.get(s), propertyMap.get(s).getKeyProperty());
                        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                            e.printStackTrace();
                            return;
                        }
                        describe.put(s, value);
                    } else if (propertyMap.get(s).getDataType().equals(DataType.enu)) {
                        describe.put(s, ((CodeBasedEnum) describe.get(s)).getCode());
                    }
                });
            }
            // The arguments come from values() of the same map the generator receives, so the
            // condition properties and the arguments are drawn from one source.
            String sql = new SimpleSqlGenerate().select(portrait, describe, properties);
            log.debug("sql for select: {}",sql);
            // queryForObject expects one row. No row throws EmptyResultDataAccessException, which
            // is handled below as isolate; several rows throw an exception that is not caught
            // here. Returns true only when the mapper hands back the entity.
            return null != jdbcTemplate.queryForObject(sql, describe.values().toArray(), (resultSet, i) -> {
                // Fills each mapped property that was not a condition and, when properties is
                // given, is named in it. The status becomes loaded only if this loop finishes.
                for (Map.Entry<String, ClassPortrait.Property> en : portrait.getPropertyMap().entrySet()) {
                    if(describe.containsKey(en.getKey()))continue;//不覆盖原值
                    if(null!=properties && !Arrays.asList(properties).contains(en.getKey()))continue;//过滤包含的字段
                    ClassPortrait.Property p = en.getValue();
                    Object v;
                    // getInt, getFloat, getDouble and getBoolean return 0 or false for SQL NULL,
                    // so those properties are always set. getString, getTimestamp and getObject
                    // can return null, which leaves the property untouched.
                    switch (p.getDataType()){
                        case str:
                        case chr:
                            v=resultSet.getString(p.getColumn());
                            break;
                        case inte:
                            v=resultSet.getInt(p.getColumn());
                            break;
                        case fla:
                            v=resultSet.getFloat(p.getColumn());
                            break;
                        case doub:
                            v=resultSet.getDouble(p.getColumn());
                            break;
                        case date:
                            v=resultSet.getTimestamp(p.getColumn());
                            break;
                        case bool:
                            v=resultSet.getBoolean(p.getColumn());
                            break;
                        case bean:
                            Object instance;
                            try {
                                // A related entity is rebuilt as a new instance that holds only
                                // its key, read as an int from this column; its other properties
                                // stay unloaded.
                                instance = p.getType().newInstance();
                                int id = resultSet.getInt(p.getColumn());
                                PropertyUtils.setSimpleProperty(instance, p.getKeyProperty(), id);
                            } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                                e.printStackTrace();
                                return null;
                            }v=instance;
                            break;
                        default:
                            // Reached by enu, bt, lng, bigdecm and bytes; enum codes are converted
                            // to constants below.
                            v=resultSet.getObject(p.getColumn());
                            break;
                    }if(null==v){
                        continue;
                    }
                    try {
                        // An enum column holds a code, which must arrive as an Integer; the
                        // property type's constants are searched for a matching getCode, so 2
                        // becomes Gender.female. If no constant matches, the property is left
                        // unchanged.
                        if(DataType.enu.equals(p.getDataType())){
                            PropertyDescriptor descriptor = PropertyUtils.getPropertyDescriptor(entity, en.getKey());
                            Class clazz = descriptor.getPropertyType();
                            if(clazz.isEnum() && CodeBasedEnum.class.isAssignableFrom(clazz)){
                                for(Object o:clazz.getEnumConstants()){
                                    if(((CodeBasedEnum)o).getCode() == ((Integer)v).intValue()){
                                        PropertyUtils.setSimpleProperty(entity,en.getKey(),o);
                                        break;
                                    }
                                }continue;
                            }else{
                                // A property type that is not an enum implementing CodeBasedEnum
                                // aborts the mapping: the mapper returns null, so load reports
                                // false.
                                throw new EntityDefinitionException(clazz+" 不是枚举或 com.zenrora.tool.common.CodeBasedEnum");
                            }
                        }
                        PropertyUtils.setSimpleProperty(entity, en.getKey(), v);
                    } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                        log.error("无法设置实体类的属性",e);
                        return null;
                    } catch (EntityDefinitionException e) {
                        e.printStackTrace();
                        return null;
                    }
                }entity.setEntityStatus(EntityStatus.loaded);
                return entity;
            });
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            log.error("获取主键值异常: {}",entity,e);
            entity.setEntityStatus(EntityStatus.fatal);
        } catch (EmptyResultDataAccessException ex){
            // No matching row: the entity is marked isolate.
            entity.setEntityStatus(EntityStatus.isolate);
            return false;
        }
        // Reached after reflection failures while reading conditions, which set fatal.
        return false;
    }

    /**
     * 加载已持久化但未关联加载的属性
     * @param entity
     * @param properties
     * @return
     */
    public boolean xload(final Manipulator entity, String... properties){
        // No names given: this is a plain load of every property not used as a condition.
        if(properties==null || properties.length==0){//全部加载本实体已持久化但尚未被加载的属性
            //查询本实体key为加载过的属性（即设置过的属性）
            return load(entity,(String[])null);
        }
        else {
            ClassPortrait portrait;
            try {
                portrait = acquireClassPortrait(entity.getClass());
            } catch (EntityDefinitionException e) {
                log.error("注解定义有误",e);
                return false;
            }
            // Loads the complement, meaning every mapped property except those named; names that
            // are not mapped are simply ignored. Example: with mapped {id, name, age, dept},
            // xload("dept") loads id, name and age.
            Set<String> allProps = new HashSet<>(portrait.getPropertyMap().keySet());
            Arrays.stream(properties).forEach(allProps::remove);
            return load(entity,allProps.toArray(new String[0]));
        }
    }

    /**
     * A failed scan throws before anything is cached, so a faulty class is rescanned on every
     * call.
     */
    private ClassPortrait acquireClassPortrait(Class entityClass) throws EntityDefinitionException {
        //未做缓存时，始终扫描、解析注解
        ClassPortrait portrait = portraitCache.get(entityClass.getName());
        if(portrait==null){
            log.debug("scan for entity: {}",entityClass.getSimpleName());
            portrait=scanEntity(entityClass);
            portraitCache.put(entityClass.getName(),portrait);
        }return portrait;
    }


    /**
     * 扫描、解析注解
     * @param aClass
     * @return
     */
    private ClassPortrait scanEntity(Class<?> aClass) throws EntityDefinitionException {
        log.debug("scan for class: {}",aClass.getName());
        ClassPortrait cp = new ClassPortrait();
        // @Table is required. A value of "*" derives the table name from the simple class name,
        // e.g. OrderItem becomes order_item, and a non-blank schema prefixes it as schema.table.
        Table t = aClass.getAnnotation(Table.class);
        if(t==null){
            throw new EntityDefinitionException("entity "+aClass.getSimpleName()+" 未定义@Table注解");
        }cp.setTablename("*".equals(t.value())?camel2snake(aClass.getSimpleName()):t.value());
        if(StringUtils.isNotBlank(t.schema())){
            cp.setTablename(t.schema()+"."+cp.getTablename());
        }
        Map<String, ClassPortrait.Property> pmap = new HashMap<>();
        cp.setPropertyMap(pmap);
        // Only fields declared on this class are scanned, not inherited ones, and only those with
        // @Column become properties, keyed by field name.
        for(Field f:aClass.getDeclaredFields()){
            Column co = f.getAnnotation(Column.class);
            if(co!=null){
               log.debug("读取成员 {} 的 column 注解: {} ",f.getName(),co.value());
                // The first @Column field in getDeclaredFields order that carries @ID becomes the
                // key; later @ID fields are ordinary properties.
                if(StringUtils.isBlank(cp.getKeyProperty())){
                    ID id=f.getAnnotation(ID.class);
                    if(id!=null) {
                        cp.setKeyProperty(f.getName());
                        cp.setKeyColumn("*".equals(co.value())?camel2snake(f.getName()):co.value());
                    }
                }ClassPortrait.Property p = new ClassPortrait.Property();
                String cn = co.value();
                p.setColumn("*".equals(cn)?camel2snake(f.getName()):cn);
                DataType evaledDataType;
                // A non-blank keyProperty marks a related entity. Its SQL type comes from the
                // related class's declared field of that name, so keyProperty "id" on an int field
                // gives INTEGER; a missing field is a definition error.
                if(StringUtils.isNotBlank(co.keyProperty())){//复杂类型属性
                    p.setKeyProperty(co.keyProperty());
                    try {
                        evaledDataType=DataType.typeOf(f.getType().getDeclaredField(co.keyProperty()).getType().getName());
                        p.setType(f.getType());
                    } catch (NoSuchFieldException e) {
                        log.warn("无法获取复杂类型属性的主键数据类型",e);
                        throw new EntityDefinitionException("无法获取复杂类型属性的主键数据类型");
                    }
                    p.setDataType(DataType.bean);
                }else if(CodeBasedEnum.class.isAssignableFrom(f.getType())) {
                    p.setDataType(DataType.enu);
                    evaledDataType=DataType.enu;
                }else{
                    p.setDataType(DataType.typeOf(f.getType().getName()));
                    evaledDataType=p.getDataType();
                }if(-1!=co.sqlType()) {
                    p.setSqlType(co.sqlType());
                }else{
                    p.setSqlType(mapType2SqlType(evaledDataType));
                }pmap.put(f.getName(),p);
            }
        }
        return cp;
    }

    /**
     * Splits at character-type changes and joins the lowercased parts with underscores: "deptID"
     * becomes "dept_id" and "addr2" becomes "addr_2".
     */
    private String camel2snake(String columnName){
        String[] camelParts = StringUtils.splitByCharacterTypeCamelCase(columnName);
        String[] lowercaseCamelParts=Arrays.stream(camelParts).map(String::toLowerCase).toArray(String[]::new);
        return String.join("_",lowercaseCamelParts);
    }

    /**
     * bean and any unlisted type map to Types.NULL, which the insert binding sends through
     * setObject.
     */
    private int mapType2SqlType(DataType dataType){
        switch (dataType){
            case str:
                return Types.VARCHAR;
            case chr:
                return Types.CHAR;
            case inte:
            case enu:
                return Types.INTEGER;
            case bt:
                return Types.TINYINT;
            case lng:
                return Types.BIGINT;
            case fla:
                return Types.FLOAT;
            case doub:
                return Types.DOUBLE;
            case bigdecm:
                return Types.DECIMAL;
            case bytes:
                return Types.BLOB;
            case date:
                return Types.TIMESTAMP;
            case bool:
                return Types.BOOLEAN;
            default: return Types.NULL;
        }
    }
}
