/*
 * Converts objects to and from JE DatabaseEntry byte data using standard Java serialization.
 * objectToEntry writes one object into a byte array and stores that array as the entry's data, and
 * entryToObject reads one object back from those bytes. Every failure in either direction is
 * rethrown as a ParamRuntimeException.
 */
package mirinia.beanstore;

import com.sleepycat.bind.EntryBinding;
import com.sleepycat.je.DatabaseEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import xomat.util.ParamRuntimeException;

class JavaSerialitionBinding<StoredType> implements EntryBinding {

    public Object entryToObject(DatabaseEntry entry) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(entry.getData());
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Reads exactly one object, so the entry must hold bytes written by objectToEntry, and
            // the object's class must be loadable here.
            Object object = ois.readObject();
            ois.close();
            return object;
        }
        catch (ClassNotFoundException e) {
            String msg = "Failed to serialize object from entry {0} because its class could not be found.";
            throw new ParamRuntimeException(msg, entry, e);
        }
        catch (Exception e) {
            String msg = "Unexpected Exception trying to deserialize object from entry {0}";
            throw new ParamRuntimeException(msg, entry, e);
        }
    }

    public void objectToEntry(Object object, DatabaseEntry entry) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // Closing flushes the object stream into the byte buffer, and toByteArray would
            // otherwise miss buffered trailing bytes.
            oos.close();
            entry.setData(baos.toByteArray());
        }
        catch (NotSerializableException e) {
            String msg = "Class {0} does not implement the Serializable Interface so it cannot be stored with class {1}";
            throw new ParamRuntimeException(msg, object.getClass().getName(), this.getClass().getName(), e);
        }
        catch (Exception e) {
            String msg = "Unexpected Exception trying to serialize object {0} to database entry";
            throw new ParamRuntimeException(msg, object, e);
        }
    }

}
