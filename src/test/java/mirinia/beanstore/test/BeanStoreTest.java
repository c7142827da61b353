/*
 * Exercises the BeanStore API through stores obtained from the inherited factory. Plain String and
 * Integer stores cover put, get, remove and listing, and SampleBean stores cover round trips,
 * keyword and text indexing, and queries composed with StoreQuery. Each test fills a store and
 * then checks results with the base class helpers, which require returned beans to be equal in
 * value but never the same instance. Beans put through keyProvider are keyed by their intProperty.
 * The date fields are fixed instants around one construction time, so equality and range queries
 * on dateProperty compare against exactly the stored values.
 */
package mirinia.beanstore.test;

import mirinia.beanstore.BeanStore;
import mirinia.beanstore.GenericQuery;
import mirinia.beanstore.SampleBean;
import mirinia.beanstore.StoreQuery;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class BeanStoreTest extends BeanStoreTestBase {

    private static final String LONG_PROPERTY = "longProperty";

    private static final String STRING_PROPERTY = "stringProperty";

    private static final String BOOLEAN_PROPERTY = "booleanProperty";

    /**
     * Keys each bean by its intProperty written in decimal, so a bean with intProperty 3 is stored
     * under "3". The query tests give every bean a distinct int value, so the varargs
     * put(keyProvider, ...) never overwrites one bean with another.
     */
    BeanStore.KeyProvider<SampleBean> keyProvider = new BeanStore.KeyProvider<SampleBean>() {
        public String getKey(SampleBean data) {
            return Integer.toString(data.getIntProperty());
        }
    };

    private Date now = new Date();

    /**
     * One day is 1000*60*60*24 = 86,400,000 ms. It is computed in int arithmetic before being
     * subtracted from the long time, which stays within int range up to 24 days; 25 days or more
     * would overflow before widening.
     */
    private Date yesterday = new Date(now.getTime() - (1000 * 60 * 60 * 24));

    private Date tomorrow = new Date(now.getTime() + (1000 * 60 * 60 * 24));

    private Date nextHour = new Date(now.getTime() + (1000 * 60 * 60));

    /**
     * Two days back is 172,800,000 ms, so this instant sorts before yesterday in the date range
     * query.
     */
    private Date toDaysAgo = new Date(now.getTime() - (1000 * 60 * 60 * 24 * 2));

    public void testStringBeanStore() throws Exception {
        BeanStore<String> stringStore = factory.getBeanStore("stringStore", String.class);
        String value = "Welt";

        // save and retrieve value.
        stringStore.put(KEY1, value);
        assertEquals(value, stringStore.get(KEY1));

        // key does not exist.
        assertNull(stringStore.get(MISSING_KEY));

        // save another value.
        String newValue = "Aloha";
        // Putting under an existing key replaces the earlier value rather than keeping both, which
        // the following get confirms by returning "Aloha".
        stringStore.put(KEY1, newValue);
        assertEquals(newValue, stringStore.get(KEY1));

        // remove a value.
        stringStore.remove(KEY1);
        // After remove, get on the same key behaves like a key that was never stored and yields
        // null.
        assertNull(stringStore.get(KEY1));

    }

    public void testMultipleGet() {
        BeanStore<String> stringStore = factory.getBeanStore("stringStore", String.class);
        String value1 = "Hallo";
        String value2 = "Welt";
        stringStore.put(KEY1, value1);
        stringStore.put(KEY2, value2);

        // Results follow the order of the requested keys, not storage order; the second get
        // below checks the reversed request.
        List<String> values = stringStore.get(KEY1, KEY2);
        assertNotNull(values);
        assertEquals(value1, values.get(0));
        assertEquals(value2, values.get(1));

        values = stringStore.get(KEY2, KEY1);
        assertNotNull(values);
        assertEquals(value1, values.get(1));
        assertEquals(value2, values.get(0));
    }

    public void testList() {
        BeanStore<String> stringStore = factory.getBeanStore("stringStore", String.class);
        String value1 = "Hallo";
        String value2 = "Welt";
        stringStore.put(KEY1, value1);
        stringStore.put(KEY2, value2);

        // The expected order, KEY1 before KEY2, is both the insertion order and the alphabetical
        // order of the keys, so this test does not tell which one listKeys follows. listValues is
        // expected to line up with it position by position.
        List<String> allKeys = stringStore.listKeys();
        assertEquals(2, allKeys.size());
        assertEquals(KEY1, allKeys.get(0));
        assertEquals(KEY2, allKeys.get(1));

        List<String> allValues = stringStore.listValues();
        assertEquals(2, allValues.size());
        assertEquals(value1, allValues.get(0));
        assertEquals(value2, allValues.get(1));
    }

    public void testMultiplePut() {
        BeanStore<String> stringStore = factory.getBeanStore("stringStore", String.class);
        List<String> keys = BeanStore.arrayToList(new String[] { KEY1, KEY2, KEY3 });
        List<String> values = BeanStore.arrayToList(new String[] { "Hallo", "Welt", "Tach" });
        // The two lists are paired by position, so KEY1 gets "Hallo", KEY2 gets "Welt" and KEY3
        // gets "Tach".
        stringStore.put(keys, values);
        assertEquals(values.get(0), stringStore.get(KEY1));
        assertEquals(values.get(1), stringStore.get(KEY2));
        assertEquals(values.get(2), stringStore.get(KEY3));

        // test duplicate key.
        keys = BeanStore.arrayToList(new String[] { KEY1, KEY1, KEY1 });
        // All three values go to KEY1 in list order. The expected result is the last one, "Tach",
        // so later entries in one multi-put overwrite earlier ones.
        stringStore.put(keys, values);
        // still correctly stored?
        assertEquals(values.get(2), stringStore.get(KEY1));
    }

    public void testIntBeanStore() throws Exception {
        BeanStore<Integer> intStore = factory.getBeanStore("intStore", Integer.class);
        int value = 2;

        // save and retrieve value.
        intStore.put(KEY1, Integer.valueOf(value));
        // intValue unboxes the result, so a null from get would surface here as a
        // NullPointerException rather than as an assertion failure.
        assertEquals(value, intStore.get(KEY1).intValue());

        // key does not exist.
        assertNull(intStore.get(MISSING_KEY));

    }

    public void testBeanBeanStore() throws Exception {
        BeanStore<SampleBean> beanStore = factory.getBeanStore("beanStore", SampleBean.class);
        SampleBean bean = new SampleBean();

        // add bean in store.
        beanStore.put(KEY1, bean);

        // retrieve bean again and check, it's not the same, but it looks the same.
        SampleBean bean2 = beanStore.get(KEY1);
        // The bean is expected back as a separate object with equal field values.
        assertSampleBeansMatch(bean, bean2);

        // null values, a null collection and null items come back as they were stored.
        bean.setDateProperty(null);
        // The second bean covers null handling: a null date, a null set, a null element appended
        // to the list, and an array whose first slot is null all have to come back as stored.
        bean.setSetProperty(null);
        bean.getListProperty().add(null);
        bean.setArrayProperty(new Integer[] { null, 1 });
        beanStore.put(KEY2, bean);
        bean2 = beanStore.get(KEY2);
        assertNull(bean2.getDateProperty());
        assertNull(bean2.getSetProperty());
        assertEquals(bean.getListProperty(), bean2.getListProperty());
        // Arrays.equals compares element by element and treats two null elements as equal, so both
        // the null slot and the value 1 are checked.
        assertTrue(Arrays.equals(bean.getArrayProperty(), bean2.getArrayProperty()));

        // key does not exist.
        assertNull(beanStore.get(MISSING_KEY));

        // remove value.
        beanStore.remove(KEY1);
        assertNull(beanStore.get(KEY1));
    }

    public void testBeanIterableProperty() throws Exception {
        BeanStore<SampleBean> beanStore = factory.getBeanStore("beanStore", SampleBean.class);
        // Declares listProperty and setProperty as keyword-indexed before any put. The queries
        // below expect a bean to be found by any single element of those collections, e.g.
        // "Erstens" alone out of the list.
        beanStore.setPropertiesToIndexAsKeywords("listProperty", "setProperty");
        SampleBean bean = new SampleBean();
        bean.getListProperty().add("Erstens");
        bean.getListProperty().add("Zweitens");

        bean.getSetProperty().add("Eins drin");
        bean.getSetProperty().add("Zwei drin");

        // add bean in store.
        beanStore.put(KEY1, bean);

        // retrieve bean again and check, it's not the same, but it looks the same.
        SampleBean bean2 = beanStore.get(KEY1);
        super.assertSampleBeansMatch(bean, bean2);

        // query for list property.
        List<SampleBean> results = beanStore.queryKeyword("listProperty", "Erstens");
        List<SampleBean> expected = beanStore.arrayToList(bean);
        assertResultIsCorrect(expected, results, false);

        // query for set property.
        results = beanStore.queryKeyword("setProperty", "Eins drin");
        expected = beanStore.arrayToList(bean);
        assertResultIsCorrect(expected, results, false);

        // add another bean - should still be found also when adding afterwards (not only when indexed at creation).
        bean2 = new SampleBean();
        bean2.getListProperty().add("Zweitens");
        beanStore.put(KEY2, bean2);
        // Both beans now hold "Zweitens" in their lists, so the query is expected to return both.
        // This shows that a bean put later is indexed the same way as the first.
        results = beanStore.queryKeyword("listProperty", "Zweitens");
        expected = beanStore.arrayToList(bean, bean2);
        assertResultIsCorrect(expected, results, false);
    }

    public void testMultipleBeanPut() {
        BeanStore<SampleBean> beanStore = factory.getBeanStore("beanStore", SampleBean.class);
        List<String> keys = BeanStore.arrayToList(new String[] { KEY1, KEY2, KEY3 });
        List<SampleBean> beans = new LinkedList<SampleBean>();
        SampleBean bean0 = new SampleBean();
        bean0.setStringProperty("prop0");
        beans.add(bean0);
        SampleBean bean1 = new SampleBean();
        bean1.setStringProperty("prop1");
        beans.add(bean1);
        SampleBean bean2 = new SampleBean();
        bean2.setStringProperty("prop2");
        beans.add(bean2);

        // test multiple put.
        beanStore.put(keys, beans);

        // test multiple get.
        List<SampleBean> result = beanStore.get(keys);
        // true requires the beans in the same order as the requested keys, KEY1 to KEY3.
        assertResultIsCorrect(beans, result, true);

        // test overwriting existing values.
        bean0.setStringProperty("newProp0");
        // The same in-memory beans are changed and put again under the same keys, so the next get
        // checks that the second multi-put overwrote all three entries.
        bean1.setStringProperty("newProp1");
        bean2.setStringProperty("newProp2");

        beanStore.put(keys, beans);
        // test multiple get again.
        result = beanStore.get(keys);
        assertResultIsCorrect(beans, result, true);

        // test duplicate key.
        keys = BeanStore.arrayToList(new String[] { KEY1, KEY1, KEY1 });
        beanStore.put(keys, beans);
        // Asking for KEY1 three times yields three results, one per requested key. The first must
        // match beans.get(2), the bean with "newProp2", because it was the last one written to
        // KEY1.
        result = beanStore.get(keys);
        assertEquals(3, result.size());
        // still correctly stored?
        assertSampleBeansMatch(beans.get(2), result.get(0));
    }

    public void testSimpleQueries() throws Exception {
        BeanStore<SampleBean> beanStore = factory.getBeanStore("beanStore", SampleBean.class);
        SampleBean bean = new SampleBean();

        // add bean in store.
        beanStore.put(KEY1, bean);

        // retrieve bean again and check, it's not the same, but it looks the same.
        SampleBean result = beanStore.queryUniqueKeyword(STRING_PROPERTY, bean.getStringProperty());
        // A keyword query on stringProperty with the bean's own value finds the single stored
        // bean.
        assertNotNull(result);
        assertSampleBeansMatch(bean, result);

        // search for int value.
        result = beanStore.queryUniqueKeyword("intProperty", bean.getIntProperty());
        // The int value is passed as is, so keyword queries also accept non-string values for a
        // numeric property.
        assertNotNull(result);
        assertSampleBeansMatch(bean, result);

        // key does not exist.
        assertNull(beanStore.queryUniqueKeyword(STRING_PROPERTY, MISSING_KEY));
        assertNull(beanStore.queryUniqueKeyword("intProperty", 0));

        // update bean and delete old index.
        String oldValue = bean.getStringProperty();
        bean.setStringProperty("Hula");
        beanStore.put(KEY1, bean);

        // Re-putting KEY1 with a changed stringProperty must drop the old index entry; if it
        // stayed, this query would still find the bean by its old value.
        assertNull(beanStore.queryUniqueKeyword(STRING_PROPERTY, oldValue));

        result = beanStore.queryUniqueKeyword(STRING_PROPERTY, bean.getStringProperty());
        assertNotNull(result);
        assertSampleBeansMatch(bean, result);

        // remove value.
        beanStore.remove(KEY1);
        // After remove, the bean must no longer be reachable through the index either, not only
        // through get.
        assertNull(beanStore.queryUniqueKeyword(STRING_PROPERTY, bean.getStringProperty()));

        // test text query.
        bean.setStringProperty("Honefanz atako manele");
        beanStore.put(KEY2, bean);
        // The stored value has three words, and the text query is expected to find the bean by the
        // single word "atako". A keyword query, by contrast, matches the whole value, as the "uno
        // aram dobo" query in testKeywordQueries shows by not returning "uno secio dobo".
        result = beanStore.queryUniqueText(STRING_PROPERTY, "atako");
        assertNotNull(result);
        assertSampleBeansMatch(bean, result);
    }

    public void testMultipleQueries() {
        BeanStore<SampleBean> beanStore = factory.getBeanStore("beanStore", SampleBean.class);
        SampleBean bean1 = new SampleBean();
        SampleBean bean2 = new SampleBean();

        beanStore.put(KEY1, bean1);
        beanStore.put(KEY2, bean2);

        List<SampleBean> expectedResult = new LinkedList<SampleBean>();
        expectedResult.add(bean1);
        expectedResult.add(bean2);

        // both beans are indexed.
        List<SampleBean> results = beanStore.queryKeyword(STRING_PROPERTY, bean1.getStringProperty());
        // Both beans are default-constructed, so they share one stringProperty value and a single
        // keyword query returns both.
        assertEquals(2, results.size());
        assertResultIsCorrect(expectedResult, results, false);

        // search for value that does not exist.
        results = beanStore.queryKeyword(STRING_PROPERTY, "this property will never have this value");
        assertEquals(0, results.size());

        // update first bean with new object.
        SampleBean bean3 = new SampleBean();
        beanStore.put(KEY1, bean3);
        expectedResult.remove(bean1);
        expectedResult.add(bean3);

        // search again - should now find the new bean.
        results = beanStore.queryKeyword(STRING_PROPERTY, bean1.getStringProperty());
        // Still two results: putting bean3 under KEY1 replaced bean1's index entry instead of
        // adding to it, otherwise three would be found.
        assertEquals(2, results.size());
        assertResultIsCorrect(expectedResult, results, false);

        // change the new bean - index should be updated.
        bean3.setStringProperty("ararch");
        beanStore.put(KEY1, bean3);
        expectedResult.remove(bean3);

        // search again - the changed bean should no longer be found.
        results = beanStore.queryKeyword(STRING_PROPERTY, bean1.getStringProperty());
        assertEquals(1, results.size());
        assertResultIsCorrect(expectedResult, results, false);
    }

    public SampleBean randomSampleBean() {
        SampleBean bean1 = new SampleBean();

        return bean1;

    }

    // ///////////////////////////////////////////////////////////// TESTS FOR USER-DEFINED QUERIES.

    public void testKeywordQueries() {
        BeanStore<SampleBean> beanStore = factory.getBeanStore("beanStore", SampleBean.class);

        // The expected results below treat the constructor arguments as stringProperty,
        // intProperty, longProperty and dateProperty. bean1 and bean2 share "uno aram dobo", bean1
        // and bean4 share long 333333, and bean4 and bean5 share the date tomorrow.
        SampleBean bean1 = new SampleBean("uno aram dobo", 1, 333333, now);
        SampleBean bean2 = new SampleBean("uno aram dobo", 2, 111111, yesterday);
        SampleBean bean3 = new SampleBean("uno secio dobo", 3, 444444, now);
        SampleBean bean4 = new SampleBean("uno sero pedo", 4, 333333, tomorrow);
        SampleBean bean5 = new SampleBean("uno sero pedo", 5, 222222, tomorrow);
        bean1.setBooleanProperty(false);

        // Each bean is stored under its intProperty via keyProvider, giving keys "1" to "5".
        beanStore.put(keyProvider, bean1, bean2, bean3, bean4, bean5);

        GenericQuery query = StoreQuery.is(STRING_PROPERTY, "uno aram dobo");
        List<SampleBean> expected = beanStore.arrayToList(bean1, bean2);
        List<SampleBean> results = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, results, false);

        // Only bean1 is set to false, so the expected list for true relies on a new SampleBean's
        // booleanProperty being true.
        query = StoreQuery.is(BOOLEAN_PROPERTY, true);
        expected = beanStore.arrayToList(bean2, bean3, bean4, bean5);
        results = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, results, false);

        query = StoreQuery.is(BOOLEAN_PROPERTY, false);
        expected = beanStore.arrayToList(bean1);
        results = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, results, false);

        query = StoreQuery.is(LONG_PROPERTY, 333333);
        expected = beanStore.arrayToList(bean1, bean4);
        results = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, results, false);

        // The shared tomorrow field gives bean4 and bean5 the identical instant, so an equality
        // query on it finds both.
        query = StoreQuery.is("dateProperty", tomorrow);
        expected = beanStore.arrayToList(bean4, bean5);
        results = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, results, false);

        // andIs narrows the match: of bean1 and bean2, only bean1 also has long 333333.
        query = StoreQuery.is(STRING_PROPERTY, "uno aram dobo").andIs(LONG_PROPERTY, 333333);
        expected = beanStore.arrayToList(bean1);
        results = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, results, false);

        // orIs widens the match: bean1 and bean2 match by string and bean4 by long, and bean1 is
        // expected only once.
        query = StoreQuery.is(STRING_PROPERTY, "uno aram dobo").orIs(LONG_PROPERTY, 333333);
        expected = beanStore.arrayToList(bean1, bean2, bean4);
        results = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, results, false);

        // The expected result shows AND binding tighter than OR, whatever the call order. Read as
        // 3 OR (string AND 333333), it gives bean3 and bean1. Read left to right as (3 OR string)
        // AND 333333, it would give bean1 only, since bean3 has 444444 and bean2 has 111111.
        query = StoreQuery.is("intProperty", 3).orIs(STRING_PROPERTY, "uno aram dobo").andIs(LONG_PROPERTY, 333333);
        expected = beanStore.arrayToList(bean1, bean3);
        results = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, results, false);

        // The same terms in the other order give the same two beans, consistent with AND being
        // grouped before OR.
        query = StoreQuery.is(LONG_PROPERTY, 333333).andIs(STRING_PROPERTY, "uno aram dobo").orIs("intProperty", 3);
        expected = beanStore.arrayToList(bean1, bean3);
        results = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, results, false);

        GenericQuery stringQuery = StoreQuery.is(STRING_PROPERTY, "uno sero pedo").orIs(STRING_PROPERTY, "uno aram dobo");
        // matches wraps the whole OR query as one group, so here the OR is evaluated first. (sero
        // pedo OR aram dobo) keeps bean1, bean2, bean4 and bean5, and the long condition then
        // leaves bean1 and bean4.
        query = StoreQuery.matches(stringQuery).andIs(LONG_PROPERTY, 333333);
        expected = beanStore.arrayToList(bean1, bean4);
        results = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, results, false);

        stringQuery = StoreQuery.is(STRING_PROPERTY, "uno sero pedo").orIs(STRING_PROPERTY, "uno aram dobo");
        // andNotIs excludes the long value from the same group: bean1 and bean4 with 333333 drop
        // out, leaving bean2 with 111111 and bean5 with 222222.
        query = StoreQuery.matches(stringQuery).andNotIs(LONG_PROPERTY, 333333);
        expected = beanStore.arrayToList(bean2, bean5);
        results = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, results, false);

        stringQuery = StoreQuery.is(STRING_PROPERTY, "uno sero pedo").orIs(STRING_PROPERTY, "uno aram dobo");
        GenericQuery longMatches = StoreQuery.is(LONG_PROPERTY, 333333).orIs(LONG_PROPERTY, 111111);
        // Two grouped ORs are joined by AND. bean3 fails the string group and bean5 fails the long
        // group with 222222, leaving bean1, bean2 and bean4.
        query = StoreQuery.matches(stringQuery).andMatches(longMatches);
        expected = beanStore.arrayToList(bean1, bean2, bean4);
        results = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, results, false);
    }

    public void testTextQueries() {
        BeanStore<SampleBean> beanStore = factory.getBeanStore("beanStore", SampleBean.class);

        SampleBean bean1 = new SampleBean("alremando rebando peros", 1, 333333, new Date());
        SampleBean bean2 = new SampleBean("rebando peros atano", 2, 111111, new Date());
        SampleBean bean3 = new SampleBean("atave alta deminoe", 3, 444444, new Date());
        SampleBean bean4 = new SampleBean("segardi alremando bedo", 4, 333333, new Date());

        // add bean in store.
        beanStore.put(keyProvider, bean1, bean2, bean3, bean4);

        // match "alremando"
        GenericQuery query = StoreQuery.contains(STRING_PROPERTY, "alremando");
        // contains matches a single word inside the text: bean1 and bean4 both contain
        // "alremando", at different positions.
        List<SampleBean> expected = beanStore.arrayToList(bean1, bean4);
        List<SampleBean> result = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, result, false);

        // match "alremando" or "rebando"
        query = StoreQuery.contains(STRING_PROPERTY, "alremando").orContains(STRING_PROPERTY, "rebando");
        // bean2 joins through "rebando", while bean3 contains neither word.
        expected = beanStore.arrayToList(bean1, bean2, bean4);
        result = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, result, false);

        // match "alremando" and not "rebando"
        query = StoreQuery.contains(STRING_PROPERTY, "alremando").andNotContains(STRING_PROPERTY, "rebando");
        // bean1 contains both words and is excluded by the negation, leaving bean4.
        expected = beanStore.arrayToList(bean4);
        result = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, result, false);

        // now with just one property.
        query = StoreQuery.contains("alremando").orContains("" + 444444l).andContains("atave");
        // Without a property name, the words are searched in every property, and "" + 444444l
        // turns the long into the text "444444" to match bean3's long value. With AND grouped
        // before OR, this reads alremando OR (444444 AND atave): bean1 and bean4 match by the
        // first term, and bean3 matches because it has both 444444 and "atave".
        expected = beanStore.arrayToList(bean1, bean3, bean4);
        result = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, result, false);

        // now with wildcards.
        query = StoreQuery.contains("ata*");
        // A trailing * matches word prefixes: "atano" in bean2 and "atave" in bean3 match. bean1
        // and bean4 have no word starting with "ata".
        expected = beanStore.arrayToList(bean2, bean3);
        result = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, result, false);

        // now with a wildcard that includes all properties.
        query = StoreQuery.contains("a*");
        // Every bean has a word starting with "a" ("alremando", "atano", "atave"), so all four
        // match.
        expected = beanStore.arrayToList(bean1, bean2, bean3, bean4);
        result = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, result, false);
    }

    public void testRangeQueries() {
        BeanStore<SampleBean> beanStore = factory.getBeanStore("beanStore", SampleBean.class);

        // The four strings start with a, f, k and q, so each range bound below falls between
        // different beans.
        SampleBean bean1 = new SampleBean("abcde", 1, 333333, now);
        SampleBean bean2 = new SampleBean("fghij", 2, 111111, yesterday);
        SampleBean bean3 = new SampleBean("klmop", 3, 444444, tomorrow);
        SampleBean bean4 = new SampleBean("qrstu", 4, 333333, toDaysAgo);

        // add bean in store.
        beanStore.put(keyProvider, bean1, bean2, bean3, bean4);

        // alpha range query.
        GenericQuery query = StoreQuery.inRange(STRING_PROPERTY, "d", "m");
        // Between "d" and "m", "abcde" sorts before "d" and "qrstu" after "m", leaving fghij and
        // klmop.
        List<SampleBean> expected = beanStore.arrayToList(bean2, bean3);
        List<SampleBean> result = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, result, false);

        // custom Threshold test.
        query = StoreQuery.inRange(STRING_PROPERTY, "i", null);
        // A null upper bound leaves the range open above; "fghij" sorts before "i", so klmop and
        // qrstu remain.
        expected = beanStore.arrayToList(bean3, bean4);
        result = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, result, false);

        // custom Threshold test.
        query = StoreQuery.inRange(STRING_PROPERTY, null, "o");
        // A null lower bound leaves the range open below; "qrstu" sorts after "o", so the other
        // three remain.
        expected = beanStore.arrayToList(bean1, bean2, bean3);
        result = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, result, false);

        // range query with dates.
        query = StoreQuery.inRange("dateProperty", now, null);
        // bean1's date equals now and is included, so the lower bound is inclusive. bean3
        // (tomorrow) is later, while bean2 (yesterday) and bean4 (two days ago) are earlier and
        // excluded.
        expected = beanStore.arrayToList(bean1, bean3);
        result = beanStore.executeQuery(query);
        assertResultIsCorrect(expected, result, false);
    }

}
