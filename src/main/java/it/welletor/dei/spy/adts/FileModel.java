/*
 * In-memory file system that maps file names to lists of String lines, with at most one file open
 * at a time. open creates the file if it is missing and makes its list current. write appends to
 * that list and read removes from its front, so reading consumes the stored content. name, write,
 * read, len and eof throw RuntimeException when no file is open, and close releases the open file.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindAbstraction;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.Test;
import it.welletor.dei.spy.config.annotations.TestInstancePool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@HeurekaConfig(maxSizeOfTerms=8,maxSizeOfTestCases=8,additionalSizeOfInequalityDemonstrators=8, behaviorModel=BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL, extendedObserverEquations=false)
@InstancePoolTypes({
	@Pool(name="size",type=Integer.class, values={"0","1","2","3","4"}),
	@Pool(name="contained",type=String.class,values={"a","b"}, random=false),
	@Pool(name="filenames",type=String.class,values={"f1.txt"}, random=false),
	@Pool(name="tfilenames",type=String.class,values={"f1.txt"}, random=false),
	@Pool(name="testcontained",type=String.class,values={"x","y","z","w","u"}, random=false),
})
public class FileModel
{
	// LinkedHashMap keeps files in creation order, and toString shows them in that order.
	private Map<String,List<String>> state;
	// Refers to the same list that is stored in state for the open file, so every change through
	// cur changes the file itself.
	private List<String> cur = null;
	private boolean open = false;
	private String name = null;
	
	public @Test FileModel()
	{
		state = new LinkedHashMap<String, List<String>>();
		open = false; 
		name = null;
	}
	
	// Returns whether the file existed before this call, because exists is checked before the put.
	// A first open("f1.txt") returns false, and reopening it after close returns true.
	public @Test boolean open(@BindInstancePool("filenames") @TestInstancePool("tfilenames") String name)
	{
		// Opening while a file is already open is rejected rather than switching to the new file.
		if (open) throw new RuntimeException();
		else
		{
			boolean wasExisting = exists(name);
			if (!state.containsKey(name)) state.put(name, new ArrayList<String>());
			cur = state.get(name);
			open = true;
			this.name = name;
			return wasExisting;
		}
	}
	
	public @Test void close()
	{
		if (open)
		{
			cur = null;
			open = false;
			name = null;
		}
		else throw new RuntimeException();
	}
	
	public @Test boolean exists(@BindInstancePool("filenames") @TestInstancePool("tfilenames") String name)
	{
		return state.containsKey(name);
	}
	
	public @Test String name()
	{   
		if (open) return name;
		else throw new RuntimeException();
	}
	
	public @Test void write(@BindInstancePool("contained") @TestInstancePool("testcontained") String o) 
	{
		if (open)
		{
			cur.add(o);
		}
		else throw new RuntimeException();
	}
	
	public @Test @BindAbstraction("contained") String read() 
	{
		if (open)
		{
			// An empty file returns null instead of throwing. remove(0) deletes what it returns,
			// so a line that has been read is gone from the file.
			if (cur.size() == 0) return null;
			else return cur.remove(0);
		}
		else throw new RuntimeException();
	}

	public @Test @BindAbstraction("size") Integer len() 
	{
		if (open) return new Integer(cur.size());
		else throw new RuntimeException();
	}

	public @Test Integer eof()
	{
		// Returns 0 when no unread lines remain and 1 when some do.
		if (open) return cur.isEmpty() ? 0 : 1;
		else throw new RuntimeException();
	}
		
	@Override
	public @Test String toString()
	{
		// name is null when no file is open, giving for example "[ null : {f1.txt=[]} ]".
		return "[ "+name+" : "+this.state.toString()+" ]";
	}
}
