/*
 * Manages a keyed store of beans by pairing a storage provider, which holds values by string key,
 * with an index provider, which maps property queries back to keys. Writes and removals go to
 * storage first and then, unless indexing has been switched off, to the index. Queries get keys
 * from the index and then load the values from storage. setStoredClass decides whether and which
 * properties get indexed, and that choice only affects writes made after it runs.
 */
package mirinia.beanstore;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import xomat.util.ParamRuntimeException;

/**
 * A Bean store consists of a storage provider which keeps the beans by key
 * and an index provider which allows querying them by property values. 
 * The store provides an api for managing these two parts.
 * <p>
 * Stores of simple types (Strings, primitive wrappers, Date) are not indexed.
 * For bean classes all readable properties of simple type are indexed as 
 * keywords and String properties additionally as text, unless the indexed
 * properties are set explicitly.
 */

public class BeanStore<StoredType>  {

	/**
	 * Stores of simple types need no indexing; bean properties of simple
	 * types are indexed as keywords.
	 */
	private static final Class[] simpleTypes = {
		boolean.class, Boolean.class, 
		short.class, Short.class,
		int.class, Integer.class, 
		long.class, Long.class, 
		float.class, Float.class, 
		double.class, Double.class, 
		String.class, 
		char.class, Character.class,
		Date.class
	};

	/**
	 * Shared by every store instance and visible to the rest of the package.
	 */
	final static Log log = LogFactory.getLog(BeanStore.class);

	private BeanStoreFactory factory;
	private Class storedClass;
	private String id;
	private boolean propertiesHaveBeenChecked = false;

	/**
	 * Field initializers run in textual order, so while these providers are constructed,
	 * needsIndexing and indexAllProperties below still hold their default false.
	 */
	private StorageProvider<StoredType> storageProvider = new StorageProvider<StoredType>(this);
	private IndexProvider<StoredType>  indexProvider   = new IndexProvider<StoredType>(this);

	/**
	 * Cleared only by setStoredClass for simple stored types; it gates index updates in every put
	 * and remove, but queries never check it.
	 */
	private boolean needsIndexing = true;


	/**
	 * While true, setStoredClass fills the keyword and text index sets from the class's readable
	 * properties.
	 */
	private boolean indexAllProperties = true;


	/**
	 * Package-private, so a store is configured through the package-level setters, and
	 * checkProperties verifies that the factory and id are present.
	 */
	BeanStore() {}

	public void shutDown() {
		this.storageProvider.shutDown();
	}

	public static interface KeyProvider<StoredType> {
		String getKey(StoredType data);
	}

	/**
	 * Copies the varargs into a list and routes through the key-provider overload.
	 */
	public void put(KeyProvider<StoredType> keyProvider, StoredType... data) {
		put(keyProvider, arrayToList(data));
	}
	
	/**
	 * Keys are computed for every item before anything is stored, so a null key aborts the whole
	 * batch with nothing written. The data is iterated here and again in dataIterableToList, so it
	 * must be iterable more than once.
	 */
	public void put(KeyProvider<StoredType> keyProvider, Iterable<StoredType> data) {
		List<String> keyList = new LinkedList<String>();
		for (StoredType value : data) {
			String key = keyProvider.getKey(value);
			if (key == null) {
				String msg = "Failed to calculate key for data {0} with key provider {1}";
				throw new ParamRuntimeException(msg, data, keyProvider);
			}
			keyList.add(key);
		}
		put(keyList, data);		
	}

	/**
	 * Keys and values are paired by position; storage is written before the index.
	 */
	public void put(Iterable<String> keys, Iterable<StoredType> data) {		
		List<String> keyList = iterableToList(keys); 
		List<StoredType> dataList = dataIterableToList(data);

		this.storageProvider.store(keyList, dataList);
		if (this.needsIndexing) {
			this.indexProvider.updateIndex(keyList, dataList);
		}
	}

	public void put(String key, StoredType data) {
		this.storageProvider.store(key, data);
		if (this.needsIndexing) {
			this.indexProvider.updateIndex(key, data);
		}
	}

	public StoredType get(String key) {
		return this.storageProvider.get(key);
	}

	public List<StoredType> get(Iterable<String> keys) {
		return this.storageProvider.get(iterableToList(keys));
	}

	public List<StoredType> get(String... keys) {
		return this.storageProvider.get(arrayToList(keys));
	}

	public List<String> listKeys() {
		return this.storageProvider.getAllKeys();
	}

	/**
	 * Loads every value in one batch, in the order the storage provider lists its keys.
	 */
	public List<StoredType> listValues() {
		List<String> keys = this.storageProvider.getAllKeys();
		return this.storageProvider.get(keys);
	}

	/**
	 * Deletes from storage first, then from the index when indexing is on.
	 */
	public void remove(List<String> keys) {
		this.storageProvider.delete(keys);
		if (this.needsIndexing) {
			this.indexProvider.removeFromIndex(keys);
		}
	}

	public void remove(String key) {
		this.storageProvider.delete(key);
		if (this.needsIndexing) {
			this.indexProvider.removeFromIndex(key);
		}
	}

	/**
	 * Returns the first match or null, and does not check that the match is unique.
	 */
	public StoredType queryUniqueKeyword(String propertyName, Object value) {
		GenericQuery query = StoreQuery.is(propertyName, value);   
		return executeAndReturnFirstResult(query);
	}

	public List<StoredType> queryKeyword(String propertyName, Object value) {
		GenericQuery query = StoreQuery.is(propertyName, value);   
		return executeQuery(query);
	}

	public StoredType queryUniqueText(String propertyName, String value) {
		GenericQuery query = StoreQuery.contains(propertyName, value);
		return executeAndReturnFirstResult(query);
	}

	public List<StoredType> queryText(String propertyName, String value) {
		GenericQuery query = StoreQuery.contains(propertyName, value);
		return executeQuery(query);
	}

	private StoredType executeAndReturnFirstResult(GenericQuery query) {
		List<StoredType> results = executeQuery(query);
		if (results.isEmpty()) return null;
		return results.get(0);
	}

	/**
	 * Results follow the order of the keys returned by the index provider.
	 */
	public List<StoredType> executeQuery(GenericQuery query) {
		List<String> resultKeys = this.indexProvider.doApiQuery(query);
		return this.storageProvider.get(resultKeys);
	}

	void setId(String id) {
		this.id=id;
	}

	String getId() {
		return this.id;
	}

	/**
	 * Simple types turn indexing off. For beans, "class" (from getClass) and write-only properties
	 * are skipped. Strings are added to both the text and keyword sets because String is also
	 * simple. Example: name:String, age:int and tags:List give name as text plus keyword, age as
	 * keyword only, and tags as neither. Entries are added without clearing the sets, so explicit
	 * setters called afterwards replace these defaults.
	 */
	void setStoredClass(Class storedClass) {
		this.storedClass = storedClass;		
		if (isSimpleType(storedClass)) {
			this.needsIndexing=false;
		} else if (this.indexAllProperties) {
			try {
				BeanInfo beanInfo = Introspector.getBeanInfo(storedClass);
				for (PropertyDescriptor prop : beanInfo.getPropertyDescriptors()) {
					String propertyName = prop.getName();
					if (propertyName.equals("class")) continue;
					if (prop.getReadMethod() == null) continue;
					Class type = prop.getPropertyType();
					if (String.class.isAssignableFrom(type)) {
						this.indexProvider.getPropertiesToIndexAsText().add(propertyName);
					} 
					if (isSimpleType(type)) {
						this.indexProvider.getPropertiesToIndexAsKeywords().add(propertyName);
					} 
				}
			} catch (Exception e) {
				String msg = "Failed to introspect properties of class {0}";
				throw new ParamRuntimeException(msg,storedClass.getName(), e);
			}
		}

	}

	/**
	 * Checks whether the given class is assignable to one of the simple types.
	 * 
	 * @param clazz the class to check
	 * @return true if clazz is a simple type
	 */
	public static boolean isSimpleType(Class clazz) {
		// isAssignableFrom also matches subclasses, so a subclass of Date counts as simple; byte
		// and Byte are absent, so they do not.
		for (Class type : simpleTypes) {
			if (type.isAssignableFrom(clazz)) return true;
		}
		return false;
	}

	Class getStoredClass() {
		return this.storedClass;
	}

	void setFactory(BeanStoreFactory factory) {
		this.factory = factory;
	}

	BeanStoreFactory getFactory() {
		return this.factory;
	}

	void checkProperties() {
		// The flag is set only after both checks pass, so a failed check is repeated on the next
		// call.
		if (this.propertiesHaveBeenChecked) return;
		if (getFactory() == null) {
			String msg = "Factory of {0} must be set before it can be used";
			throw new ParamRuntimeException(msg, this);
		}
		if (getId() == null) {
			String msg = "UID of {0} must be set before it can be used";
			throw new ParamRuntimeException(msg, this);
		}	
		this.propertiesHaveBeenChecked = true;
	}

	public String toString() {
		return new StringBuilder()
		.append("BeanStore '")
		.append(getId())
		.append("' (stores instances of ")
		.append(getStoredClass())
		.append(")")
		.toString();
	}

	public void setPropertiesToIndexAsKeywords(String... propertyNames) {
		// Clears the set first, so this replaces both the defaults from setStoredClass and any
		// earlier explicit choice.
		this.indexProvider.getPropertiesToIndexAsKeywords().clear();
		for (String prop : propertyNames) {
			this.indexProvider.getPropertiesToIndexAsKeywords().add(prop);
		}
	}

	public void setPropertiesToIndexAsText(String... propertyNames) {
		this.indexProvider.getPropertiesToIndexAsText().clear();
		for (String prop : propertyNames) {
			this.indexProvider.getPropertiesToIndexAsText().add(prop);
		}
	}

	public static List<String> arrayToList(String... strings) {
		List<String> list = new ArrayList<String> (strings.length);
		for (String s : strings) {
			list.add(s);
		}
		return list;
	}

	public List<StoredType> arrayToList(StoredType... data) {
		List<StoredType> list= new ArrayList<StoredType>(data.length);
		for (StoredType d : data) {
			list.add(d);
		}
		return list;
	}


	private List<StoredType> dataIterableToList(Iterable<StoredType> data) {
		// Returns the caller's own List instance rather than a copy, so later changes to it are
		// visible to the providers' input.
		if (data instanceof List) return (List<StoredType>) data;
		List<StoredType> list= new LinkedList<StoredType>();
		for (StoredType d : data) {
			list.add(d);
		}
		return list;
	}

	public static List<String> iterableToList(Iterable<String> strings) {
		// Non-List iterables are copied once into a LinkedList, preserving their order.
		if (strings instanceof List) return (List<String>)strings;
		List<String> list= new LinkedList<String>();
		for (String s : strings) {
			list.add(s);
		}
		return list;
	}
	
	
	StorageProvider<StoredType> getStorageProvider() {
		return storageProvider;
	}
	
	IndexProvider<StoredType> getIndexProvider() {
		return indexProvider;
	}

	boolean isNeedsIndexing() {
		return needsIndexing;
	}

	
}
