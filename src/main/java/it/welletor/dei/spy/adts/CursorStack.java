/*
 * Stack of Strings with a cursor pos. get reads the element at pos counting from the bottom, where
 * index 0 is the first pushed, and next moves pos forward modulo the current size. put pushes
 * without moving the cursor.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.config.annotations.BindAbstraction;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;

@HeurekaConfig(maxSizeOfTerms=5,maxSizeOfTestCases=5,additionalSizeOfInequalityDemonstrators=900)
@InstancePoolTypes({
	@Pool(name="size",type=Integer.class, values={"0","1","2"}),
	@Pool(name="contained",type=String.class,values={"a","b"})
})
public class CursorStack
{
	  java.util.Stack<String> state;
	  
	  Integer pos = 0;
	  
	  public CursorStack()
	  {
	    state=new java.util.Stack<String>(); 
	    pos = 0;
	  }
	  	  
	  public void put(@BindInstancePool("contained") String o) 
	  { 
		  state.push(o);
	  }
	  
	  public @BindAbstraction("contained") String get() 
	  { 
		  // Stack.get indexes from the bottom and throws ArrayIndexOutOfBoundsException when pos
		  // is not below the size, for example on an empty stack.
		  return state.get(pos);
	  }
	  
	  public @BindAbstraction("size") Integer size() 
	  { 
		  return new Integer(state.size());
      }
	  
	  public void next()
	  {
		  // With 3 elements and pos 2, next gives 3 % 3 = 0, wrapping back to the first pushed
		  // element. On an empty stack the modulo throws ArithmeticException after pos has already
		  // been incremented.
		  pos++;
		  pos=pos % state.size();
	  }
}
