/*
 * Builds an exact-match Lucene TermQuery on a keyword field, with the value converted to a string
 * and not analysed or wildcard-expanded.
 */
package mirinia.beanstore;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public class KeywordQuery extends AbstractPropertyQuery {

    public KeywordQuery() {
        super();
    }

    /**
     * @param propertyName name of property to search
     * @param propertyValue value of property
     */
    public KeywordQuery(String propertyName, Object propertyValue) {
        super(propertyName, propertyValue);
    }

    @Override
    protected Query getQuery() {

        String stringValue = IndexProvider.convertToString(super.getPropertyValue());

        // Keyword fields carry a "K_" prefix, so property "color" with value "red" searches field
        // "K_color" for the term "red".
        Term term = new Term(new StringBuilder("K_").append(this.propertyName).toString(), stringValue);

        return new TermQuery(term);
    }

}
