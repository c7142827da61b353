package mirinia.beanstore;

import com.sleepycat.bind.EntryBinding;
import com.sleepycat.bind.tuple.TupleBinding;
import com.sleepycat.bind.tuple.TupleInput;
import com.sleepycat.bind.tuple.TupleOutput;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import xomat.util.ParamRuntimeException;

/**
 * A generic berekeley DB binding which can be statically used
 * to bind any bean to berkeleyDB. The implementation is 
 * completely dynamic and uses introspection and no other
 * meta data.
 * <p>
 * It's limitations are no serialization by reference and no
 * disk size optimization.
 * <p>
 * It is recommended to use BeanStore as a API level instead of
 * this low level BeanSerialization layer.
 */
public class BeanSerializationBinding<StoredType> extends TupleBinding
	implements EntryBinding {

	private static final Log log = LogFactory.getLog(BeanSerializationBinding.class);

	/**
	 * One ClassInfo per class, shared by all binding instances. It is read and filled only through
	 * getClassInfo, which locks it because HashMap is not thread-safe.
	 */
	private static final Map<Class, ClassInfo> classInfoMap = new HashMap<Class, ClassInfo>();

	@Override
	public Object entryToObject(TupleInput input) {
		try {
			// An entry holds the class name, the property count, then one record per property. The
			// class name comes first because the class must be loaded before any property can be
			// set.
			String className = input.readString();
			try {
				return realEntryToObject(input, className);
			} catch (ClassNotFoundException e) {
				String msg = "Failed to deserialize bean from beanstore: class {0} was not found on the classpath.";
				throw new ParamRuntimeException(msg, className, e);
			} catch (InstantiationException e) {
				String msg = "Failed to deserialize bean from beanstore: class {0} could not be instantiated.";
				throw new ParamRuntimeException(msg, className, e);
			} catch (IllegalAccessException e) {
				String msg = "Failed to deserialize bean from beanstore: a method of class {0} could not be accessed.";
				throw new ParamRuntimeException(msg, className, e);
			} catch (RuntimeException e) {
				String msg = "Failed to deserialize bean from beanstore: there was an unexpected runtime exception.";
				throw new ParamRuntimeException(msg, e);
			}

		} catch (RuntimeException e) {
			String msg = "Failed to deserialize bean from beanstore: there was an unexpected runtime exception.";
			throw new ParamRuntimeException(msg, e);
		}

	}

	@Override
	public void objectToEntry(Object bean, TupleOutput output) {
		try {
			realObjectToEntry(output, bean);
		} catch (RuntimeException e) {
			String msg = "Failed to serialize bean {0} to beanstore: there was an unexpected runtime exception.";
			throw new ParamRuntimeException(msg, bean, e);
		}
	}

	/**
	 * Creates object from berkeley tuble input
	 * 
	 * @param input
	 *            The bdb stream encoding
	 * @param className
	 *            the bean class name as string, is needed for instantiation
	 * @return the deserialized bean
	 */
	private Object realEntryToObject(TupleInput input, String className)
		throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		Class clazz = Class.forName(className);
		// This requires an accessible no-arg constructor. Failures surface as the exceptions
		// mapped in entryToObject.
		Object bean = clazz.newInstance();
		ClassInfo info = getClassInfo(clazz);
		// Each loop pass reads exactly one property record, so the count must match what
		// realObjectToEntry wrote or the rest of the stream is misread.
		int propertyCount = input.readInt();
		for (int i = 0; i < propertyCount; i++) {
			deserializeProperty(input, info, bean);			
		}
		return bean;
	}

	/**
	 * Reverts the work of realEntryToObject()
	 * @param output
	 * @param bean
	 */
	private void realObjectToEntry(TupleOutput output, Object bean) {
		ClassInfo info = getClassInfo(bean.getClass());
		output.writeString(info.getName());
		// The sorted copy gives a fixed write order: name and age are written age first. Reading
		// does not rely on this order, because each record carries its own name.
		SortedSet<String> propertyNames = info.getPropertyNames();
		output.writeInt(propertyNames.size());
		for (String property : propertyNames) {
			serializeProperty(output, info, bean, property);
		}
	}

	/**
	 * helper of realEntryToObject() which deserialize the property value.
	 * <p>
	 * Inside realEntryToObject() one property has the following structure:
	 * <p>
	 * String propertyName declaredClassName deserialized value as byte blocks
	 * <p>
	 * Only readValue() knows how the value itself is encoded (see
	 * serializeProperty()).
	 * <p>
	 * The stored data is not checked against the current property type, so
	 * changing a property type may lead to deserialization exceptions.
	 * Properties that no longer exist in the class are skipped with a warning.
	 * 
	 * @param input
	 * @param info
	 * @param bean
	 */
	private void deserializeProperty(TupleInput input, ClassInfo info, Object bean)
	throws IndexOutOfBoundsException, IllegalArgumentException, ClassNotFoundException {
		String property = input.readString();
		String className= input.readString();
		// The type written with the value decides how it is decoded, not the current declared type
		// of the property.
		Class type = getClassForName(className);
		try {			
			// The value is read before checking whether the property still exists. This moves the
			// input past deleted properties too, so the next record starts at the right place.
			Object value = readValue(input, type);
			if (info.getPropertyNames().contains(property)) {
				info.invokeSetter(bean, property, value);
			} else {
				// the property has been deleted since serializing
				log.warn("Ignoring serialized property "+property+" in class "+info.getName()+
						" which is no longer available in the current class version");
			}
			
		} catch (Exception e) {		
			// Any failure reading or setting one property aborts the whole bean.
			String msg="The Member type {0} of  property {1} in class {2} is not suitable for automatic BeanSerialization";
			throw new ParamRuntimeException(msg, type, property, info.getName(), e);
		} 
	}

	/**
	 * Helper to deserialize property value in recursive descent. All "low level"
	 * byte decoding is done here.
	 * <p>
	 * Note that there is no contract that the type has to match anything - 
	 * collections may have arbitrary content, even a mixture of different 
	 * content types.
	 * 
	 * @param input
	 * @param type the type stored in front of the value
	 * @return the deserialized object
	 */
	private Object readValue(TupleInput input, Class type)
	throws IndexOutOfBoundsException, IllegalArgumentException, InstantiationException, 
	IllegalAccessException, ClassNotFoundException {
		Object value = null;
		if (type == null) {
			// A null type name marks a null value, and no value bytes follow it.
		} else if (type.equals(String.class)) {
			value = input.readString();				
		} else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
			value = input.readBoolean();
		} else if (type.equals(Byte.class) || type.equals(byte.class)) {
			value = input.readByte();
		} else if (type.equals(Character.class) || type.equals(char.class)) {
			value = input.readChar();
		} else if (type.equals(Short.class) || type.equals(short.class)) {
			value = input.readShort();
		} else if (type.equals(Integer.class) || type.equals(int.class)) {
			value = input.readInt();
		} else if (type.equals(Long.class) || type.equals(long.class)) {
			value = input.readLong();
		} else if (type.equals(Float.class) || type.equals(float.class)) {
			value = input.readFloat();
		} else if (type.equals(Double.class) || type.equals(double.class)) {
			value = input.readDouble();
		} else if (type.equals(Date.class)) {
			value = new Date(input.readLong());
		} else {
			// Collection layout: the count, then a type name and a value for each item. className
			// ends up as the last item's name, or null when the collection is empty.
			if (Iterable.class.isAssignableFrom(type)) {
				int itemCount = input.readInt();
				List<Object> itemLsit = new ArrayList<Object>();
				String className = null;
				for (int i=0; i<itemCount; i++) {
					className = input.readString();
					Class itemType = getClassForName(className);
					Object item = readValue(input, itemType);
					itemLsit.add(item);
				}
				value = convertIterable(itemLsit, type, className);
			} else if (type.isArray()) {
				int itemCount = input.readInt();
				String className = null;
				Object array = null;
				for (int i=0; i<itemCount; i++) {
					className = input.readString();
					Class itemType = getClassForName(className);
					if (array == null) {
						// The array's component type comes from the stored array type, as the first item
						// may be null. With zero items no array is created and the value stays null.
						array = Array.newInstance(type.getComponentType(), itemCount);
					}
					Object item = readValue(input, itemType);
					Array.set(array, i, item);
				}
				value = array;
			} else {
				String msg="Class {0} cannot be serialized with {1}";
				throw new ParamRuntimeException(msg,type,this);
			} 
		}
		return value;
	}

	/**
	 * Helper of readValue to convert a collection tuple list to the desired
	 * collection structure.
	 * 
	 * @param itemLsit item list with deserialized values
	 * @param type the desired collection type
	 * @param itemClassName
	 * @return converted collection
	 */

	private Object convertIterable(List<Object> itemLsit, Class type, String itemClassName)
	throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		// The type is the stored runtime class, such as java.util.ArrayList. It must be concrete
		// with a public no-arg constructor.
		if (List.class.isAssignableFrom(type)) {
			List list = (List)type.newInstance();
			list.addAll(itemLsit);
			return list;
		} else if (Set.class.isAssignableFrom(type)) {
			Set set = (Set)type.newInstance();
			set.addAll(itemLsit);
			return set;
		} else if (type.isArray()) {
			if (itemLsit.size() == 0) {
				String msg="Deserializing of empty arrays " +
				" is not yet supported";
				throw new ParamRuntimeException(msg);
			}
			Class itemType = getClassForName(itemClassName);
			Object array = Array.newInstance(itemType, itemLsit.size());
			for (int i=0; i<itemLsit.size(); i++) {
				if (itemType.equals(boolean.class)) {
					Array.setBoolean(array, i, (Boolean)itemLsit.get(i));
				}
				// todo: other types...
			}			
			return array;
		} else {
			String msg="Deserializing collections of type {0}" +
					" is not yet supported";
			throw new ParamRuntimeException(msg, type);
		}		
	}

	/**
	 * More or less a helper of Class.forName, but exploits the fact that we know that string could
	 * represent a primitive type.
	 * 
	 * @param className the class name
	 * @return the runtime class represented by className
	 */
	private static Class getClassForName(String className)	throws ClassNotFoundException {
		if (className == null) return null; // the marker of a null value
		// Class.forName cannot resolve primitive names such as "int", which writeTypeAndValue
		// produces for primitives. They are mapped here.
		if (className.equals("boolean")) {
			return boolean.class;
		} else if (className.equals("byte")) {
			return byte.class;
		} else if (className.equals("short")) {
			return short.class;
		} else if (className.equals("char")) {
			return char.class;
		} else if (className.equals("int")) {
			return int.class;
		} else if (className.equals("long")) {
			return long.class;
		} else if (className.equals("float")) {
			return float.class;
		} else if (className.equals("double")) {
			return double.class;
		} else {
			return Class.forName(className);
		}
	}
	
	/**
	 * Helper called by realObjectToEntry() ...
	 * <p>
	 * Writes the property name followed by the type and value of the
	 * property as returned by its getter.
	 * 
	 * @param output
	 * @param info
	 * @param bean
	 * @param property
	 */

	private void serializeProperty(TupleOutput output, ClassInfo info,  
		Object bean, String property) {
		output.writeString(property);
		Class type = info.getTypeOf(property);
		Object value = info.invokeGetter(bean, property);
		try {
			writeTypeAndValue(output, type, value);			
		} catch (Exception e) {		
			String msg="The Member type {0} of  property {1} in class {2} is not suitable for automatic BeanSerialization";
			throw new ParamRuntimeException(msg, type, property, bean.getClass().getName(), e);
		} 
	}
	
	/**
	 * Helper to write property values by runtime type.
	 * Todo (see the read side):
	 * <ul><li>allow custom serialization at this point</li></ul>
	 *
	 * @param output
	 * @param type
	 * @param value
	 */
	private void writeTypeAndValue(TupleOutput output, Class type, Object value) {
		if (value != null) {
			String typeName = value.getClass().getName();
			// For primitive declared types the primitive name is written instead of the boxed
			// runtime class. Array items then come back with a primitive component type: int[] is
			// stored with "int" per item and rebuilt as int[].
			if (type.isPrimitive()) typeName = type.getName();
			output.writeString(typeName);			
		} else {
			// With no value there is no runtime class, so a null type name is written as a marker,
			// and no value follows it.
			output.writeString((String)null);
			return;
		}
		
		if (type.equals(String.class)) {
			output.writeString((String)value);				
		} else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
			output.writeBoolean((Boolean)value);
		} else if (type.equals(Byte.class) || type.equals(byte.class)) {
			output.writeByte((Byte)value);
		} else if (type.equals(Character.class) || type.equals(char.class)) {
			output.writeChar((Character)value);
		} else if (type.equals(Short.class) || type.equals(short.class)) {
			output.writeShort((Short)value);
		} else if (type.equals(Integer.class) || type.equals(int.class)) {
			output.writeInt((Integer)value);
		} else if (type.equals(Long.class) || type.equals(long.class)) {
			output.writeLong((Long)value);
		} else if (type.equals(Float.class) || type.equals(float.class)) {
			output.writeFloat((Float)value);
		} else if (type.equals(Double.class) || type.equals(double.class)) {
			output.writeDouble((Double)value);
		} else if (type.equals(Date.class)) {
			// Dates are stored as epoch milliseconds, so new Date(0) is written as 0L.
			output.writeLong(((Date)value).getTime());
		} else {
			if (Iterable.class.isAssignableFrom(type)) {
				Iterable iterable = (Iterable)value;
				// An Iterable has no size, so it is walked once to count and once to write. It
				// must yield the same items both times.
				int itemCount = 0;
				for (Object item : iterable) {
					itemCount++;					
				}
				output.writeInt(itemCount);
				for (Object item : iterable) {
					// Each item carries its own runtime class name, so mixed content can be read
					// back item by item.
					writeTypeAndValue(output, item == null ? null : item.getClass(), item);					
				}
			} else if (type.isArray()) {
				int itemCount = Array.getLength(value);
				output.writeInt(itemCount);
				for (int i=0; i<itemCount; i++) {
					Object item = Array.get(value, i);
					// The component type is passed so primitive arrays write primitive names (see
					// above).
					writeTypeAndValue(output, type.getComponentType(), item);					
				}
			} else {
				String msg="Class {0} cannot be serialized with {1}";
				throw new ParamRuntimeException(msg,type,this);
			} 
		}		
	}
	
	/**
	 * The ClassInfo is built inside the lock, so each class is introspected at most once, even
	 * under concurrent first use.
	 */
	private  static ClassInfo getClassInfo(Class clazz) {
		ClassInfo info = null;
		synchronized (classInfoMap) {
			info = classInfoMap.get(clazz);
			if (info == null) {
				info = new ClassInfo(clazz);
				classInfoMap.put(clazz, info);
			}
		}
		return info;
	}
	
	/**
	 * Caches reflection data of getters setters and types.
	 */
	static class ClassInfo {
		private Class clazz;
		private Map<String, Class> typeMap= new TreeMap<String, Class>();
		private Map<String, Method> getterMap = new TreeMap<String, Method>();
		private Map<String, Method> setterMap = new TreeMap<String, Method>();
		
		private ClassInfo(Class clazz) {
			this.clazz = clazz;
			inspectClass();
		}
		
		public String getName() {
			return clazz.getName();
		}
		
		public SortedSet<String> getPropertyNames() {
			// Returns a copy, so callers cannot change the cached property set.
			return new TreeSet<String>(typeMap.keySet());			
		}
		public Class getTypeOf(String propertyName) {
			try {
				Class type = typeMap.get(propertyName);
				if (type == null) {
					String msg = "Class "+clazz.getName()+" has no property named "+propertyName;
					throw new NoSuchFieldException(msg);
				}
				return type;
			} catch (Exception e) {
				String msg = "Failed to get type for property {0} of class {1}";
				throw new ParamRuntimeException(msg, propertyName, clazz.getName(),e);
			}
		}		
		public void invokeSetter(Object bean, String propertyName, Object value ) {
			try {
				Method setter = setterMap.get(propertyName);
				if (setter == null) {
					String msg = "Class "+clazz.getName()+" has no property named "+propertyName;
					throw new NoSuchFieldException(msg);
				}
				setter.invoke(bean, value);
			} catch (Exception e) {
				String msg = "Failed to invoke setter for property {0} of class {1}";
				throw new ParamRuntimeException(msg, propertyName, clazz.getName(),e);
			}
		}
		public Object invokeGetter(Object bean, String propertyName ) {
			try {
				Method getter = getterMap.get(propertyName);
				if (getter == null) {
					String msg = "Class "+clazz.getName()+" has no property named "+propertyName;
					throw new NoSuchFieldException(msg);
				}
				return getter.invoke(bean);
			} catch (Exception e) {
				String msg = "Failed to invoke getter for property {0} of class {1}";
				throw new ParamRuntimeException(msg, propertyName, clazz.getName(),e);
			}
		}
		private void inspectClass() {
			try {
				BeanInfo beanInfo = Introspector.getBeanInfo(clazz); 
				PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
				for (PropertyDescriptor prop : properties) {
					Method getter = prop.getReadMethod();			
					Method setter = prop.getWriteMethod();
					// Only properties with both a getter and a setter are cached. Read-only ones
					// such as getClass are never written or restored.
					if (getter==null || setter==null) continue;
					getterMap.put(prop.getName(), getter);
					setterMap .put(prop.getName(), setter);
					typeMap   .put(prop.getName(), prop.getPropertyType());
				}
			} catch (Exception e) {
				String msg = "Failed to inspect properties of class {0} by reflection";
				throw new ParamRuntimeException(msg, e);
			}
		}
	}
	
}
