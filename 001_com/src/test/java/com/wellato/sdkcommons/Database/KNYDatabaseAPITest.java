/*
 * Runs the database API against real SQLite files under Robolectric, once without options and once
 * with an encryption key. Each run checks single statements, prepared statements, transactions and
 * integers wider than 32 bits. Encrypted runs first set Build.CPU_ABI to x86_64 by reflection. A
 * third test checks that a non-string key and an unsupported ABI are refused with distinct error
 * codes. The shared helpers build the insert statement and run the same statement-and-transaction
 * sequence against any database.
 */
package com.wellato.sdkcommons.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Build;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KNYDatabaseAPITest {

    /**
     * Builds one map per column, holding the column name and its value, then a "dataType" entry.
     * The columns are id INTEGER, name TEXT and score NUMERIC, and the score is always 1.5.
     */
    private static KNYPreparedStatement insert(Object id, String name) throws KNYDatabaseException {
        List<LinkedHashMap<String, Object>> columns = new ArrayList<>();
        for (Object[] column : new Object[][]{{"id", id, ObjectAttributeDataType.INTEGER}, {"name", name, ObjectAttributeDataType.TEXT},
                {"score", 1.5, ObjectAttributeDataType.NUMERIC}}) {
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put((String) column[0], column[1]);
            map.put("dataType", column[2]);
            columns.add(map);
        }
        // The create-type builder produces an INSERT into item with one placeholder per column.
        return KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("item",
                KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate).addInsertValuesMap(columns).build();
    }

    private static void runOn(KNYDatabaseAPI database) throws Exception {
        // The table must exist before any insert. id is the primary key, which the duplicate
        // checks below rely on.
        database.executeQuery("CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT, score REAL)");
        database.executePreparedStatement(insert(1, "a"));
        // The read uses a raw where string, so the condition text goes into the SQL as written.
        KNYPreparedStatement select = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("item",
                KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead).addWhereConditionAsAString("[id] >= 1").build();
        // The expected row compares map against map. The id is read back as the boxed value equal
        // to 1, and the score as 1.5.
        HashMap<String, Object> row = new HashMap<>();
        row.put("id", 1);
        row.put("name", "a");
        row.put("score", 1.5);
        assertEquals(Arrays.asList(row), database.executeSelectPreparedStatement(select));

        // id 1 again breaks the primary key: the transaction rolls back the insert of id 2 too
        try {
            // Inserting id 2 succeeds, then the duplicate id 1 fails. The transaction must throw
            // and roll back both, leaving the count at 1.
            database.executePreparedStatementsAsTransaction(new ArrayList<>(Arrays.asList(insert(2, "b"), insert(1, "c"))));
            fail();
        } catch (KNYDatabaseException e) {
            assertEquals(2003, e.getErrorCode());
        }
        assertEquals(1, database.executeSelectQuery("SELECT * FROM item").size());
        // without a transaction the statements that succeed are kept
        database.executePreparedStatements(Arrays.asList(insert(2, "b"), insert(1, "c")));
        assertEquals(2, database.executeSelectQuery("SELECT * FROM item").size());
        try {
            // The DELETE succeeds but the second query names a table that does not exist. Rollback
            // must undo the DELETE, so both rows survive.
            database.executeQueriesAsTransaction(Arrays.asList("DELETE FROM item", "DELETE FROM nothing"));
            fail();
        } catch (KNYDatabaseException e) {
            assertEquals(2003, e.getErrorCode());
        }
        assertEquals(2, database.executeSelectQuery("SELECT * FROM item").size());
    }

    @Test
    public void plainAndEncryptedDatabasesRunStatementsAndTransactions() throws Exception {
        // No options means an unencrypted database.
        runOn(KNYDatabaseAPI.initializeDatabase(RuntimeEnvironment.getApplication(), "plain.db", null));

        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        HashMap<String, Object> options = new HashMap<>();
        options.put("deviceDbEncryptionKey", "secret");
        runOn(KNYDatabaseAPI.initializeDatabase(RuntimeEnvironment.getApplication(), "encrypted.db", options));
    }

    @Test
    public void integersBeyondThirtyTwoBitsAreStoredAndReadWhole() throws Exception {
        // 1700000000000 is larger than 2147483647, the largest int. assertEquals compares the
        // boxed Long against what is read back, so the value must come back whole as a Long.
        KNYDatabaseAPI plain = KNYDatabaseAPI.initializeDatabase(RuntimeEnvironment.getApplication(), "plain.db", null);
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        HashMap<String, Object> options = new HashMap<>();
        options.put("deviceDbEncryptionKey", "secret");
        KNYDatabaseAPI encrypted = KNYDatabaseAPI.initializeDatabase(RuntimeEnvironment.getApplication(), "encrypted.db", options);
        for (KNYDatabaseAPI database : Arrays.asList(plain, encrypted)) {
            database.executeQuery("CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT, score REAL)");
            database.executePreparedStatement(insert(1700000000000L, "a"));
            assertEquals(1700000000000L, database.executeSelectQuery("SELECT id FROM item").get(0).get("id"));
        }
    }

    @Test
    public void invalidConnectionOptionsAndDevicesAreRefused() throws Exception {
        HashMap<String, Object> options = new HashMap<>();
        // A key that is an Integer rather than a String is refused.
        options.put("deviceDbEncryptionKey", 42);
        try {
            KNYDatabaseAPI.initializeDatabase(RuntimeEnvironment.getApplication(), "a.db", options);
            fail();
        } catch (KNYDatabaseException e) {
            assertEquals(2475, e.getErrorCode());
        }
        options.put("deviceDbEncryptionKey", "secret");
        // Even with a string key, the "mips" ABI is refused when an encrypted database is
        // requested.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "mips");
        try {
            KNYDatabaseAPI.initializeDatabase(RuntimeEnvironment.getApplication(), "b.db", options);
            fail();
        } catch (KNYDatabaseException e) {
            assertEquals(2007, e.getErrorCode());
        }
    }
}
