/*
 * Models nested scopes of identifiers as a stack of hash tables. enterBlock pushes a new empty
 * block, addId records an identifier in the top block, leaveBlock pops it, and isInBlock looks
 * only in the top block. currentBlock always refers to the top of the stack. The constructor and
 * leaveBlock keep at least one block present, so depth never falls below 1.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindAbstraction;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.Test;

import java.util.Hashtable;
import java.util.Map;

@HeurekaConfig(
		maxSizeOfTerms = 10,
		maxSizeOfTestCases = 10, 
		additionalSizeOfInequalityDemonstrators = 10,
		behaviorModel = BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL)
@InstancePoolTypes({
	@Pool(type = Integer.class, values = { "0", "1", "2", "3" }, name="depth"),
	@Pool(type = String.class, values = { "a", "m", "z" }, name="ids"),
	@Pool(type = String.class, values = { "int", "float" }, name="attrs") 
	}) 
public class SimpleSymbolTable {
	// Each entry is one block, with the innermost block on top.
	java.util.Stack<Map<String, String>> symbolTableRepr = null;
	// Points at the top block and is kept in step by every method that pushes or pops.
	Map<String, String> currentBlock = null;
	
	@Test
	public SimpleSymbolTable() {
		currentBlock = new java.util.Hashtable<String, String>();
		symbolTableRepr = new java.util.Stack<Map<String, String>>();
		// The outermost block is pushed at once, so depth starts at 1.
		symbolTableRepr.push(currentBlock);
	}

	@Test
	public void enterBlock() {
		currentBlock = new Hashtable<String, String>();
		symbolTableRepr.push(currentBlock);
	}

	@Test
	public void addId(@BindInstancePool("ids") String id) {
		// Identifiers map to an empty string; adding the same id twice keeps one entry.
		currentBlock.put(id,"");
	}

	@Test
	public void leaveBlock() {
		// Remove the current block
		symbolTableRepr.pop();
		// Update currentBlock; an empty table gets a fresh outermost block
		try {
			
			// Stack.peek throws EmptyStackException once the outermost block was popped; the catch
			// turns that into null, so the finally block pushes a new block. For example,
			// leaveBlock on a new table leaves depth 1 with an empty block, and identifiers added
			// earlier are gone.
			currentBlock = symbolTableRepr.peek();
		} catch (Exception e) {
			currentBlock = null;	
		}
		finally {
			if (currentBlock == null) {
				currentBlock = new Hashtable<String, String>();
				symbolTableRepr.push(currentBlock);
			}
		}
	}

	@Test
	@BindAbstraction("depth")
	public Integer depth() {
		// Counts the blocks; calling enterBlock twice on a new table gives 3.
		return symbolTableRepr.size();
	}
	
	// Returns if the current block contains the given identifier 
	@Test
	public Boolean isInBlock(@BindInstancePool("ids") String id) {
		// Outer blocks are not searched: addId(a), enterBlock, then isInBlock(a) returns false.
		if (currentBlock.containsKey(id)) return true;
		return false;
	}

}
