package mirinia.beanstore;

/**
 * Base of the queries that test one property, or the fulltext content when propertyName is
 * null, against a value. Subclasses build the Lucene query in getQuery().
 */
public abstract class AbstractPropertyQuery extends StoreQuery {

    protected String propertyName;

    protected Object propertyValue;

    public AbstractPropertyQuery() {
    }

    public AbstractPropertyQuery(String propertyName, Object propertyValue) {
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }

    public String getPropertyName() {
        return this.propertyName;
    }

    public Object getPropertyValue() {
        return this.propertyValue;
    }
}
