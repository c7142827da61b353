/*
 * Times bulk work on a SampleBean store holding 1000 beans. setUp builds parallel lists of keys
 * and beans. One test runs single-key put, get and remove loops, the other the list-based put, get
 * and remove, each with a keyword query over longProperty in between. The StopWatch start and stop
 * calls are balanced so the outer label is closed last, and the correctness assertions sit outside
 * the timed sections.
 */
package mirinia.beanstore.test;

import mirinia.beanstore.BeanStore;
import mirinia.beanstore.SampleBean;

import java.util.LinkedList;
import java.util.List;

import xomat.util.StopWatch;

public class PerformanceTest extends BeanStoreTestBase {

    private static final int NUMBER = 1000;

    private List<String> keys = new LinkedList<String>();

    private List<SampleBean> values = new LinkedList<SampleBean>();

    @Override
    public void setUp() throws Exception {
        super.setUp();
        // Keys run from "KEY0" to "KEY999", and each bean's intProperty equals its index, which
        // gives the unordered result check a distinct int per bean to search by.
        for (int i = 0; i < NUMBER; i++) {
            keys.add("KEY" + i);
            SampleBean bean = new SampleBean();
            bean.setIntProperty(i);
            bean.setStringProperty("stringProperty" + i);
            values.add(bean);
        }
    }

    public void testSinglePutGetRemove() {
        BeanStore<SampleBean> store = factory.getBeanStore("beanStore", SampleBean.class);

        StopWatch.start("SINGLE INSERT TEST");
        StopWatch.start("inserting " + NUMBER + " beans in a row");
        for (int i = 0; i < NUMBER; i++) {
            store.put(keys.get(i), values.get(i));
        }
        StopWatch.stop();

        StopWatch.start("getting " + NUMBER + " beans in a row");
        for (int i = 0; i < NUMBER; i++) {
            store.get(keys.get(i));
        }
        StopWatch.stop();

        StopWatch.start("querying " + NUMBER + " beans...");
        // longProperty is never set in setUp, so every bean holds the same default value as
        // values.get(0), and the query must return all 1000.
        List<SampleBean> result = store.queryKeyword("longProperty", values.get(0).getLongProperty());
        StopWatch.stop();
        assertEquals(values.size(), result.size());
        assertResultIsCorrect(values, result, false);

        StopWatch.start("removing " + NUMBER + " beans in a row");
        for (int i = 0; i < NUMBER; i++) {
            store.remove(keys.get(i));
        }
        StopWatch.stop();
        // This second stop closes the outer "SINGLE INSERT TEST" section.
        StopWatch.stop();
    }

    public void testMultiplePutGetRemove() {
        BeanStore<SampleBean> store = factory.getBeanStore("beanStore", SampleBean.class);
        StopWatch.start("MULTI INSERT TEST");

        StopWatch.start("inserting " + NUMBER + " beans at once");
        store.put(keys, values);
        StopWatch.stop();

        StopWatch.start("getting " + NUMBER + " beans at once");
        List<SampleBean> result = store.get(keys);
        StopWatch.stop();
        assertResultIsCorrect(values, result, true);

        StopWatch.start("querying " + NUMBER + " beans...");
        result = store.queryKeyword("longProperty", values.get(0).getLongProperty());
        StopWatch.stop();
        assertEquals(values.size(), result.size());
        assertResultIsCorrect(values, result, false);

        StopWatch.start("removing " + NUMBER + " beans at once");
        store.remove(keys);
        StopWatch.stop();
        // After removing the list of keys, the multi-get is expected to return an empty list
        // rather than a list of nulls.
        assertEquals(0, store.get(keys).size());
        StopWatch.stop();
    }

}
