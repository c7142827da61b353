package mirinia.beanstore;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;

import xomat.util.ParamRuntimeException;

/**
 * Keeps a Lucene index of the property values of one BeanStore's beans, one document per key,
 * in a folder named by the store's id in the factory's storage directory. Keyword properties are
 * indexed untokenized under "K_" plus their name, text properties tokenized under their name, and
 * every indexed value again, tokenized, in the fulltext field with the empty name.
 */
class IndexProvider<StoredType> {

    /** '#' stands in no property name, so no property field can take this name. */
    private static final String KEY_FIELD = "#key";

    private static final String FULLTEXT_FIELD = "";

    private final BeanStore<StoredType> beanStore;

    private final List<String> propertiesToIndexAsKeywords = new ArrayList<String>();

    private final List<String> propertiesToIndexAsText = new ArrayList<String>();

    IndexProvider(BeanStore<StoredType> beanStore) {
        this.beanStore = beanStore;
    }

    List<String> getPropertiesToIndexAsKeywords() {
        return this.propertiesToIndexAsKeywords;
    }

    List<String> getPropertiesToIndexAsText() {
        return this.propertiesToIndexAsText;
    }

    /**
     * The string form of a value in the index. Dates get a fixed width form that sorts in time
     * order, anything else its toString().
     */
    public static String convertToString(Object value) {
        if (value instanceof Date) {
            return DateTools.dateToString((Date) value, DateTools.Resolution.MILLISECOND);
        }
        return value.toString();
    }

    private File getIndexDirectory() {
        return new File(this.beanStore.getFactory().getStorageDirectory(), this.beanStore.getId());
    }

    public void updateIndex(String key, StoredType value) {
        updateIndex(Collections.singletonList(key), Collections.singletonList(value));
    }

    /**
     * Replaces the documents of the keys. Where a key repeats, its last value is indexed.
     */
    public void updateIndex(List<String> keys, List<StoredType> values) {
        Map<String, StoredType> keyValueMap = new LinkedHashMap<String, StoredType>();
        Iterator<StoredType> valueIterator = values.iterator();
        for (String key : keys) {
            keyValueMap.put(key, valueIterator.next());
        }
        removeFromIndex(keys);
        File directory = getIndexDirectory();
        try {
            IndexWriter writer = new IndexWriter(directory, new StandardAnalyzer(), !IndexReader.indexExists(directory));
            try {
                for (Map.Entry<String, StoredType> entry : keyValueMap.entrySet()) {
                    writer.addDocument(createDocument(entry.getKey(), entry.getValue()));
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            String msg = "Failed to index keys {0} of {1}";
            throw new ParamRuntimeException(msg, keys, this.beanStore, e);
        }
    }

    private Document createDocument(String key, StoredType value) {
        Document document = new Document();
        document.add(new Field(KEY_FIELD, key, Field.Store.YES, Field.Index.UN_TOKENIZED));
        try {
            for (PropertyDescriptor prop : Introspector.getBeanInfo(value.getClass()).getPropertyDescriptors()) {
                String name = prop.getName();
                boolean keyword = this.propertiesToIndexAsKeywords.contains(name);
                boolean text = this.propertiesToIndexAsText.contains(name);
                Method getter = prop.getReadMethod();
                if (getter == null || !(keyword || text)) continue;
                Object propertyValue = getter.invoke(value);
                // Each element of an Iterable is indexed as a value of its own.
                Iterable<?> items = propertyValue instanceof Iterable
                        ? (Iterable<?>) propertyValue : Collections.singletonList(propertyValue);
                for (Object item : items) {
                    if (item == null) continue;
                    String string = convertToString(item);
                    if (keyword) {
                        document.add(new Field("K_" + name, string, Field.Store.NO, Field.Index.UN_TOKENIZED));
                    }
                    if (text) {
                        document.add(new Field(name, string, Field.Store.NO, Field.Index.TOKENIZED));
                    }
                    document.add(new Field(FULLTEXT_FIELD, string, Field.Store.NO, Field.Index.TOKENIZED));
                }
            }
        } catch (Exception e) {
            String msg = "Failed to read the properties of {0} to index them under key {1}";
            throw new ParamRuntimeException(msg, value, key, e);
        }
        return document;
    }

    public void removeFromIndex(String key) {
        removeFromIndex(Collections.singletonList(key));
    }

    public void removeFromIndex(List<String> keys) {
        File directory = getIndexDirectory();
        if (!IndexReader.indexExists(directory)) return;
        try {
            IndexReader reader = IndexReader.open(directory);
            try {
                for (String key : keys) {
                    reader.deleteDocuments(new Term(KEY_FIELD, key));
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            String msg = "Failed to remove keys {0} of {1} from the index";
            throw new ParamRuntimeException(msg, keys, this.beanStore, e);
        }
    }

    /**
     * @param query a {@link StoreQuery}
     * @return the keys of the matching beans
     */
    public List<String> doApiQuery(GenericQuery query) {
        List<String> keys = new ArrayList<String>();
        File directory = getIndexDirectory();
        if (!IndexReader.indexExists(directory)) return keys;
        try {
            IndexSearcher searcher = new IndexSearcher(directory.getPath());
            try {
                Hits hits = searcher.search(((StoreQuery) query).getQuery());
                for (int i = 0; i < hits.length(); i++) {
                    keys.add(hits.doc(i).get(KEY_FIELD));
                }
            } finally {
                searcher.close();
            }
        } catch (IOException e) {
            String msg = "Failed to query {0} with {1}";
            throw new ParamRuntimeException(msg, this.beanStore, query, e);
        }
        return keys;
    }
}
