/*
 * Unbalanced binary search tree of Integers in which every subtree is itself a BinaryTree. An
 * empty tree has a null node. The first add fills the node and creates two empty children, so the
 * recursion in add and contains always ends at such an empty leaf. toString renders the tree in
 * order and writes an underscore for each empty leaf.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.Test;
import it.welletor.dei.spy.config.annotations.TestInstancePool;

import java.io.Serializable;

@HeurekaConfig(maxSizeOfTerms=4,maxSizeOfTestCases=4,additionalSizeOfInequalityDemonstrators=3, behaviorModel=BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL, extendedObserverEquations=false)
@InstancePoolTypes({
	@Pool(name="size",type=Integer.class, values={"0","1","2","3","4"}),
	@Pool(name="elems",type=Integer.class, values={"1","2","3","4"}, random=false),
	@Pool(name="telems",type=Integer.class, values={"1","2","3","4","5","10"}, random=false) 
})
public class BinaryTree implements Serializable 
{
	private static final long serialVersionUID = -7409810689716419574L;
	
	// Holds one element; being a non-static inner class, each Node is tied to an enclosing tree
	// instance.
	private class Node implements Serializable 
	{
		private static final long serialVersionUID = -165424513069666505L;

		private Integer elem = null;
		
		private Node(Integer o)
		{
			this.elem = o;
		}
	}
	
	// Both are null until the first add and non-null afterwards, so add and contains can recurse
	// into them without null checks once node is set.
	private BinaryTree left = null, right = null;
	private Node node = null;
	
	public @Test BinaryTree()
	{
		this.node = null;
	}

	public @Test void add(@BindInstancePool("elems") @TestInstancePool("telems") Integer o)
	{
		if (this.node == null) 
		{
			this.node = new Node(o);
			this.left = new BinaryTree();
			this.right = new BinaryTree();
		}
		else 
		{
			// The test is strict less-than, so duplicates go right: adding 2, 1 and then 2 stores
			// the second 2 in the right subtree of the root.
			if (o < this.node.elem) this.left.add(o);
			else this.right.add(o);
		}
	}
	
	public @Test boolean contains(@BindInstancePool("elems") @TestInstancePool("telems") Integer o)
	{
		// A null node means the search reached an empty leaf. Equality is checked before ordering
		// so that a match stops the descent.
		if (this.node == null) return false;
		else if (o.equals(this.node.elem)) return true;
		else if (o < this.node.elem) return this.left.contains(o);
		else return this.right.contains(o);
	}
	
	// Returns null for a tree that has never been added to.
	public @Test BinaryTree left () { return left; }
	
	public @Test BinaryTree right() { return right; }

	@Override
	public String toString()
	{
		// For an empty tree this gives "[_]"; after add(2) it gives "[[_],2,[_]]", because both
		// empty children print as "[_]" around the element.
		return "["+((this.left == null) ? "" : this.left.toString()+",")+((this.node == null) ? "_" : this.node.elem)+
				(this.right == null ? "" :","+this.right.toString())+"]";
	}
}
