/*
 * Checks the factory in three cases. A store that is written and shut down reopens with its bean
 * under a new factory on the same directory. getBeanStore fails with a cause naming
 * StorageDirectory until a directory is set. A batch put in which one key is null leaves the store
 * empty.
 */
package mirinia.beanstore.test;

import mirinia.beanstore.BeanStore;
import mirinia.beanstore.BeanStoreFactory;
import mirinia.beanstore.SampleBean;

import java.util.Date;

import xomat.util.ParamRuntimeException;

public class BeanStoreFactoryTest extends BeanStoreTestBase {

    public void testStoreOutlivesItsFactory() {
        BeanStore<SampleBean> beanStore = factory.getBeanStore("beanStore", SampleBean.class);
        SampleBean bean = new SampleBean("kept", 1, 1, new Date());
        beanStore.put(KEY1, bean);
        factory.shutDown();

        BeanStoreFactory newFactory = new BeanStoreFactory();
        newFactory.setStorageDirectory(factory.getStorageDirectory());
        // tearDown shuts the new factory down.
        factory = newFactory;
        beanStore = factory.getBeanStore("beanStore", SampleBean.class);
        assertSampleBeansMatch(bean, beanStore.get(KEY1));
        // This also shows that the index outlived the factory, since the bean is found again by
        // its stringProperty.
        assertSampleBeansMatch(bean, beanStore.queryUniqueKeyword("stringProperty", "kept"));
    }

    public void testGetBeanStoreNeedsStorageDirectory() {
        BeanStoreFactory newFactory = new BeanStoreFactory();
        try {
            newFactory.getBeanStore("beanStore", SampleBean.class);
            fail("getBeanStore without a storage directory");
        } catch (ParamRuntimeException e) {
            // The thrown exception wraps the factory's own error as its cause, because a Throwable
            // among a ParamRuntimeException's params becomes the cause.
            assertTrue(e.getCause().getMessage().startsWith("StorageDirectory"));
        }
        // The failed call opened nothing, so the directory can still be set.
        newFactory.setStorageDirectory(factory.getStorageDirectory());
        factory = newFactory;
        assertNotNull(factory.getBeanStore("beanStore", SampleBean.class));
    }

    public void testNullKeyStoresNoneOfTheBatch() {
        BeanStore<SampleBean> beanStore = factory.getBeanStore("beanStore", SampleBean.class);
        BeanStore.KeyProvider<SampleBean> nullForSecond = new BeanStore.KeyProvider<SampleBean>() {
            public String getKey(SampleBean data) {
                // The first bean, with intProperty 1, gets KEY1, and the second gets null.
                return data.getIntProperty() == 2 ? null : KEY1;
            }
        };
        try {
            beanStore.put(nullForSecond, new SampleBean("first", 1, 1, new Date()), new SampleBean("second", 2, 2, new Date()));
            fail("put with a null key");
        } catch (ParamRuntimeException e) {
            // An empty key list shows that the first bean was not kept either.
            assertTrue(beanStore.listKeys().isEmpty());
        }
    }
}
