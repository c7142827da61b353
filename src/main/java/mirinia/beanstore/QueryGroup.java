/*
 * An empty class that declares no fields or methods.
 */
package mirinia.beanstore;

public class QueryGroup {
}
