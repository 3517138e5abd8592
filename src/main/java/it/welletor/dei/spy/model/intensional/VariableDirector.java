package it.welletor.dei.spy.model.intensional;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class represents the structure that is used to manage Variable objects
 */
public final class VariableDirector implements Iterable<Variable>, Serializable {
	/**
	 * default serial version UID
	 */
	private static final long serialVersionUID = -7679441059503685626L;
	/**
	 * The backbone
	 */
	private SortedMap<String, Variable> variables = null;
	
	/**
	 * Counter for assigning IDs to variables
	 */
	private Integer counter = 0;
	
	/**
	 * A TreeMap keeps the variables ordered by name; note that as strings "x_{10}" sorts before
	 * "x_{2}".
	 */
	public VariableDirector() {
		this.variables = new TreeMap<String, Variable>();
	}
	
	/**
	 * Returns a star variable of the specified type
	 * 
	 * @param type
	 * @return
	 */
	public <T> Variable<T> star(Class<? extends T> type) {
		return new Variable<T>(this, (Class<T>) type);
	}
	
	/**
	 * Constructs a temporary variable of the specified type
	 * 
	 * A temporary variable is not inserted in this director. Its name is built
	 * from this director's counter.
	 * 
	 * @param type
	 * @return
	 */
	public <T> Variable<T> constructTemporaryVariable(Class<T> type) {
		// This shares the counter with construct, so temporary and stored variables never get the
		// same number.
		String name = "tx_{"+counter+"}";
		Variable<T> newVariable = new Variable<T>(this, name, type);
		this.counter++;
		return newVariable;
	}
	
	/**
	 * Constructs and inserts a variable of the specified type
	 * 
	 * @param type
	 * @return
	 */
	public <T> Variable<T> construct(Class<T> type) {
		String name = "x_{"+counter+"}";
		while (variables.containsKey(name)) {
			this.counter++;
			name = "x_{"+counter+"}";
		}
		Variable<T> newVariable = new Variable<T>(this, name, type);
		variables.put(name,newVariable);
		this.counter++;
		return newVariable;
	}
	
	/**
	 * Constructs and inserts a variable of the specified type, with a namespace suffix tag to control
	 * name clashes. If a variable with the resulting name already exists, it is returned instead.
	 * 
	 * @param type
	 * @param namespace
	 * @param tag
	 * @return
	 */
	public <T> Variable<T> construct(Class<T> type, String namespace, String tag) {
		String name = namespace +"_{"+ tag + "}";
		// If a variable with this name already exists, it is returned as is, even when its type
		// differs from the requested one.
		if (!variables.containsKey(name)) {
			Variable<T> newVariable = new Variable<T>(this, name, type);
			variables.put(name,newVariable);
			return newVariable;
		} else {
			@SuppressWarnings("unchecked")
			Variable<T> v = variables.get(name);
			return v;
		}
		
	}
	
	/**
	 * Constructs a personalized constant on the specified type with the specified value
	 * @param type
	 * @param value
	 * @return
	 */
	public synchronized <T>Constant<T> constructConstant(Class<? extends T> type, T value){
		// This shares the counter with the variable names, so constants and variables do not reuse
		// the same number.
		String name = "c_{"+counter+"}";
		Constant<T> nc = new Constant<T> (this, name, (Class<T>) type, value);
		this.counter++;
		return nc;
	}
	
	/**
	 * Constructs a personalized constant on the specified type with the specified value and the specified nickname
	 * @param type
	 * @param name
	 * @param value
	 * @return
	 */
	public <T> Constant<T> constructConstant(Class<? extends T> type, String name, T value){
		// The name comes from the caller rather than the counter, so two calls with the same
		// nickname give constants with the same name.
		String cname = "c_{"+name+"}";
		Constant<T> nc = new Constant<T> (this, cname, (Class<T>) type, value);
		this.counter++;
		return nc;
	}
	
	@Override
	public Iterator<Variable> iterator() {
		return this.variables.values().iterator();
	}
	
	/**
	 * Constructs and inserts a *personalized variable* to this director, copying the name and
	 * type of a variable from another director.
	 * 
	 * @param variable
	 * @return
	 * @throws IllegalArgumentException if a variable with the same name already exists
	 */
	public <T> Variable<T> construct(Variable<T> variable) {
		// The check runs only when assertions are enabled.
		assert (this!=variable.getDirector()); // ensure no self-copying
		String name = variable.getName();
		if (variables.containsKey(name)) {
			throw new IllegalArgumentException("Error: personalized variable "+name+" already exists in the director");
		}
		Variable<T> newVariable = new Variable<T>(this, name, variable.getType());
		variables.put(name, newVariable);
		return newVariable;		
	}
	
	/**
	 * Returns all previously constructed variables that belong to the specified namespace,
	 * via their short names
	 */
	public List<Variable<?>> getVariablesFromNamespace(String namespace) {
		ArrayList<Variable<?>> vars = new ArrayList<Variable<?>>();
		for (Variable<?> var : variables.values()) {
			// The underscore keeps namespace "x" from matching "xy_{...}"; names use the form
			// namespace_{tag}.
			if (var.toString().startsWith(namespace+"_", 0)) {
				vars.add(var);
			}
		}
		return vars;
	}

	public Variable getFromName(String name) {
		return variables.get(name);
	}
	
	/**
	 * Constructs and inserts a *personalized variable* to this director in case it doesn't
	 * already exist. If it already exists, just return it 
	 *
	 * @param boxedType
	 * @param name
	 * @return
	 */
	public <T> Variable<T> construct(Class<T> boxedType, String name) {
		// An existing variable with this name is returned even if its type differs from the
		// requested one.
		if (variables.containsKey(name)) {
			@SuppressWarnings("unchecked")
			Variable<T> v = variables.get(name);
			return v;
		} else {
			Variable<T> newVariable = new Variable<T>(this, name, boxedType);
			variables.put(name, newVariable);
			return newVariable;		
		} 
	}
}
