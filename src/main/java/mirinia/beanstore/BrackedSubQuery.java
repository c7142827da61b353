package mirinia.beanstore;

import java.util.LinkedList;
import java.util.List;

import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;

import xomat.util.ParamRuntimeException;

/**
 * Holds a flat formula q0 op0 q1 op1 q2. operators.get(i) joins queries i and i+1, so operators
 * always has one entry fewer than queries.
 */
class BrackedSubQuery extends StoreQuery implements GenericQuery {


    private enum Operator {
        AND,
        OR,
        ANDNOT,
        ORNOT
    }

    private List<StoreQuery> queries = new LinkedList<StoreQuery>();

    private List<Operator> operators = new LinkedList<Operator>();

    public BrackedSubQuery(StoreQuery firstQuery) {
        this.queries.add(firstQuery);
    }

    @Override
    @SuppressWarnings("deprecation")
    Query getQuery() {


        // Runs of AND/ANDNOT become one nested BooleanQuery of required and prohibited clauses.
        // Each run, and each query joined by OR, becomes an optional clause of the outer query, so
        // AND binds tighter than OR. Example: a OR b ANDNOT c gives optional a plus optional
        // (required b, prohibited c).
        BooleanQuery luceneQuery = new BooleanQuery();

        // Iterate over our queries, combining runs of ANDed clauses.
        int nextIndex = 0;

        while (nextIndex < queries.size()) {
            if (nextIndex < operators.size()
                    && (operators.get(nextIndex) == Operator.AND || operators.get(nextIndex) == Operator.ANDNOT)) {
                // We have a group of AND queries starting at nextIndex.  Find where it ends.
                BooleanQuery groupedAnds = new BooleanQuery();
                while (nextIndex < operators.size()
                        && (operators.get(nextIndex) == Operator.AND
                                || operators.get(nextIndex) == Operator.ANDNOT))
                {
                    // A query is prohibited only when the operator before it is ANDNOT. The first
                    // query of a run follows OR, or nothing, so it is required.
                    if (nextIndex > 0 && operators.get(nextIndex-1) == Operator.ANDNOT) {
                        groupedAnds.add(queries.get(nextIndex).getQuery(), false, true);
                    } else {
                        groupedAnds.add(queries.get(nextIndex).getQuery(), true, false);
                    }
                    nextIndex++;
                }
                // The inner loop stops at the last query of the run, whose following operator is
                // OR or absent. That query still belongs to the run. The loop ran at least once,
                // so nextIndex is still a valid query index here.
                if (nextIndex > 0 && operators.get(nextIndex-1) == Operator.ANDNOT) {
                    groupedAnds.add(queries.get(nextIndex).getQuery(), false, true);
                } else {
                    groupedAnds.add(queries.get(nextIndex).getQuery(), true, false);
                }
                nextIndex++;
                // required=false and prohibited=false make the whole group an optional clause.
                luceneQuery.add(groupedAnds, false, false);
            }
            else {
                // Reached for a query followed by OR, or for the last query when it is not part of
                // an AND run.
                luceneQuery.add(queries.get(nextIndex).getQuery(), false, false);
                nextIndex++;
            }
        }

        return luceneQuery;

    }

    /**
     * Returns this so that builder calls can be chained.
     */
    private GenericQuery addQuery(StoreQuery query, Operator operator) {
        queries.add(query);
        operators.add(operator);
        return this;
    }


	/**
     * Tests whether a given propertyName is equal to the given property value.
     * The property value should be stringable using {@link IndexProvider#convertToString(Object)}.
     * @param propertyName a property name
     * @param propertyValue the property value
     * @return this builder as a boolean expression
     */
    public GenericQuery orIs(String propertyName, Object propertyValue) {
		this.addQuery(new KeywordQuery(propertyName, propertyValue), Operator.OR);
		return this;
	}

    /**
     * Tests whether a given propertyName is equal to the given property value.
     * The property value should be stringable using {@link IndexProvider#convertToString(Object)}.
	 */
	public GenericQuery andIs(String propertyName, Object propertyValue) {
		return addQuery(new KeywordQuery(propertyName, propertyValue), Operator.AND);
	}

    /**
     * Tests whether a given propertyName is not equal to the given property value.
     * The property value should be stringable using {@link IndexProvider#convertToString(Object)}.
	 */
	public GenericQuery andNotIs(String propertyName, Object propertyValue) {
		return addQuery(new KeywordQuery(propertyName, propertyValue), Operator.ANDNOT);
	}

    /**
     * Tests whether the value of the named property contains the given string.
     * Note that you might need to use some wildcard characters for this to work.
	 */
	public GenericQuery orContains(String propertyName, String text) {
		return addQuery(new TextQuery(propertyName, text), Operator.OR);
	}

    /**
     * Tests whether the value of the named property contains the given string.
     * Note that you might need to use some wildcard characters for this to work.
     */
	public GenericQuery andContains(String propertyName, String text) {
		return addQuery(new TextQuery(propertyName, text), Operator.AND);
	}

    /**
     * Tests whether the value of the named property does not contain the given string.
     * Note that you might need to use some wildcard characters for this to work.
     */
	public GenericQuery andNotContains(String propertyName, String text) {
		return addQuery(new TextQuery(propertyName, text), Operator.ANDNOT);
	}

    /**
     * Tests whether the the fulltext content contains the given string.
     * Note that you might need to use some wildcard characters for this to work.
     * @param text string to seek
     */
	public GenericQuery orContains(String text) {
		return addQuery(new FulltextQuery(text), Operator.OR);
	}

	/**
     * Tests whether the the fulltext content contains the given string.
     * Note that you might need to use some wildcard characters for this to work.
	 * @param text string to seek
	 */
	public GenericQuery andContains(String text) {
		return addQuery(new FulltextQuery(text), Operator.AND);
	}

    /**
     * Tests whether the the fulltext content does not contain the given string.
     * Note that you might need to use some wildcard characters for this to work.
     * @param text string to seek
     */
	public GenericQuery andNotContains(String text) {
		return addQuery(new FulltextQuery(text), Operator.ANDNOT);
	}

    /**
     * Inserts a subquery into this query by OR.
     * @param genericQuery a {@link StoreQuery}.
     * @see StoreQuery#matches(GenericQuery)
     */
    public GenericQuery orMatches(GenericQuery genericQuery) {
        // Only StoreQuery subqueries can be added, because getQuery is needed to build the Lucene
        // query.
        if (!(genericQuery instanceof StoreQuery)) {
            String msg = "{0} only accepts subqueries of type {1} but you provided a subquery of type {2}";
            throw new ParamRuntimeException(msg, this, StoreQuery.class.getName(), genericQuery.getClass().getName());
        }
        return addQuery((StoreQuery)genericQuery, Operator.OR);
    }
    /**
     * Inserts a subquery into this query by AND.
     * @param genericQuery a {@link StoreQuery}.
     * @see StoreQuery#matches(GenericQuery)
     */
    public GenericQuery andMatches(GenericQuery genericQuery) {
        if (!(genericQuery instanceof StoreQuery)) {
            String msg = "{0} only accepts subqueries of type {1} but you provided a subquery of type {2}";
            throw new ParamRuntimeException(msg, this, StoreQuery.class.getName(), genericQuery.getClass().getName());
        }
        return addQuery((StoreQuery)genericQuery, Operator.AND);
    }

    /**
     * Inserts a subquery into this query by ANDNOT.
     * @param genericQuery a {@link StoreQuery}.
     * @see StoreQuery#matches(GenericQuery)
     */
    public GenericQuery andNotMatches(GenericQuery genericQuery) {
        if (!(genericQuery instanceof StoreQuery)) {
            String msg = "{0} only accepts subqueries of type {1} but you provided a subquery of type {2}";
            throw new ParamRuntimeException(msg, this, StoreQuery.class.getName(), genericQuery.getClass().getName());
        }
        return addQuery((StoreQuery)genericQuery, Operator.ANDNOT);
    }



}
