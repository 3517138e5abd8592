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
		maxSizeOfTerms=10, 
		maxSizeOfTestCases=10, 
		additionalSizeOfInequalityDemonstrators=10,
		behaviorModel=BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL
		)
@InstancePoolTypes( {
			@Pool( name="depth", type=Integer.class, values={"0","1","2","3"}),
			@Pool( name="ids", type=String.class, values={"x","y"}),
			@Pool( name="attrs", type=String.class, values={"int","float"})
		})
public class SymbolTable {

	// Innermost block on top; currentBlock always aliases the top element.
	java.util.Stack<Map<String,String> > symbolTableRepr = null;
	Map<String,String> currentBlock = null;

	/** Stack-based symbol table initialization */
	public @Test SymbolTable() {
		currentBlock = new Hashtable<String,String>();
		symbolTableRepr = new java.util.Stack<Map<String,String> >();
		// Depth starts at 1: the outermost block is present from construction.
		symbolTableRepr.push(currentBlock);
	}
	
	/** Adds a new scope to the program */ 
	public @Test void enterBlock() {
		currentBlock = new Hashtable<String,String>();
		symbolTableRepr.push(currentBlock);
	}
	
	/** 
	 * Adds id to the symbol table 
	 * @param id Name of the element in the system
	 * @param attr Representative of the name of the datatype attached 
	 * to this element (e.g. ''int'', ''byte'', ''my_list'', ...)
	 * */
	public @Test void addId(@BindInstancePool("ids") String id, @BindInstancePool("attrs") String attr)  {
		currentBlock.put(id,attr);
	}
	
	/** 
	 * Discards the current block and makes the enclosing one current.
	 * When the outermost block is left, a fresh empty block replaces it,
	 * so there is always a current block.
	 * */
	public @Test void leaveBlock()  {
		
		// Throws EmptyStackException if the stack were empty, but the finally block below always
		// keeps at least one block.
		symbolTableRepr.pop();
		
		try {
			// peek throws once the outermost block has been popped; the catch then clears
			// currentBlock.
			currentBlock=symbolTableRepr.peek();
		} catch (Exception e) {
			currentBlock=null;
			return;
		} finally {
			// Runs even after the return in catch, restoring one empty block, so depth never drops
			// below 1.
			if(currentBlock==null) {
				currentBlock = new Hashtable<String,String>();
				symbolTableRepr.push(currentBlock);
			}
		}
	}

	/** 
	 * Get current number of nested blocks 
	 * */
	public @Test @BindAbstraction("depth") Integer depth()  {
		// Never less than 1; leaving the outermost block gives depth 1 again.
		return symbolTableRepr.size();
	}
	
	/** 
	 * checks if the given id belongs to the current block 
	 * @return true iff the id belongs to the current scope, false otherwise
	 * */
	public @Test Boolean isInBlock(@BindInstancePool("ids") String id) {
		if(this.currentBlock.containsKey(id))
			return true;
		return false;
	}
	
	/** 
	 * Resolves a usage of an id, searching from the innermost block outwards */
	public @Test @BindAbstraction("attrs") String retrieve(@BindInstancePool("ids") String id)  {
		// Fast path for the innermost scope, which is also the top of the stack.
		if(this.currentBlock.containsKey(id))
			return this.currentBlock.get(id);
		
		Map<String,String> b=null;
		// Clone is popped from, so the real stack is left intact. The top is checked again,
		// harmlessly.
		java.util.Stack<Map<String,String>> s = (java.util.Stack<Map<String,String>>)symbolTableRepr.clone();
		do {
			
			// Empty clone means no enclosing scope defines id: unresolved gives null.
			if( s.size() > 0)
				b = s.pop();
			else
				return null;
			
			if(b.containsKey(id))
				return b.get(id);
		} while(true);
		
	}	
	
}
