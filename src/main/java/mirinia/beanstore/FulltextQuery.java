/*
 * Builds a Lucene query that searches the fulltext field, whose name is the empty string, for the
 * given text. The text is converted to a string and becomes a TermQuery, or a WildcardQuery if it
 * contains wildcards.
 */
package mirinia.beanstore;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;

public class FulltextQuery extends AbstractPropertyQuery {


    public FulltextQuery(String text) {
        super(null, text);
    }

    @Override
    Query getQuery() {

        String stringValue = IndexProvider.convertToString(super.getPropertyValue());

        Term term = new Term("", stringValue);

        // Only use a wildcard query when the value contains wildcard characters
        if (stringValue.indexOf('?') < 0 && stringValue.indexOf('*') < 0) {
            // For example, "report" gives an exact TermQuery, while "rep*rt" or "rep?rt" falls
            // through to WildcardQuery.
            return new TermQuery(term);
        }
        else {
            return new WildcardQuery(term);
        }
    }

}
