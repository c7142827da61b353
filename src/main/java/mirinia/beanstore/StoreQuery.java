package mirinia.beanstore;

import org.apache.lucene.search.Query;

import xomat.util.ParamRuntimeException;

/**
 * {@link StoreQuery} Subtypes are used to specify filters for 
 * an Index iteration. The static methods of this class create a {@link GenericQuery}
 * whose boolean formula can be extended by the methods of {@link GenericQuery}.
 */
public abstract class StoreQuery {
	
	/**
	 * Converts this node to a Lucene query. It is package-private, so only types in this package
	 * can act as query nodes.
	 */
	abstract Query getQuery();

	/**
	 * Tests whether a given propertyName is equal to the given property value.
	 * The property value should be stringable using {@link IndexProvider#convertToString(Object)}.
	 * @param propertyName
	 * @param propertyValue
	 * @return a new {@link GenericQuery} to be used as a boolean expression.
	 */
	public static GenericQuery is(String propertyName, Object propertyValue) {
        // Each factory wraps its leaf in a new BrackedSubQuery, so the result can be extended with
        // GenericQuery methods.
        KeywordQuery query = new KeywordQuery(propertyName, propertyValue);
        BrackedSubQuery subQuery = new BrackedSubQuery(query);
        return subQuery;
	}

	

	/**
	 * TextQuery searches the plain property-name field, while is() searches the "K_" prefixed
	 * field, so the two look at different fields.
	 */
	public static GenericQuery contains(String propertyName, String propertyValue) {
        TextQuery query = new TextQuery(propertyName, propertyValue);
        BrackedSubQuery subQuery = new BrackedSubQuery(query);
        return subQuery;
    }

    /**
     * Wraps a subquery into a new query.
     * The subquery may contain
     * relations or subexpressions of any kind.
     * @param stringMatches a {@link StoreQuery}.
     */
    public static GenericQuery matches(GenericQuery stringMatches) {
        if (!(stringMatches instanceof StoreQuery)) {
            String msg = "{0} only accepts subqueries of type {1} but you provided a subquery of type {2}";
            // The message names QueryBuilder as the class that rejected the subquery.
            throw new ParamRuntimeException(msg, QueryBuilder.class, StoreQuery.class.getName(), stringMatches.getClass().getName());
        }
        // Nesting keeps the given expression's own AND/OR grouping inside a single clause of the
        // new query.
        BrackedSubQuery subQuery = new BrackedSubQuery((StoreQuery)stringMatches);

        return subQuery;
    }

    /**
     * Allows for range filtering of properties via indexing.
     * The limits should be stringable using {@link IndexProvider#convertToString(Object)}.
     * A null limit leaves that side of the range open.

     * @param propertyName name of property to filter.
     * @param lowerLimit a lower limit in natural order.
     * @param upperLimit an upper limit in natural order.
     * @return a new {@link GenericQuery}.
     */
    public static GenericQuery inRange(String propertyName, Object lowerLimit, Object upperLimit) {
        RangeQuery query = new RangeQuery(propertyName, lowerLimit, upperLimit);
        BrackedSubQuery subQuery = new BrackedSubQuery(query);
        return subQuery;
    }

    /**
     * The text is parsed as Lucene query syntax. GenericQuery.andContains(text) instead builds a
     * FulltextQuery that only detects wildcards.
     */
    public static GenericQuery contains(String text) {
        ParsedQuery query = new ParsedQuery(text);
        BrackedSubQuery subQuery = new BrackedSubQuery(query);
        return subQuery;
    }
}
