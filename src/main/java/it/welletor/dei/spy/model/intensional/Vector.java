package it.welletor.dei.spy.model.intensional;

/**
 * A variable that can be constructed outside of this package
 */
public class Vector<T> extends Variable<T> {
	/**
	 * default serial version UID
	 */
	private static final long serialVersionUID = 3196846814838703635L;
	
	/**
	 * Constructor -- assumes 'type' is a valid type
	 * 
	 * @param director
	 * @param name
	 * @param type
	 */
	public Vector(VariableDirector director, String name, Class<T> type) {
		// This constructor is public, so code outside the package can create variables with a
		// chosen name; the new variable is not registered in the director.
		super(director, name, type);
	}
	
}
