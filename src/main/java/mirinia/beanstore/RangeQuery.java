/*
 * Matches values of the keyword field "K_" plus the property name that lie between two limits.
 * Both limits are inclusive and converted to strings.
 */
package mirinia.beanstore;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;

public class RangeQuery extends AbstractPropertyQuery {
	
	private Object lowerLimit;
	
	private Object upperLimit;

	public RangeQuery(String propertyName, Object lowerLimit, Object upperLimit) {
		super();
		this.propertyName = propertyName;
		this.lowerLimit = lowerLimit;
		this.upperLimit = upperLimit;
	}

    @Override
    Query getQuery() {
		
		String fieldName = new StringBuilder("K_").append(super.getPropertyName()).toString();
		
    	Term lowerTerm = null;

    	// A null limit leaves its term null, which opens the range on that side.
    	if (this.lowerLimit != null) {
		    lowerTerm = new Term(fieldName, IndexProvider.convertToString(lowerLimit));
    	}

    	Term upperTerm = null;

    	if (upperLimit != null) {
    		upperTerm = new Term(fieldName, IndexProvider.convertToString(upperLimit));
    	}

    	// Lucene compares these terms as strings, so "10" sorts before "9". The final true makes
    	// both ends inclusive.
    	return new org.apache.lucene.search.RangeQuery(lowerTerm, upperTerm, true);
		
	}
    

}
