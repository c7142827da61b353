/*
 * Matches a property's text in a field named by the bare property name, without KeywordQuery's
 * "K_" prefix. The value becomes a WildcardQuery if it contains '?' or '*', and a TermQuery
 * otherwise.
 */
package mirinia.beanstore;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;

public class TextQuery extends AbstractPropertyQuery {
	
	private boolean detectWildcards = true;

	public TextQuery(String propertyName, String propertyValue) {
		super();
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}

    @Override
    protected Query getQuery() {
    	
		String stringValue = IndexProvider.convertToString(super.getPropertyValue());

    	// Property "title" with value "ab*" searches field "title" with a wildcard, while "abc"
    	// would need an exact term.
    	Term term = new Term(propertyName, stringValue);
    		
		// Only use a wildcard query when the value contains wildcard characters
		if (stringValue.indexOf('?') < 0 && stringValue.indexOf('*') < 0) {
			return new TermQuery(term);
		}
		else {
			return new WildcardQuery(term);
		}
	}
    

}
