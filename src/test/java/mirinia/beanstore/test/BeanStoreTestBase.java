/*
 * Shared JUnit 3 base for the store tests: setUp gives every test a new BeanStoreFactory rooted in
 * a freshly named temporary directory, and tearDown shuts that factory down. assertResultIsCorrect
 * checks list length and then matches beans either position by position or, when order is
 * irrelevant, by searching the second list. Both paths end in assertSampleBeansMatch, which
 * compares fields by value and also demands that the compared beans are distinct objects.
 */
package mirinia.beanstore.test;

import mirinia.beanstore.BeanStoreFactory;
import mirinia.beanstore.SampleBean;

import java.io.File;
import java.util.List;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

public class BeanStoreTestBase extends TestCase {

    protected static final String KEY1 = "KEY1";

    protected static final String KEY2 = "KEY2";

    protected static final String KEY3 = "KEY3";

    private static final String KEY4 = "KEY4";

    protected static final String MISSING_KEY = "dfasdfxvb1";

    protected BeanStoreFactory factory;

    /**
     * The directory name carries the current time in milliseconds, so stores opened by name, such
     * as "beanStore", start without entries from earlier tests.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // prepareing a clean temp dir to work with.
        File systemTempDir = new File(System.getProperty("java.io.tmpdir"));
        File testTempDir = new File(systemTempDir, "tmp_BeanStoreTest_" + System.currentTimeMillis());
        testTempDir.mkdir();
        // deleteOnExit removes the directory at JVM exit only if it is empty by then.
        testTempDir.deleteOnExit();

        factory = new BeanStoreFactory();
        factory.setStorageDirectory(testTempDir);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        factory.shutDown();
    }

    /**
     * With orderingMatters true, beans are compared position by position; with false, each bean of
     * beans1 may appear anywhere in beans2. assertNotSame requires the two lists to be different
     * objects.
     */
    protected void assertResultIsCorrect(List<SampleBean> beans1, List<SampleBean> beans2, boolean orderingMatters) {
        assertNotNull(beans1);
        assertNotNull(beans2);
        assertNotSame(beans1, beans2);
        // do lists have same length?
        assertEquals(beans1.size(), beans2.size());

        // do all beans match?
        for (int i = 0; i < beans1.size(); i++) {
            if (!orderingMatters) {
                // check if beans1[i] is anywhere in beans2.
                boolean foundMatch = false;
                for (SampleBean bean2 : beans2) {
                    try {
                        // Candidates are first filtered by intProperty. A field mismatch throws
                        // AssertionFailedError, which is an Error rather than an Exception, so it
                        // needs its own catch below to move on to the next candidate.
                        if (beans1.get(i).getIntProperty() != bean2.getIntProperty()) continue;
                        assertSampleBeansMatch(beans1.get(i), bean2);
                        foundMatch = true;
                        break;
                    } catch (Exception e) {
                        // just try the next
                        continue;
                    } catch (AssertionFailedError e) {
                        // just try the next
                        continue;
                    }
                }
                assertTrue(foundMatch);
            } else {
                assertSampleBeansMatch(beans1.get(i), beans2.get(i));
            }
        }
    }

    protected void assertSampleBeansMatch(SampleBean bean, SampleBean bean2) {
        assertNotSame("BeanStore should not return the identical Object ", bean, bean2);
        // all members of retrieved bean look like the original bean.
        assertEquals(bean.isBooleanProperty(), bean2.isBooleanProperty());
        assertEquals(bean.getShortProperty(), bean2.getShortProperty());
        assertEquals(bean.getIntProperty(), bean2.getIntProperty());
        assertEquals(bean.getLongProperty(), bean2.getLongProperty());
        // Boxing selects assertEquals(Object, Object), so the floating values are compared with
        // equals and need no delta; Float.equals and Double.equals treat NaN as equal to NaN.
        assertEquals(Float.valueOf(bean.getFloatProperty()), Float.valueOf(bean2.getFloatProperty()));
        assertEquals(Double.valueOf(bean.getDoubleProperty()), Double.valueOf(bean2.getDoubleProperty()));
        assertEquals(bean.getStringProperty(), bean2.getStringProperty());
    }

}
