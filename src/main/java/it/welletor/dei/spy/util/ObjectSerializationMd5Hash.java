/*
 * Produces an MD5 string of an object's state and never consults the creating term. Serializable
 * objects are digested from their Java serialization bytes. Any other object falls back to the
 * structural hash of Md5ObjectSum, which compares object graphs by shape and values.
 */
package it.welletor.dei.spy.util;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.ObjectBuffer;

import it.welletor.dei.spy.model.terms.AlgebraicTerm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.w3c.tools.crypt.Md5;

public class ObjectSerializationMd5Hash implements InternalStateHashProvider {

	public String getSerializationHash(AlgebraicTerm creation, Object object) throws IOException {
		byte[] ba = null;
      
      if (object == null) {
			// keeping this special case out of Md5ObjectSum.getMd5ForStructuralEquality
         // (null is a special case and should be tapped by the client)
			return "";
      }
      
      Class<?> objectClass = object.getClass();
			
      // The test uses the runtime class, not the declared type. An IOException from serialization,
      // such as one for an object in the graph that cannot be serialized, propagates to the
      // caller.
      if (Serializable.class.isAssignableFrom(objectClass)) {
			// Attempt by java serialization
         ba = object2ByteArrayWithJavaSerialization((Serializable) object);
			
         Md5 md5 = new Md5(new ByteArrayInputStream(ba));
         md5.getDigest();
         return md5.getStringDigest();
      }  else {
			// Attempt by computing a structural equality property on the object hierarchy 
	        // (works also if there is no default constructor)
	        try {
				return Md5ObjectSum.getMd5ForStructuralEquality(object);
			} catch (IllegalAccessException e) {
				// Wrapping the IllegalAccessException means callers only handle IOException.
				throw new IOException(e);
			}
		}
	}
	
	/**
	 * Writes the whole object graph into memory through an ObjectOutputStream and returns the
	 * bytes only after closing the stream, so the buffer is complete.
	 */
	private static byte[] object2ByteArrayWithJavaSerialization(Serializable object) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		
		oos.writeObject(object);
		oos.flush();
		oos.close();
		bos.close();
		
		byte[] ba = bos.toByteArray();
		return ba;
	}
	
	private static byte[] object2ByteArrayWithKryo(Object object) {
		Kryo kryo = new Kryo();
		kryo.setRegistrationOptional(true);
		kryo.register(object.getClass());
		
		ObjectBuffer buffer = new ObjectBuffer(kryo);
		return buffer.writeObject(object);
	}

}
