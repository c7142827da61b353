/*
 * Gives the tests one bean with a property of each kind the store must handle: primitives, a
 * String, a Date, a List, a Set and an array. Every field starts at a fixed value except
 * dateProperty, so two beans made with the no-argument constructor can differ only in their dates.
 */
package mirinia.beanstore;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The bean that the tests store. A new bean has booleanProperty true, an intProperty other than
 * 0, the same stringProperty as every other new bean, a dateProperty, an empty list and set and
 * no array.
 */
public class SampleBean {

    /**
     * The getter is isBooleanProperty, and bean introspection still reads it as the property
     * booleanProperty because the type is the primitive boolean.
     */
    private boolean booleanProperty = true;

    private short shortProperty = 7;

    private int intProperty = 42;

    private long longProperty = 4711;

    private float floatProperty = 1.5f;

    private double doubleProperty = 2.25;

    private String stringProperty = "sample";

    /**
     * Set to the time the bean is made. If this property is indexed, dates are written at
     * millisecond resolution, so two beans made in the same millisecond get the same indexed date.
     */
    private Date dateProperty = new Date();

    /**
     * When indexed, each element of a list or set becomes a value of its own, so the empty
     * defaults add no field.
     */
    private List<String> listProperty = new ArrayList<String>();

    private Set<String> setProperty = new HashSet<String>();

    /**
     * Left null. A null value is skipped when indexing, so a new bean has no field for this
     * property.
     */
    private Integer[] arrayProperty;

    public SampleBean() {
    }

    /**
     * Sets only four fields. The rest keep their defaults above, such as booleanProperty true and
     * an empty list.
     */
    public SampleBean(String stringProperty, int intProperty, long longProperty, Date dateProperty) {
        this.stringProperty = stringProperty;
        this.intProperty = intProperty;
        this.longProperty = longProperty;
        this.dateProperty = dateProperty;
    }

    public boolean isBooleanProperty() {
        return booleanProperty;
    }

    public void setBooleanProperty(boolean booleanProperty) {
        this.booleanProperty = booleanProperty;
    }

    public short getShortProperty() {
        return shortProperty;
    }

    public void setShortProperty(short shortProperty) {
        this.shortProperty = shortProperty;
    }

    public int getIntProperty() {
        return intProperty;
    }

    public void setIntProperty(int intProperty) {
        this.intProperty = intProperty;
    }

    public long getLongProperty() {
        return longProperty;
    }

    public void setLongProperty(long longProperty) {
        this.longProperty = longProperty;
    }

    public float getFloatProperty() {
        return floatProperty;
    }

    public void setFloatProperty(float floatProperty) {
        this.floatProperty = floatProperty;
    }

    public double getDoubleProperty() {
        return doubleProperty;
    }

    public void setDoubleProperty(double doubleProperty) {
        this.doubleProperty = doubleProperty;
    }

    public String getStringProperty() {
        return stringProperty;
    }

    public void setStringProperty(String stringProperty) {
        this.stringProperty = stringProperty;
    }

    public Date getDateProperty() {
        return dateProperty;
    }

    public void setDateProperty(Date dateProperty) {
        this.dateProperty = dateProperty;
    }

    public List<String> getListProperty() {
        return listProperty;
    }

    public void setListProperty(List<String> listProperty) {
        this.listProperty = listProperty;
    }

    public Set<String> getSetProperty() {
        return setProperty;
    }

    public void setSetProperty(Set<String> setProperty) {
        this.setProperty = setProperty;
    }

    public Integer[] getArrayProperty() {
        return arrayProperty;
    }

    public void setArrayProperty(Integer[] arrayProperty) {
        this.arrayProperty = arrayProperty;
    }
}
