/*
 * Wraps one java.security.Signature whose arguments are short ids resolved against static tables.
 * The static initializer builds, for each id, a plain text, an RSA key pair and a signature of
 * that text, and the instance methods pass these to the wrapped object. A working sequence is
 * constructor, then initSign or initVerify, then update, then sign or verify. Calling update, sign
 * or verify before an init makes Signature throw SignatureException.
 */
package it.welletor.dei.spy.automated;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.Test;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.util.HashMap;

@HeurekaConfig(maxSizeOfTerms=6,maxSizeOfTestCases=6,additionalSizeOfInequalityDemonstrators=6,behaviorModel=BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL,extendedObserverEquations=false)
@InstancePoolTypes({
	@Pool(name="algorithms",type=String.class,values={"MD5withRSA"}),
	@Pool(name="ids",type=String.class,values={"a","b"})
	})
public class SignatureWrapper {
	
	private Signature signature;
	
	// Each loop pass of the static initializer overwrites every id's entry, so the keys and
	// signatures kept come from the last pass that got past getInstance.
	private static HashMap<String,KeyPair> keys = new HashMap<String, KeyPair>();
	private static HashMap<String,byte[]> plainText;
	private static HashMap<String,byte[]> signatures = new HashMap<String,byte[]>();
	private static String[] ids = {"a","b","c"};
	private static String[] keyPairGenAlgorithms = {"RSA","RSA"};
	private static String[] signatureAlgorithms = {"MD5withRSA","MD2withRSA"};
	

	static final String HEXES = "0123456789ABCDEF";
	static{ 
		
		KeyPairGenerator generator;
		Signature signature=null;
		plainText = new HashMap<String, byte[]>();
		
		plainText.put("a", "prova a".getBytes());
		plainText.put("b", "prova b".getBytes());
		plainText.put("c", "prova c".getBytes());
		
		// Index i pairs keyPairGenAlgorithms[i] with signatureAlgorithms[i]. When either lookup
		// fails, the stack trace is printed and the pass is skipped, which leaves the earlier
		// pass's entries in place.
		for (int i=0;i<keyPairGenAlgorithms.length;i++) {
			try {				
				generator = KeyPairGenerator.getInstance(keyPairGenAlgorithms[i]);			
				signature = Signature.getInstance(signatureAlgorithms[i]);	
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			for(String id : ids){
				keys.put(id, generator.genKeyPair());
								
				try {
					signature.initSign(keys.get(id).getPrivate());
					signature.update(plainText.get(id));
					signatures.put(id,signature.sign());
				} catch (SignatureException e) {
					e.printStackTrace();
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	@Test
	public SignatureWrapper(@BindInstancePool("algorithms") String algorithm) throws NoSuchAlgorithmException {
		signature = Signature.getInstance(algorithm);
	}
	
	@Test
	public void initVerify(@BindInstancePool("ids") String keyId) throws InvalidKeyException {
		// An id missing from keys yields null, so getPublic throws NullPointerException. The pool
		// supplies only "a" and "b".
		signature.initVerify(keys.get(keyId).getPublic());
	}
	
	@Test
	public void initSign(@BindInstancePool("ids") String keyId) throws InvalidKeyException {
		signature.initSign(keys.get(keyId).getPrivate());
	}
	
	@Test
	public boolean verify(@BindInstancePool("ids") String signatureId) throws SignatureException {
		
		// verify returns true only when the key, the updated text and the algorithm all match
		// those used to make the stored signature. Like sign, it resets the object to the state of
		// its last init.
		return signature.verify(signatures.get(signatureId));
	}
	
	@Test
	public void update(@BindInstancePool("ids") String plainTextId) throws SignatureException {
		
		signature.update(plainText.get(plainTextId));
	}
	
	@Test
	public String sign() throws SignatureException {
		return getHex(signature.sign());
	}
	
	@Test
	public String getAlgorithm() {
		return signature.getAlgorithm();
	}
	
	@Test
	public String toString() {
		return signature.toString();
	}

	// MD5withRSA signing is deterministic, so both wrappers print the same hex for the same key
	// and text.
	public static void main(String[] args) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		SignatureWrapper wrapper1= new SignatureWrapper("MD5withRSA");
		SignatureWrapper wrapper2= new SignatureWrapper("MD5withRSA");
		
		wrapper1.initSign("a");
		wrapper1.update("a");
		System.out.println(wrapper1.sign());
		System.out.println(wrapper1);
		
		wrapper2.initSign("a");
		wrapper2.update("a");
		System.out.println(wrapper2.sign());

	}
	
	public static String getHex(byte[] raw) {
	    if (raw == null) {
	    return null;
	    }
	    final StringBuilder hex = new StringBuilder(2 * raw.length);
	    for (final byte b : raw) {
	    // The high and low nibble each index HEXES. Masking keeps only four bits despite sign
	    // extension, so byte 0xA7 (-89) gives 10 and 7, which is "A7".
	    hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(
	    HEXES.charAt((b & 0x0F)));
	    }
	    return hex.toString();
	}

}
