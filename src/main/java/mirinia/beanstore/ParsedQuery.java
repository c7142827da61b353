/*
 * Parses free text in Lucene query syntax into a Lucene query, using StandardAnalyzer and the
 * empty-named field as the default field.
 */
package mirinia.beanstore;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;

import xomat.util.ParamRuntimeException;

public class ParsedQuery extends AbstractPropertyQuery {


    public ParsedQuery(String text) {
        super(null, text);
    }

    @Override
    Query getQuery() {

        String stringValue = IndexProvider.convertToString(super.getPropertyValue());

        try {
            QueryParser parser = new MultiFieldQueryParser("", new StandardAnalyzer());
            return parser.parse(stringValue);
        }catch(Exception e) {
            // Any parse failure, such as unbalanced brackets, is rethrown as a
            // ParamRuntimeException with the offending text.
            throw new ParamRuntimeException("Failed to parse query '"+stringValue+"'",e);
        }
    }



}
