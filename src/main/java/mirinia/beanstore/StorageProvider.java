package mirinia.beanstore;

import com.sleepycat.bind.EntryBinding;
import com.sleepycat.bind.tuple.StringBinding;
import com.sleepycat.je.Cursor;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.Environment;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.OperationStatus;
import com.sleepycat.je.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import xomat.util.ParamRuntimeException;

/**
 * Keeps the values of one BeanStore by key in a Berkeley DB JE database named by the store's id.
 * The database is opened on first use in the environment that the factory sets.
 */
class StorageProvider<StoredType> {

    private final BeanStore<StoredType> beanStore;

    private Environment environment;

    private Database database;

    private EntryBinding binding;

    StorageProvider(BeanStore<StoredType> beanStore) {
        this.beanStore = beanStore;
    }

    void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    private Database getDatabase() {
        if (this.database == null) {
            this.beanStore.checkProperties();
            DatabaseConfig dbConfig = new DatabaseConfig();
            dbConfig.setAllowCreate(true);
            dbConfig.setTransactional(true);
            this.database = this.environment.openDatabase(null, this.beanStore.getId(), dbConfig);
            // Simple types are kept by Java serialization, beans property by property.
            this.binding = this.beanStore.isNeedsIndexing()
                    ? new BeanSerializationBinding<StoredType>() : new JavaSerialitionBinding<StoredType>();
        }
        return this.database;
    }

    private static DatabaseEntry keyEntry(String key) {
        DatabaseEntry entry = new DatabaseEntry();
        StringBinding.stringToEntry(key, entry);
        return entry;
    }

    public void store(String key, StoredType value) {
        store(Collections.singletonList(key), Collections.singletonList(value));
    }

    /**
     * Stores all values in one transaction. Where a key repeats, its last value stays.
     */
    public void store(List<String> keys, List<StoredType> values) {
        write(keys, values);
    }

    public void delete(String key) {
        delete(Collections.singletonList(key));
    }

    public void delete(List<String> keys) {
        write(keys, null);
    }

    /**
     * Puts the values under the keys, or deletes the keys when values is null, in one
     * transaction.
     */
    private void write(List<String> keys, List<StoredType> values) {
        Database db = getDatabase();
        Transaction txn = this.environment.beginTransaction(null, null);
        try {
            Iterator<StoredType> valueIterator = values == null ? null : values.iterator();
            for (String key : keys) {
                if (valueIterator == null) {
                    db.delete(txn, keyEntry(key));
                } else {
                    DatabaseEntry valueEntry = new DatabaseEntry();
                    this.binding.objectToEntry(valueIterator.next(), valueEntry);
                    db.put(txn, keyEntry(key), valueEntry);
                }
            }
            txn.commit();
        } catch (RuntimeException e) {
            txn.abort();
            String msg = "Failed to write keys {0} to {1}";
            throw new ParamRuntimeException(msg, keys, this.beanStore, e);
        }
    }

    /**
     * @return the value stored under key, or null if there is none
     */
    @SuppressWarnings("unchecked")
    public StoredType get(String key) {
        DatabaseEntry valueEntry = new DatabaseEntry();
        if (getDatabase().get(null, keyEntry(key), valueEntry, LockMode.DEFAULT) != OperationStatus.SUCCESS) {
            return null;
        }
        return (StoredType) this.binding.entryToObject(valueEntry);
    }

    /**
     * @return the values in the order of the keys; missing keys are skipped
     */
    public List<StoredType> get(List<String> keys) {
        List<StoredType> values = new ArrayList<StoredType>(keys.size());
        for (String key : keys) {
            StoredType value = get(key);
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * @return all keys in the database's key order
     */
    public List<String> getAllKeys() {
        List<String> keys = new ArrayList<String>();
        Cursor cursor = getDatabase().openCursor(null, null);
        try {
            DatabaseEntry keyEntry = new DatabaseEntry();
            DatabaseEntry valueEntry = new DatabaseEntry();
            while (cursor.getNext(keyEntry, valueEntry, LockMode.DEFAULT) == OperationStatus.SUCCESS) {
                keys.add(StringBinding.entryToString(keyEntry));
            }
        } finally {
            cursor.close();
        }
        return keys;
    }

    public void shutDown() {
        if (this.database != null) {
            this.database.close();
            this.database = null;
        }
    }
}
