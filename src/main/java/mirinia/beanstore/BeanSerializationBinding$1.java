/*
 * Declares an empty package-private class with no members.
 */
package mirinia.beanstore;

class BeanSerializationBinding$1 {}
