package mirinia.beanstore;

/**
 * {@link GenericQuery} Objects are used to specify filters for 
 * an Index iteration. This interface contains methods to combine a {@link StoreQuery}
 * with other instances of {@link StoreQuery}.
 * 
 * <p>{@link GenericQuery} Objects are usually obtained by calling one of the static
 * factory methods of {@link StoreQuery}.
 *
 * @see StoreQuery
 */
public interface GenericQuery {

	/**
	 * Tests whether a given propertyName is equal to the given property value.
	 * The property value should be stringable using {@link IndexProvider#convertToString(Object)}.
	 * @return a {@link GenericQuery} to be used as a boolean expression.
	 */
    public GenericQuery andIs(String propertyName, Object propertyValue);

	/**
	 * Tests whether a given propertyName is equal to the given property value.
	 * The property value should be stringable using {@link IndexProvider#convertToString(Object)}.
	 * @return a {@link GenericQuery} to be used as a boolean expression
	 */
    public GenericQuery orIs(String propertyName, Object propertyValue);
    /**
     * Adds an equality test by ANDNOT, so matches are prohibited within the surrounding AND run.
     */
    public GenericQuery andNotIs(String propertyName, Object propertyValue);

	/**
     * Inserts a subquery into this query.
     * The subquery may contain
     * relations or subexpressions of any kind.
     * @param subQuery a {@link StoreQuery}.
     * @see StoreQuery#matches(GenericQuery)
     */
    public GenericQuery andMatches(GenericQuery subQuery);
    /**
     * Adds a subquery by OR. The implementation shown rejects anything that is not a StoreQuery
     * with a ParamRuntimeException.
     */
    public GenericQuery orMatches(GenericQuery subQuery);
    public GenericQuery andNotMatches(GenericQuery subQuery);

	/**
	 * Property text tests search the unprefixed property field, and a '?' or '*' in text makes
	 * them wildcard searches.
	 */
	public GenericQuery andContains(String propertyName, String text);
	public GenericQuery orContains(String propertyName, String text);
	public GenericQuery andNotContains(String propertyName, String text);

	/**
	 * These search the fulltext content rather than one property.
	 */
	public GenericQuery andContains(String text);
	public GenericQuery orContains(String text);
	public GenericQuery andNotContains(String text);


}
