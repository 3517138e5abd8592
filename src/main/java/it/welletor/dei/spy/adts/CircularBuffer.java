/*
 * Ring buffer of ints backed by an array two slots longer than the requested dimension. wp is the
 * slot that the next write fills. rp is the slot that was last read, so the next value sits one
 * slot past it, wrapping around. Both write and read throw RuntimeException when advancing would
 * make the two pointers meet, and elemSize counts the values currently stored.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.Test;
import it.welletor.dei.spy.config.annotations.TestInstancePool;

@HeurekaConfig(maxSizeOfTerms=7,maxSizeOfTestCases=6,additionalSizeOfInequalityDemonstrators=6, behaviorModel=BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL)
@InstancePoolTypes({
	@Pool(name="integer",type=Integer.class, values={"-7", "0", "3", "9" }, random=false),
	@Pool(name="dim",type=Integer.class, values="3", random=false),
	@Pool(name="testinteger",type=Integer.class, values={"-209821", "-4", "-3", "-2", "90", "1", "0", "-1", "2", "3", "4", "5" , "100", "20000" }, random=false)
})
public class CircularBuffer
{
	// buffer of ints
	private int[] data;
	// write pointer
	private int wp;
	// read pointer
	private int rp;
	//elements size
	private int elemSize;
	
	public @Test CircularBuffer(@BindInstancePool("dim") final int dimension)
	{
		// The two extra slots keep the capacity at exactly dimension. With dimension 3 (length 5),
		// writes fill slots 0, 1 and 2, and a fourth write is rejected because wp 3 is not below
		// rp-1 = 3.
		this.data = new int[dimension + 2];
		this.wp = 0;
		// rp starts on the last slot, just before slot 0, so the first read advances to slot 0.
		this.rp = this.data.length - 1;
		this.elemSize = 0;
	}
	
	public @Test void write(@BindInstancePool("integer") @TestInstancePool("testinteger") final int w)
	{
		// A write is allowed only while wp stays at least two slots behind rp going around the
		// ring. The three cases are: wp before rp with a gap, wp on the last slot with rp not at
		// 0, and wp ahead of rp.
		if (	(this.wp < this.rp - 1) || 
				((this.wp == this.data.length - 1) && (this.rp > 0)) ||
				((this.wp < this.data.length - 1) && (this.rp < this.wp))
			)
		{
			this.data[this.wp] = w;

			if (this.wp < this.data.length - 1) this.wp++;
			else if (this.wp == this.data.length - 1) this.wp = 0;
			
			this.elemSize++;
		}
		else 
		{
			throw new RuntimeException(" wp = "+this.wp+"; rp = "+this.rp);
		}

	}
	
	public @Test int read() 
	{
		// A read is allowed only when the slot after rp (wrapping) is not wp. On a fresh buffer rp
		// is the last slot and wp is 0, so no case holds and the read throws.
		if ((this.rp < this.wp - 1) || 
			((this.rp == this.data.length - 1) && (this.wp > 0)) ||
			((this.rp < this.data.length - 1) && (this.wp < this.rp))
		   )
		{
			this.elemSize--;
			// rp is advanced before the value is read because it marks the slot already consumed.
			if (this.rp == this.data.length - 1) this.rp = 0;
			else if (this.rp < this.data.length - 1) this.rp++;
			return this.data[this.rp]; 
		}
		else 
		{
			throw new RuntimeException(); 
		}
	}
	
	public @Test int elemSize() { return this.elemSize; }
	
	// Subtracts the two extra slots that the constructor added.
	public @Test int dimension() { return this.data.length - 2; }
}
