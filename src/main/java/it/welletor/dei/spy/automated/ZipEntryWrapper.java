/*
 * Wraps one java.util.zip.ZipEntry named by the constructor. Its setters take single pooled
 * values, and its getters narrow the entry's long results to int.
 */
package it.welletor.dei.spy.automated;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.Test;

import java.util.zip.ZipEntry;

@HeurekaConfig(maxSizeOfTerms=10,maxSizeOfTestCases=10,additionalSizeOfInequalityDemonstrators=10,behaviorModel=BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL,extendedObserverEquations=false)
@InstancePoolTypes({
	@Pool(name="ConstructorParameter",type=String.class,values={"XX","myFile","testEntry","test","test2","second","one"}),
	@Pool(name="CRCParameter",type=Integer.class,values={"0"}),
	@Pool(name="TimeParameter",type=Integer.class,values={"1305371134"}),
	@Pool(name="SizeParameter",type=Integer.class,values={"130"})
	})
public class ZipEntryWrapper {

	private ZipEntry zipEntry;

	@Test
	public ZipEntryWrapper(
			@BindInstancePool("ConstructorParameter") String name) {
		zipEntry = new ZipEntry(name);
	}

	@Test
	public void setTime(@BindInstancePool("TimeParameter")int time) {
		zipEntry.setTime(time);
	}

	@Test
	public void setCRC(@BindInstancePool("CRCParameter")int param) {
		// The pooled 0 is inside the 0 to 0xFFFFFFFF range that setCrc accepts. A negative int
		// widens to a negative long and throws IllegalArgumentException.
		zipEntry.setCrc(param);

	}

	@Test
	public void setSize(@BindInstancePool("SizeParameter")int value) {
		zipEntry.setSize(value);
	}

	@Test
	public String getName() {
		return zipEntry.getName();
	}

	@Test
	public int getMethod() {
		return zipEntry.getMethod();
	}

	@Test
	public int getSize() {
		// ZipEntry reports an unset size, compressed size, CRC, time or method as -1, so these
		// getters return -1 before the matching setter runs.
		return (int)zipEntry.getSize();
	}

	@Test
	public boolean isDirectory() {
		return zipEntry.isDirectory();
	}

	@Test
	public int getTime() {
		return (int)zipEntry.getTime();
	}

	@Test
	public int getCompressedSize() {
		return (int)zipEntry.getCompressedSize();
	}

	@Test
	public int getCRC() {
		return (int)zipEntry.getCrc();
	}

	@Test
	public byte[] getExtra() {
		// Returns null while no extra field is set, and getComment likewise returns null; no
		// method here sets either value.
		return zipEntry.getExtra();
	}

	@Test
	public String getComment() {
		return zipEntry.getComment();
	}
}
