/*
 * Wraps a single java.util.zip.ZipOutputStream. Each method turns a pooled string or integer code
 * into a concrete argument, usually through a switch, and forwards the call to the stream. The
 * constructor creates that stream, and every other method dereferences it.
 */
package it.welletor.dei.spy.automated;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Annotation for the SPY Core
@HeurekaConfig(maxSizeOfTerms = 5, maxSizeOfTestCases = 6, additionalSizeOfInequalityDemonstrators = 5, behaviorModel = BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL, extendedObserverEquations = false)
// Annotation for the SPY Pool mechanism
@InstancePoolTypes({
		@Pool(name = "ConstructorParameter", type = String.class, values = {"0"}),
		@Pool(name = "putNextEntryParameter", type = Object.class, values = { "0","3","7" }),
		@Pool(name = "writeBytesParameter", type = Integer.class, values = { "1","2" }),
		@Pool(name = "writeOffParameter", type = Integer.class, values = { "0" }),
		@Pool(name = "writeLenParameter", type = Integer.class, values = { "12","-2" }),
		@Pool(name = "setCommentParameter", type = String.class, values = { "test setComment","1" }),
		@Pool(name = "setLevelParameter", type = Integer.class, values = { "9" }),
		@Pool(name = "setMethodParameter", type = Integer.class, values = {"8","0"})
})

public class OldZipOutputStreamWrapper {

private ZipOutputStream zipOutputStream;

	// Method under test
	// constructor of our testable class
	@Test
	public OldZipOutputStreamWrapper(@BindInstancePool("ConstructorParameter") String constructorParameter) throws IOException {
		OutputStream out;
		
		// The parameter is parsed as a decimal code, so a non-numeric string throws
		// NumberFormatException. Code 0 writes the archive to memory. Codes 1 and 2 write to temp
		// files that are deleted at JVM exit.
		switch(new Integer(constructorParameter).intValue()){
		case 0: out = new ByteArrayOutputStream();
		break;
		case 1: File f=File.createTempFile("testZip", "tst");
		f.deleteOnExit();
		out = new FileOutputStream(f);
		break;
		case 2: File f1=File.createTempFile("testZip1", "tst");
		f1.deleteOnExit();
		out = new FileOutputStream(f1);
		break;
		default: out=null;
		}
		
		zipOutputStream = new ZipOutputStream(out);
	}

	// Method under test
	@Test
	public void close() throws IOException {
		zipOutputStream.close();

	}

	// Method under test
	public void closeEntry() throws IOException {
		zipOutputStream.closeEntry();
	}

	// Method under test
	public void finish() throws IOException {
		zipOutputStream.finish();
	}

	// Method under test
	@Test
	public void putNextEntry(@BindInstancePool("putNextEntryParameter") Object nextEntry) throws IOException {
		
		ZipEntry e;
		
		// The pool's string is cast back from Object and parsed. Codes 3 and 7 both create an
		// entry named "test", so putting both into one stream makes the second call throw
		// ZipException for a duplicate entry.
		switch(new Integer((String)nextEntry).intValue()){
		case 0: e=new ZipEntry("XX");
		break;
		case 1: e=new ZipEntry("myFile");
		break;
		case 2: e=new ZipEntry("testEntry");
		e.setTime(System.currentTimeMillis());
		break;
		case 3: e=new ZipEntry("test");
		break;
		case 4: e=new ZipEntry("test2");
		break;
		case 5: e=new ZipEntry("second");
		break;
		case 6: e=new ZipEntry("one");
		break;
		case 7: e=new ZipEntry("test");
			  // Only this entry has its CRC and size set in advance, both from the 130-byte text
			  // that generateBytes code 2 also yields. After setMethod(0), putNextEntry rejects an
			  // entry lacking size or CRC with ZipException, so this is the pooled entry STORED
			  // accepts.
			  String data = "HelloWorldHelloWorldHelloWorldHelloWorldHelloWorldHelloWorldHelloWorldHelloWorldHelloWorldHelloWorldHelloWorldHelloWorldHelloWorld";
		        CRC32 tempCrc = new CRC32();
		        tempCrc.update(data.getBytes());
		        e.setCrc(tempCrc.getValue());
		        e.setSize(new String(data).length());
		        break;
		default: e=null;
		}
		
		zipOutputStream.putNextEntry(e);
	}

	// Method under test
	public void setLevel(@BindInstancePool("setLevelParameter") int level) {
		zipOutputStream.setLevel(level);
	}

	// Method under test
	public void setComment(@BindInstancePool("setCommentParameter") String comment) {
		// The pooled "1" becomes 65536 NUL characters, which encode to 65536 bytes. That is one
		// more than the 65535 bytes setComment allows, so the call throws
		// IllegalArgumentException.
		if ("1".equals(comment)) {
            comment = new String(new byte[65536]);
        }
		zipOutputStream.setComment(comment);
	}

	// Method under test
	public void setMethod(@BindInstancePool("setMethodParameter") int method) {
        // The pooled 8 and 0 are ZipOutputStream.DEFLATED and STORED. Any other value makes
        // setMethod throw IllegalArgumentException.
        zipOutputStream.setMethod(method);
    }

	// Method under test
	public void write(@BindInstancePool("writeBytesParameter") Integer bytes, @BindInstancePool("writeOffParameter") Integer off ,@BindInstancePool("writeLenParameter") Integer len ) throws IOException {
		
        byte[] b=generateBytes(bytes);       
		// With offset 0, a length of 12 fits the 130 bytes of code 2 but overruns the 11 bytes of
		// code 1. A length of -2 is negative. Both the overrun and the negative length make write
		// throw IndexOutOfBoundsException.
		zipOutputStream.write(b,off.intValue(),len.intValue());
	}
	
	// Method under test
	@Test
	public void write(@BindInstancePool("writeBytesParameter") Integer bytes) throws IOException {
       
		byte[] b=generateBytes(bytes);
		zipOutputStream.write(b);
	}

	private byte[] generateBytes(Integer bytes) throws UnsupportedEncodingException {
		byte[] b;
        // Codes 0 and 1 give the 11 bytes of "Hello World", the same in UTF-8 and the platform
        // charset for this ASCII text. Code 2 gives 130 bytes, code 3 two zero bytes, and code 4
        // or any other code gives null.
        switch (bytes.intValue()) {
			case 0:
				b="Hello World".getBytes("UTF-8");
				break;
			case 1:
		        b ="Hello World".getBytes();
		        break;
	        case 2:
	        	b= "HelloWorldHelloWorldHelloWorldHelloWorldHelloWorldHelloWorldHelloWorldHelloWorldHelloWorldHelloWorldHelloWorldHelloWorldHelloWorld".getBytes();
		        break;
	        case 3:
		        b = new byte[2];
		        break;
	        case 4:
			default:
				b=null;
				break;
		}
		return b;
	}
}
