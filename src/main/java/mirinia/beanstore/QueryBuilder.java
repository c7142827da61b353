package mirinia.beanstore;

/**
 * Has no members; referenced by {@link StoreQuery#matches(GenericQuery)} in its error message.
 *
 * @param <StoredType> type to be iterated over.
 */
public class QueryBuilder<StoredType> {
}
