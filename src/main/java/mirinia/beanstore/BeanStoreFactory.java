/*
 * Creates and caches one BeanStore per id, and all of them share a single transactional Berkeley
 * DB JE Environment. That Environment is opened lazily in the storage directory on the first
 * getBeanStore call. The storage directory must be set before that call and is fixed once the
 * environment exists. shutDown first shuts down every cached store and then closes the
 * environment.
 */
package mirinia.beanstore;

import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import xomat.util.ParamRuntimeException;

public class BeanStoreFactory {

    private static final Log log = LogFactory.getLog(BeanStoreFactory.class);

    /**
     * Stays null until initialize opens it, and setStorageDirectory treats a non-null value as
     * meaning the factory has already been used.
     */
    private Environment environment;

    private File storageDirectory;

    /**
     * Keyed by store id, and a store stays here once created, so each id maps to at most one
     * store.
     */
    private Map<String, BeanStore> idBeanStoreMap = new HashMap<String, BeanStore>();

    private void initialize() throws ParamRuntimeException {

        // Returns early, so each later call reuses the one environment that is already open.
        if (environment != null) {
            return;
        }

        if (storageDirectory == null) {
            String msg = "StorageDirectory of {0} must be set before it can be accessed";
            throw new ParamRuntimeException(msg, this);

        }

        try {
            EnvironmentConfig envConfig = new EnvironmentConfig();
            // allowCreate lets JE set up a new environment in a directory that holds none yet, and
            // transactional makes transactions available to the stores that share it.
            envConfig.setAllowCreate(true);
            envConfig.setTransactional(true);
            environment = new Environment(storageDirectory, envConfig);
        }
        catch (DatabaseException e) {
            String msg = "Failed to initialize {0} with storage directory {1}";
            throw new ParamRuntimeException(msg, this, this.storageDirectory, e);
        }

    }

    /**
     * Shuts down every store before closing the shared environment they use, if it was opened.
     */
    public void shutDown() {
        try {
            // Stores are shut down before the environment closes, because each store was given
            // this environment and works through it.
            for (BeanStore store : idBeanStoreMap.values()) {
                store.shutDown();
            }
            if (environment != null) {
                environment.close();
            }
        }
        catch (DatabaseException e) {
            String msg = "Failed to suhtdown {0} with storage directory {1}";
            throw new ParamRuntimeException(msg, this, this.storageDirectory, e);
        }
    }

    public BeanStore getBeanStore(String id, Class clazz) throws ParamRuntimeException {
        try {
            initialize();
            BeanStore store = idBeanStoreMap.get(id);
            // A store is built only on the first request for an id. A later call with the same id
            // returns that cached store even if it passes a different class.
            if (store == null) {
                store = new BeanStore();
                store.setFactory(this);
                store.setStoredClass(clazz);
                store.setId(id);

                // Hands the shared environment to the new store's storage provider, so all stores
                // use the same JE environment.
                store.getStorageProvider().setEnvironment(environment);

                idBeanStoreMap.put(id, store);
            }
            return store;
        }
        catch (RuntimeException e) {
            // Any runtime failure is rethrown with the id and class, including the
            // missing-directory error from initialize.
            String msg = "Failed to get BeanStore with id {0} for class {1}";
            throw new ParamRuntimeException(msg, id, clazz,e);
        }
    }

    public static void main(String[] args) {
        BeanStoreFactory factory = new BeanStoreFactory();
        factory.setStorageDirectory(new File("F:/dvb/bdb"));
    }

    public File getStorageDirectory() {
        return this.storageDirectory;
    }

    public void setStorageDirectory(File storageDirectory) {
        // Once the environment is open, its location is fixed, so any attempt to change the
        // directory fails.
        if (environment != null) {
            String msg = "You cannot change the storage directory of {0} after it already has been used";
            throw new ParamRuntimeException(msg, this);
        }
        this.storageDirectory = storageDirectory;
    }

}
