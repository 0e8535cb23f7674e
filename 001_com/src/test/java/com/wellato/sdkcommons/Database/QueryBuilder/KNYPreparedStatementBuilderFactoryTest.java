/*
 * Checks the SQL text and bound arguments that the prepared-statement builders produce for read,
 * distinct read, delete, insert, insert-or-replace and update. It also checks the error codes for
 * a missing builder type, empty column maps, an empty IN list and a null order-by entry. Column
 * maps are built in the callers' shape, and values() turns a statement's arguments into
 * "TYPE=value" text so that SQL types can be compared along with values.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KNYPreparedStatementBuilderFactoryTest {

    /** The column maps the callers pass: {column: value, "dataType": ObjectAttributeDataType}. */
    static List<LinkedHashMap<String, Object>> columns(Object... namesValuesAndTypes) {
        List<LinkedHashMap<String, Object>> columns = new ArrayList<>();
        // Takes the arguments in triples of name, value and type. With no arguments it returns an
        // empty list, which the refusal test relies on. A count that is not a multiple of three
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesValuesAndTypes.length; i += 3) {
            LinkedHashMap<String, Object> column = new LinkedHashMap<>();
            column.put((String) namesValuesAndTypes[i], namesValuesAndTypes[i + 1]);
            column.put("dataType", namesValuesAndTypes[i + 2]);
            columns.add(column);
        }
        return columns;
    }

    static KNYBasePreparedStatementBuilder builder(KNYPreparedStatementBuilderType type) throws KNYDatabaseException {
        return KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("item", type);
    }

    /**
     * Joins each argument as "TYPE=value" separated by spaces and trims the trailing space. For
     * example, two arguments render as "SQLINT=1 SQLREAL=1.5".
     */
    private static String values(KNYPreparedStatement statement) throws KNYDatabaseException {
        StringBuilder values = new StringBuilder();
        for (Pair<KNYSQLType, Object> value : statement.getValues()) {
            values.append(value.first).append('=').append(value.second).append(' ');
        }
        return values.toString().trim();
    }

    @Test
    public void buildersProduceTheSqlAndArgumentsOfTheirStatements() throws Exception {
        // An order-by entry maps a column to its direction, so {name: desc} renders as "[name]
        // DESC".
        HashMap<String, Object> byName = new HashMap<>();
        byName.put("name", "desc");
        // The two where maps are joined with AND, and limit 10 with offset 20 become placeholders.
        // The string arguments follow placeholder order: 7, a, 10, 20.
        KNYPreparedStatement read = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                .addProjectionColumns(Arrays.asList("id", "name"))
                .addWhereConditionMap(columns("id", 7, ObjectAttributeDataType.INTEGER, "name", "a", ObjectAttributeDataType.TEXT))
                .addOrderByMap(Collections.singletonList(byName))
                .addLimitCondition(10, 20)
                .build();
        assertEquals("SELECT [id], [name] FROM [item] WHERE [id] = ? AND [name] = ? ORDER BY [name] DESC LIMIT ? OFFSET ? ", read.getQuery());
        assertArrayEquals(new String[]{"7", "a", "10", "20"}, read.getStringValuesArray());

        ArrayList<Pair<KNYSQLType, Object>> ids = new ArrayList<>(Arrays.asList(new Pair<KNYSQLType, Object>(KNYSQLType.SQLINT, 1),
                new Pair<KNYSQLType, Object>(KNYSQLType.SQLINT, 2)));
        // NOT IN expands to one placeholder per list element, here two for ids 1 and 2.
        KNYPreparedStatement distinct = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeReadDistinct)
                .addWhereConditionBuilder(new KNYWhereConditionBuilder(new KNYConditionBuilder("id", KNYConditionalOperators.NOT_IN, ids).build()))
                .build();
        assertEquals("SELECT DISTINCT * FROM [item] WHERE [id] NOT IN ( ?, ? ) ", distinct.getQuery());
        assertArrayEquals(new String[]{"1", "2"}, distinct.getStringValuesArray());

        KNYPreparedStatement delete = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                .addLikeConditionMap(columns("name", "a%", ObjectAttributeDataType.TEXT)).build();
        assertEquals("DELETE FROM [item] WHERE [name] LIKE ? ", delete.getQuery());
        assertEquals("SQLTEXT=a%", values(delete));

        // INTEGER binds as SQLINT and NUMERIC as SQLREAL. The NULL type binds SQLDEFAULT with a
        // null value, yet the column is still listed.
        KNYPreparedStatement create = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)
                .addInsertValuesMap(columns("id", 1, ObjectAttributeDataType.INTEGER, "score", 1.5, ObjectAttributeDataType.NUMERIC,
                        "note", null, ObjectAttributeDataType.NULL)).build();
        assertEquals("INSERT INTO [item] ([id], [score], [note]) VALUES (?, ?, ?)", create.getQuery());
        assertEquals("SQLINT=1 SQLREAL=1.5 SQLDEFAULT=null", values(create));

        // The insert map supplies only the column names, id and name; its values 1 and "b" are not
        // bound. The flat bulk list is split into rows by column count, so 4 values over 2 columns
        // give 2 rows.
        KNYPreparedStatement replace = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace)
                .addInsertValuesMap(columns("id", 1, ObjectAttributeDataType.INTEGER, "name", "b", ObjectAttributeDataType.TEXT))
                .addBulkInsertColumnValues(new KNYBulkInsertColumnValuesBuilder(new ArrayList<>(Arrays.asList(ids.get(0),
                        new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, "x"), ids.get(1), new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, "y")))))
                .build();
        assertEquals("INSERT OR REPLACE INTO [item] ([id], [name]) VALUES (?, ?), (?, ?)", replace.getQuery());
        assertEquals("SQLINT=1 SQLTEXT=x SQLINT=2 SQLTEXT=y", values(replace));

        // BOOLEAN binds as SQLINT with the value true unchanged. SET arguments come before WHERE
        // arguments.
        KNYPreparedStatement update = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                .addUpdateColumnsMap(columns("name", "c", ObjectAttributeDataType.TEXT, "flag", true, ObjectAttributeDataType.BOOLEAN))
                .addWhereConditionMap(columns("id", 1, ObjectAttributeDataType.INTEGER)).build();
        assertEquals("UPDATE [item] SET [name] = ? , [flag] = ? WHERE [id] = ? ", update.getQuery());
        assertEquals("SQLTEXT=c SQLINT=true SQLINT=1", values(update));
    }

    @Test
    public void invalidBuilderTypesAndInputsAreRefused() throws Exception {
        try {
            // A null builder type is refused with 2900 before any builder exists.
            KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("item", null);
            fail();
        } catch (KNYDatabaseException e) {
            assertEquals(2900, e.getErrorCode());
        }
        // Both the create and update builders refuse being built from empty insert and update
        // maps.
        for (KNYPreparedStatementBuilderType type : new KNYPreparedStatementBuilderType[]{
                KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate}) {
            try {
                builder(type).addInsertValuesMap(columns()).addUpdateColumnsMap(columns()).build();
                fail(type.name());
            } catch (KNYDatabaseException e) {
                assertEquals(2900, e.getErrorCode());
            }
        }
        try {
            // An IN with an empty list is refused when the condition is built, with code 2902.
            new KNYConditionBuilder("id", KNYConditionalOperators.IN, new ArrayList<Pair<KNYSQLType, Object>>()).build();
            fail();
        } catch (KNYDatabaseException e) {
            assertEquals(2902, e.getErrorCode());
        }
        List<HashMap<String, Object>> orderBy = new ArrayList<>();
        // A null order-by entry is accepted when added, and the refusal comes from build with code
        // 2900.
        orderBy.add(null);
        try {
            builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead).addOrderByMap(orderBy).build();
            fail();
        } catch (KNYDatabaseException e) {
            assertEquals(2900, e.getErrorCode());
        }
    }
}
