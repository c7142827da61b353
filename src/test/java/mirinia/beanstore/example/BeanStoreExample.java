/*
 * Shows a round trip through the store. main opens a factory on the directory named by the first
 * argument and puts three books keyed by their titles through a KeyProvider. It then reads them
 * back by key and by several queries. The factory is shut down in a finally block, so the store
 * closes even when a call fails.
 */
package mirinia.beanstore.example;

import mirinia.beanstore.BeanStore;
import mirinia.beanstore.BeanStoreFactory;
import mirinia.beanstore.StoreQuery;

import java.io.File;

/**
 * Stores a few books in the directory given as the argument, and prints what a get, a keyword,
 * a text and a combined query return.
 */
public class BeanStoreExample {

    /**
     * The stored type. Each getter and setter pair makes a property, and year is an int whose
     * indexed form is its toString, such as 1851.
     */
    public static class Book {
        private String title;
        private String author;
        private int year;

        public Book() {
        }

        Book(String title, String author, int year) {
            this.title = title;
            this.author = author;
            this.year = year;
        }

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getAuthor() { return author; }
        public void setAuthor(String author) { this.author = author; }
        public int getYear() { return year; }
        public void setYear(int year) { this.year = year; }

        public String toString() {
            return title + " (" + author + ", " + year + ")";
        }
    }

    public static void main(String[] args) {
        File directory = new File(args[0]);
        directory.mkdirs();
        BeanStoreFactory factory = new BeanStoreFactory();
        factory.setStorageDirectory(directory);
        try {
            BeanStore<Book> books = factory.getBeanStore("books", Book.class);
            // The key of each book is its title, so get("Walden") below finds the third book.
            books.put(new BeanStore.KeyProvider<Book>() {
                public String getKey(Book book) {
                    return book.getTitle();
                }
            }, new Book("Moby Dick", "Herman Melville", 1851),
               new Book("Bartleby the Scrivener", "Herman Melville", 1853),
               new Book("Walden", "Henry David Thoreau", 1854));

            System.out.println("get(\"Walden\"): " + books.get("Walden"));
            // A keyword is indexed whole and unsplit, so the query must give the full name. Both
            // Melville books match.
            System.out.println("queryKeyword(author, Herman Melville): " + books.queryKeyword("author", "Herman Melville"));
            System.out.println("queryText(title, scrivener): " + books.queryText("title", "scrivener"));
            System.out.println("is(author, Herman Melville).andIs(year, 1851): "
                    + books.executeQuery(StoreQuery.is("author", "Herman Melville").andIs("year", 1851)));
            System.out.println("inRange(year, 1852, 1860): " + books.executeQuery(StoreQuery.inRange("year", 1852, 1860)));
        } finally {
            factory.shutDown();
        }
    }
}
