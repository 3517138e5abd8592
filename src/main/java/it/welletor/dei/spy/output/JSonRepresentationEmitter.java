/*
 * A behavior-model visitor that builds a JavaScript rendering in two buffers. One is an object
 * literal keyed by state name, whose values map each abstraction key to its value as strings. The
 * other is an array of quoted modifier texts. Callers visit states and member applications, then
 * call finish once to close both literals and get the combined text.
 */
package it.welletor.dei.spy.output;

import it.welletor.dei.spy.model.bm.BehaviorModel;
import it.welletor.dei.spy.model.bm.BehaviorModelVisitor;
import it.welletor.dei.spy.model.states.State;
import it.welletor.dei.spy.model.terms.MemberApplication;
import it.welletor.dei.spy.model.terms.ModifierApplication;
import it.welletor.dei.spy.model.terms.ObserverApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

public class JSonRepresentationEmitter<O extends ObserverApplication, M extends ModifierApplication, S extends State<?,?>> implements BehaviorModelVisitor<O, M, S> {
	/**
	 * The name map is copied at construction, so later changes to the caller's map are not seen. A
	 * state missing from the map is emitted under the key null.
	 */
	private final HashMap<S, String> nameMapping;
	
	private final StringBuffer stateBuffer;
	private final StringBuffer modifiersBuffer;
	/**
	 * These two flags decide whether a comma separator must precede the next state or modifier
	 * entry.
	 */
	private boolean firstState = true;
	private boolean firstMethod = true;
	
	public JSonRepresentationEmitter(String stateVariableDeclaration, String modifierVariableDeclaration, Map<S,String> nameMapping) {
		this.nameMapping = new HashMap<S,String>(nameMapping);
		
		this.stateBuffer = new StringBuffer();
		this.modifiersBuffer = new StringBuffer();
		
		this.stateBuffer.append("var "+stateVariableDeclaration+" = {\n");
		this.modifiersBuffer.append("var "+modifierVariableDeclaration+" = [\n");
	}
	
	public void visit(BehaviorModel<O, M, S> model) {
		// Don't need to do anything with the model
	}
	
	/**
	 * For example, a state named s0 with entries x=1 and y=2 adds "s0" : { "x" : "1", "y" : "2" }
	 * over several lines, preceded by a comma unless it is the first state.
	 */
	public void visit(S state) {
		SortedMap<?,?> abstraction = state.getAbstraction();
		String stateName = nameMapping.get(state);
		
		// Print the state to the buffer
		if (!this.firstState)
			this.stateBuffer.append(",\n");
		
		this.firstState = false;

		this.stateBuffer.append("\t\""+ stateName +"\" : {\n");
		boolean first = true;
		for (SortedMap.Entry<?,?> entry : abstraction.entrySet()) {
			if (!first) this.stateBuffer.append(",\n");
			first = false;
			this.stateBuffer.append("\t\t\""+ entry.getKey() + "\" : \"" + entry.getValue() + "\"");
		}
		this.stateBuffer.append("\n}");
	}
	
	public void visit(MemberApplication variable) {
		// Only print the variable if it is a modifier
		if (variable instanceof ModifierApplication) {
			// Modifiers are wrapped in single quotes, while state entries use double quotes.
			this.modifiersBuffer.append((this.firstMethod?"":",\n")+"'"+variable.toString()+"'");
			this.firstMethod = false;
		}
	}
	
	/**
	 * Each call appends the closing tokens again, so it belongs after the last visit.
	 */
	public String finish() {
		this.stateBuffer.append("};");
		this.modifiersBuffer.append("];");
		
		return this.stateBuffer.toString() + "\n" + this.modifiersBuffer.toString() + "\n";
	}
}
