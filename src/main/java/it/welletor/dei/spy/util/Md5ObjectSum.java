/*
 * Turns an object graph into a byte dump and returns the MD5 of that dump as a string, in one of
 * two modes. The reference mode walks the graph breadth-first and writes identity hash codes with
 * the primitive values, so the digest changes whenever a different instance is reached. The
 * structural mode first numbers every reachable object, then writes class names, primitive values
 * and the numbers of referenced objects, so separate graphs with equal shape and values match.
 * Both modes read fields through the cached getAllFields and put MAGIC_NUMBER after every value.
 */
package it.welletor.dei.spy.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.tools.crypt.Md5;

/**
 * Utility class wrapping MD5 calculation over Objects in order to provide either
 * <li>reference equality sensitive
 * <li>structural equality sensitive (this means that two objects with the same structure of
 * primitive fields and the same subgraph of objects are considered equal).
 * <p>
 *
 * The calculation does not depend on the order that fields are declared in the class
 * (fields are read in alphabetical order).
 */
public final class Md5ObjectSum {

	/** MD5 of the object graph, sensitive to reference equality */
	public static String getMd5ForReferenceEquality(Object o) throws IOException, IllegalAccessException {
		// The dump is wrapped in a stream for the Md5 class. getDigest is called and its return
		// value is discarded, and then the digest is read back as a string. The root must be
		// non-null, because the dump calls getClass on it.
		Md5 md5 = new Md5(new ByteArrayInputStream(object2ByteArrayForReferenceEquality(o)));
		md5.getDigest();
		return md5.getStringDigest();
	}

	/**
	 * Marks no object as static, so the plain structural hash never writes identity hash codes and
	 * depends only on types, values and shape.
	 */
	private static final StaticObjectIndicator dummyIndicator = new StaticObjectIndicator() {
		public boolean isStaticObject(Object o) { return false; }
	};

	/** MD5 of the object graph, sensitive to structural equality */
	public static String getMd5ForStructuralEquality(Object o)
	throws IOException, IllegalAccessException {
		// Any failure during dumping or hashing surfaces from the delegate as an Error.
		return getMd5ForStructuralEqualitySensitiveToStaticObjects(o, dummyIndicator);
	}

	/**
	 * MD5 of the object graph, sensitive to structural equality; objects marked as static
	 * by the indicator are also identified by their identity hash code.
	 * Any exception is wrapped in an Error.
	 */
	public static String getMd5ForStructuralEqualitySensitiveToStaticObjects(
			Object o, StaticObjectIndicator indicator) {
		// The dump and the digest both run inside the try, so a failed field read or write reaches
		// the caller as an Error with the original exception as its cause, never as a checked
		// exception.
		try {
			Md5 md5 = new Md5(new ByteArrayInputStream(object2ByteArrayForStructuralEquality(o, indicator)));
			md5.getDigest();
			return md5.getStringDigest();
			
		} catch (Exception e) {
			throw new Error("Catched Exception in Md5ObjectSum.getMd5ForStructuralEqualitySensitiveToStaticObjects.", e);
		}
	}

	/**
	 * the number used for separating fields in class output (it has no meaning
	 * apart from providing some "magic" so as to protect the output from
	 * possible failures)
	 */
	private final static int MAGIC_NUMBER = -1736450928;

	/** writes a dump of an object (and of its "sub-objects") */
	private static byte[] object2ByteArrayForReferenceEquality(Object o)
			throws IOException, IllegalAccessException {

		// creating io structures
		ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream(42);

		DataOutputStream out = new DataOutputStream(byteArrayOutput);

		// objects to be processed
		LinkedList toProcess = new LinkedList();
		// The walk is breadth-first: the root is queued first, and each object's unvisited
		// references are appended at the tail.
		toProcess.add(o);

		// objects processed so far
		IdentityHashMap processed = new IdentityHashMap();

		while (toProcess.size() > 0) {
			Object actualObject = toProcess.removeFirst();

			// marking this object as processed
			processed.put(actualObject, true);

			// extracting fields of actual object
			Class actualClass = actualObject.getClass();

			// initial output: object identity hash code & magic number
			out.writeInt(System.identityHashCode(actualObject));
			// Each object record starts with the object's identity hash code and a separator, so
			// two distinct instances with equal contents give different dumps.
			out.writeInt(MAGIC_NUMBER);

			// scanning fields
			if (!actualClass.isArray()) {
				// getAllFields returns the fields sorted by name and already accessible, so the
				// byte layout does not depend on declaration order.
				Field[] actualFields = getAllFields(actualClass);
				for (int i = 0; i < actualFields.length; i++) {
					Field actualField = actualFields[i];

					Class actualType = actualField.getType();

					// Primitive values are written in full. A reference is written only as the
					// target's identity hash code, and the target gets its own record later.
					if (actualType.isPrimitive()) {
						// primitive field
						dumpPrimitiveField(out, actualObject, actualField);

					} else {
						// field referring another object
						Object fieldContent = actualField.get(actualObject);

						// A null field writes 0 and queues nothing.
						if (fieldContent == null) {
							// null objects are represented with identity
							// code zero
							out.writeInt(0);

						} else {
							// writing objects
							out.writeInt(System.identityHashCode(fieldContent));

							// if it hasn't been marked as processed yet,
							// adding it to the ToDo list
							if (!processed.containsKey(fieldContent))
								toProcess.add(fieldContent);
						}
					}

					// The separator follows every field, whether primitive or reference.
					out.writeInt(MAGIC_NUMBER);
				}

			} else {
				// The elements of a reference array are treated like fields, in index order.
				// Arrays of primitives go to dumpPrimitiveArray.
				if (actualObject instanceof Object[]) {
					// arrays of Objects
					Object[] actualArray = (Object[]) actualObject;

					for (int i = 0; i < actualArray.length; i++) {

						Object content = actualArray[i];

						if (content == null) {
							// null objects are represented with identity code
							// zero
							out.writeInt(0);

						} else {
							out.writeInt(System.identityHashCode(content));

							if (!processed.containsKey(content))
								toProcess.add(content);
						}

						out.writeInt(MAGIC_NUMBER);
					}

				} else {
					// primitive array type (e.g. int[])
					dumpPrimitiveArray(out, actualObject);
				}
			}

			// A second separator closes the record, marking where this object ends and the next
			// begins.
			out.writeInt(MAGIC_NUMBER);
		}

		// generating byte array
		out.flush();
		return byteArrayOutput.toByteArray();

	}

	/** writes a dump of an object (and of its "sub-objects") */
	private static byte[] object2ByteArrayForStructuralEquality(Object o, StaticObjectIndicator staticObjectIndicator)
			throws IllegalAccessException, IOException {
	   // visiting all objects and recursive subobjects of the new object
		LinkedList objectSequence = new LinkedList(); // objects
		// associating visited objects (=key) their position in sequence (=value):
		IdentityHashMap object2positionInSequence = new IdentityHashMap();
      // objects to be processed
      LinkedList objectsToExpand = new LinkedList(); // objects to be processed
      objectsToExpand.add(o);
      
      // Counts numbered objects, so the root gets 0 and each newly reached object gets the next
      // number in breadth-first order.
      int position = 0;
      
		while (objectsToExpand.size() > 0) {
		   Object actualObject = objectsToExpand.removeFirst();
		   
		   // Duplicates are dropped here rather than when queued, so an object queued along two
		   // paths is numbered only once, at its first removal.
		   if (actualObject==null || object2positionInSequence.containsKey(actualObject))
		      // object already expanded or null
		      continue;
		   
		   // marking this object as processed
	      object2positionInSequence.put(actualObject,new Integer(position)); // marking it with vector position
	      
	      position++;
	      objectSequence.add(actualObject);
	      
	      // extracting fields of actual object
	      Class actualClass = actualObject.getClass();
	      
	      // scanning fields
	      if (!actualClass.isArray()) {
	         // Only reference-typed fields matter in this first pass. Primitive values are read in
	         // the second pass.
	         Field[] actualObjectFields = getAllFields(actualObject.getClass());
	         
	         for (int i=0; i < actualObjectFields.length; i++) 
	            if (!actualObjectFields[i].getType().isPrimitive()) {
	               // field referring another object
	               Object objectToAdd = actualObjectFields[i].get(actualObject);
	               
	               if (objectToAdd!=null)  {
	                  // if it hasn't been marked as processed yet, adding it to the ToDo list
	                  if (!object2positionInSequence.containsKey(objectToAdd)) 
	                     objectsToExpand.add(objectToAdd);
	               }
	            }
	         
	      } else
	         if (actualObject instanceof Object[])
	            // arrays of Objects
	            for (int i = 0; i < ((Object[]) actualObject).length; i++) {
		            // Elements are queued in index order, which fixes the numbering of their
		            // targets.
		            Object objectToAdd = ((Object[]) actualObject)[i];
		            
	               if (objectToAdd!=null)  {
	                  // if it hasn't been marked as processed yet, adding it to the ToDo list
	                  if (!object2positionInSequence.containsKey(objectToAdd)) 
	                     objectsToExpand.add(objectToAdd);
	               }
	            }
      }
		
	   // -----------
	   // serializing attained fields
	   // -----------
		ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream(objectSequence.size() * 8);
		// In the second pass, objects are written in numbering order. For example, a root with an
		// int field a = 5 and a field b pointing to object c gives root 0 and c 1, and the root
		// record is the class name characters, MN, 5, MN, 1, MN, MN.
		DataOutputStream out = new DataOutputStream(byteArrayOutput);
		
		Iterator iterator = objectSequence.iterator();
		
		while (iterator.hasNext()) {
		   Object actualObject = iterator.next();
		   Class actualClass = actualObject.getClass();

		   // # type name
		   String actualClassName = actualClass.getName();
		   char[] className = new char[actualClassName.length()]; 
		   // Each class name character is written as two bytes, so objects of different classes
		   // with the same values still differ. No length is written; the separator that follows
		   // ends the name.
		   actualClassName.getChars(0,actualClassName.length(),className,0);
		   
		   for(int i=0;i<className.length;i++)
			   out.writeChar(className[i]);
		   
		   // # id (only for static objects)
		   
		   if (staticObjectIndicator.isStaticObject(actualObject))
		      out.writeInt(System.identityHashCode(actualObject));

		   // Only objects the indicator marks as static have their identity hash code written
		   // before this separator, which ties the digest to those particular instances.
		   out.writeInt(MAGIC_NUMBER); // MN
		     
		   // # values
			if (!actualClass.isArray()) {
			   // fields come sorted by name, for a deterministic behavior
				Field[] actualFields = getAllFields(actualClass);
				AccessibleObject.setAccessible(actualFields, true);
				
				for (int i = 0; i < actualFields.length; i++) {
					Field actualField = actualFields[i];

					Class actualType = actualField.getType();

		         if (actualType.isPrimitive()) 
					   // primitive field
					   dumpPrimitiveField(out, actualObject, actualField);

					else {
				      // field referring another object
				      Integer objectPosition = (Integer) object2positionInSequence.get(actualField.get(actualObject));
				      // the position of the referred object (-1 if the reference is null)
				      out.writeInt(objectPosition==null ? -1 : objectPosition.intValue());
					}

					out.writeInt(MAGIC_NUMBER); // MN
				}

			} else 
			   if (actualObject instanceof Object[]) {
			      // arrays of Objects
					Object[] actualArray = (Object[]) actualObject;

					for (int i = 0; i < actualArray.length; i++) {
					   // position of referred object (-1 if the reference is null)
					   Integer objectPosition = (Integer) object2positionInSequence.get(actualArray[i]);
					   
					   // Array elements are resolved through the same numbering as fields.
					   out.writeInt(objectPosition==null ? -1 : objectPosition.intValue());
						out.writeInt(MAGIC_NUMBER); // MN
					}

				} else
					// primitive array type (such as "int[]")
					dumpPrimitiveArray(out, actualObject);
			
			   // The trailing separator closes each object's record.
			   out.writeInt(MAGIC_NUMBER); // MN (delimiting objects)
         }
		
		// generating byte array
		out.flush();
		return byteArrayOutput.toByteArray();
	}

	/**
	 * Writes each element with the DataOutputStream method for its type, followed by the
	 * separator. Boolean and byte take 1 byte, char and short 2, int and float 4, long and double
	 * 8, so int[]{7} dumps to 7 then MN. The tests cover all eight primitive array kinds, and
	 * callers send reference arrays elsewhere.
	 */
	private static void dumpPrimitiveArray(DataOutputStream out, Object actualObject) throws IOException, Error {
		if (actualObject instanceof boolean[]) {
			boolean[] actualArray = (boolean[]) actualObject;

			for (int i = 0; i < actualArray.length; i++) {
				out.writeBoolean(actualArray[i]);
				out.writeInt(MAGIC_NUMBER);
			}

		} else if (actualObject instanceof byte[]) {
			byte[] actualArray = (byte[]) actualObject;

			for (int i = 0; i < actualArray.length; i++) {
				out.writeByte(actualArray[i]);
				out.writeInt(MAGIC_NUMBER);
			}

		} else if (actualObject instanceof short[]) {
			short[] actualArray = (short[]) actualObject;

			for (int i = 0; i < actualArray.length; i++) {
				out.writeShort(actualArray[i]);
				out.writeInt(MAGIC_NUMBER);
			}

		} else if (actualObject instanceof int[]) {
			int[] actualArray = (int[]) actualObject;

			for (int i = 0; i < actualArray.length; i++) {
				out.writeInt(actualArray[i]);
				out.writeInt(MAGIC_NUMBER);
			}

		} else if (actualObject instanceof long[]) {
			long[] actualArray = (long[]) actualObject;

			for (int i = 0; i < actualArray.length; i++) {
				out.writeLong(actualArray[i]);
				out.writeInt(MAGIC_NUMBER);
			}

		} else if (actualObject instanceof char[]) {
			char[] actualArray = (char[]) actualObject;

			for (int i = 0; i < actualArray.length; i++) {
				out.writeChar(actualArray[i]);
				out.writeInt(MAGIC_NUMBER);
			}

		} else if (actualObject instanceof float[]) {
			float[] actualArray = (float[]) actualObject;

			for (int i = 0; i < actualArray.length; i++) {
				out.writeFloat(actualArray[i]);
				out.writeInt(MAGIC_NUMBER);
			}

		} else if (actualObject instanceof double[]) {
			double[] actualArray = (double[]) actualObject;

			for (int i = 0; i < actualArray.length; i++) {
				out.writeDouble(actualArray[i]);
				out.writeInt(MAGIC_NUMBER);
			}

		} else
			throw new Error("dumpPrimitiveArray(): cannot serialize instances of type \"" + actualObject.getClass()
					+ "\".");
	}

	/**
	 * Reads the field through the typed getter for its primitive type, so no boxing occurs, and
	 * writes it at the same width as the array dump. The caller writes the separator that follows.
	 */
	private static void dumpPrimitiveField(DataOutputStream out, Object actualObject, Field actualField)
			throws IOException, IllegalAccessException {
		Class actualType = actualField.getType();

		// boolean, byte, char, short, int, long, float, double
		if (actualType == Boolean.TYPE)
			out.writeBoolean(actualField.getBoolean(actualObject));
		else
			if (actualType == Byte.TYPE)
				out.writeByte(actualField.getByte(actualObject));
			else
				if (actualType == Character.TYPE)
					out.writeChar(actualField.getChar(actualObject));
				else
					if (actualType == Short.TYPE)
						out.writeShort(actualField.getShort(actualObject));
					else
						if (actualType == Integer.TYPE)
							out.writeInt(actualField.getInt(actualObject));
						else
							if (actualType == Long.TYPE)
								out.writeLong(actualField.getLong(actualObject));
							else
								if (actualType == Float.TYPE)
									out.writeFloat(actualField.getFloat(actualObject));
								else
									if (actualType == Double.TYPE)
										out.writeDouble(actualField.getDouble(actualObject));
									else
										throw new Error("writePrimitiveField(): cannot serialize instances of type \""
												+ actualType + "\".");
	}

	/** Cache for method "getAllFields" */
	private final static HashMap getAllFieldsCache = new HashMap();

	/**
	 * Gets all non-static fields of a class in a <b>fixed order (alphabetic order)</b><br>
	 * It extracts all fields of the superclasses too (to the exclusion of
	 * java.lang.Object).
	 * <p>
	 *
	 * Fields are cached.
	 *
	 * @return the fields, sorted by name and made accessible
	 */
	private static Field[] getAllFields(Class clazz) {
		// The cache is keyed by the exact runtime class. The stored array is shared by every
		// caller, so it must not be modified.
		Field[] result = (Field[]) getAllFieldsCache.get(clazz);

		if (result != null)
			// hit!
			return result;
		// miss!
		else {
			LinkedList fields = new LinkedList();

			Class actualClass = clazz;

			// Climbs the superclass chain and stops at Object, whose own fields are never
			// included. For a plain Object the result is empty.
			while (actualClass != Object.class) {
				Field[] actualFields = actualClass.getDeclaredFields();

				for (int i = 0; i < actualFields.length; i++)
					// rejecting static fields
					if ((actualFields[i].getModifiers() & Modifier.STATIC) == 0)
						fields.add(actualFields[i]);

				actualClass = actualClass.getSuperclass();
			}

			// Fields are collected subclass first. Arrays.sort on objects is stable, so a
			// superclass field hidden by a subclass field of the same name still sorts right after
			// it, in a fixed order.
			result = new Field[fields.size()];
			fields.toArray(result);

			// sorting them in alphabetic order
			Arrays.sort(result, fieldComparator);

			// removing private access checks
			AccessibleObject.setAccessible(result, true);

			// The array is stored already sorted and accessible, so later hits skip both steps.
			getAllFieldsCache.put(clazz, result);

			return result;
		}
	}

	/**
	 * One shared comparator; it holds no state.
	 */
	private static FieldComparator fieldComparator = new FieldComparator();

	/** Comparator for fields, by name */
	private static class FieldComparator implements Comparator {
		FieldComparator() {}

		public int compare(Object field1, Object field2) {
			// Compares by field name only. The declaring class is ignored.
			return ((Field) field1).getName().compareTo(((Field) field2).getName());
		}
	}

	
}
