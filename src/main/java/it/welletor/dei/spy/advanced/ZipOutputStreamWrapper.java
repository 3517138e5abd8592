/*
 * Exposes the operations of a ZipOutputStream as test operations, each forwarding to one stream
 * whose bytes an inner sink discards, so sequences of entries, writes and settings run without
 * producing a file. Pool values become entry names, compression levels, method codes and written
 * content. The stream keeps its own state between calls, so call order matters: for example, a
 * write before any putNextEntry is rejected by ZipOutputStream with a ZipException.
 */
package it.welletor.dei.spy.advanced;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.Test;
import it.welletor.dei.spy.config.annotations.TestInstancePool;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@HeurekaConfig(maxSizeOfTerms = 10, maxSizeOfTestCases = 10, 
		additionalSizeOfInequalityDemonstrators = 10, 
		behaviorModel = BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL, extendedObserverEquations = false)
@InstancePoolTypes({ @Pool(name = "ZipEntry", type = String.class, values = {"0","1","2"}),
  @Pool(name = "Level", type = Integer.class, values = {"0","1","2"}),
  @Pool(name = "Method", type = Integer.class, values = {"8","0"}),
  @Pool(name = "Comment", type = String.class, values = {"Comment1"}),
  @Pool(name = "Content", type = String.class, values = {"AA","BB"}) 
})
public class ZipOutputStreamWrapper {
    
    private ZipOutputStream zipOutputStream;
    
    @Test
    public ZipOutputStreamWrapper() {
        // Output goes to a sink so the whole zip format is exercised in memory with nothing
        // written to disk.
        OutputStream out =  new SinkOutputStream();
        zipOutputStream = new ZipOutputStream(out);
    }
    
    @Test
    public void close() throws IOException {
	this.zipOutputStream.close();
    }
    
    @Test
    public void closeEntry() throws IOException {
	this.zipOutputStream.closeEntry();
    }
    
    @Test
    public void finish() throws IOException {
	this.zipOutputStream.finish();
    }
    
    @Test
    public void putNextEntry(@BindInstancePool("ZipEntry") String zipEntry) throws IOException {
	// Each pool string becomes an entry name; ZipOutputStream closes any entry still open before
	// starting this one, and a duplicate name in the same stream raises a ZipException.
	ZipEntry e = new ZipEntry(zipEntry);
	this.zipOutputStream.putNextEntry(e);
    }
    
    @Test
    public void setLevel(@BindInstancePool("Level") int level) {
	this.zipOutputStream.setLevel(level);
    }
    
    @Test
    public void setComment(@BindInstancePool("Comment") String comment) {
	this.zipOutputStream.setComment(comment);
    }
    
    @Test
    public void setMethod(@BindInstancePool("Method") @TestInstancePool("Method") int method) {
	this.zipOutputStream.setMethod(method);
    }
    
    @Test
    public void write(@BindInstancePool("Content") @TestInstancePool("Content") String b) throws IOException {
	// The strings are turned into bytes with the platform default charset; for the ASCII pool
	// values this gives two bytes each.
	this.zipOutputStream.write(b.getBytes());
    }
    
    // Only write(int) is overridden; OutputStream's bulk write methods call it once per byte, so
    // every byte is dropped.
    private class SinkOutputStream extends OutputStream implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public void write(int b) throws IOException {
	}
	
    }

}
