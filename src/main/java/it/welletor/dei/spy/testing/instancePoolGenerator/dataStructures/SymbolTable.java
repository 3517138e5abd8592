package it.welletor.dei.spy.testing.instancePoolGenerator.dataStructures;

import it.welletor.dei.spy.testing.instancePoolGenerator.typeResolver.NaiveTypeResolver;
import it.welletor.dei.spy.testing.instancePoolGenerator.typeResolver.TypeResolver;

import japa.parser.ast.ImportDeclaration;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A chain of scopes mapping the names declared in a source file to their types. A lookup starts
 * from this scope and goes up to the enclosing ones, so a local hides a field of the same name.
 * Type names are resolved against the imports of the file by a NaiveTypeResolver shared by the
 * whole chain.
 */
public class SymbolTable implements TypeResolver {

	private String scope;
	private ScopeType scopeType;
	private SymbolTable parent;
	private TypeResolver typeResolver;

	/**
	 * Maps each name declared in this scope to the type written in the source, e.g. "int[]".
	 */
	private Map<String, String> symbols = new HashMap<String, String>();

	/**
	 * Creates the table of a top-level class.
	 * 
	 * @param scope the package-qualified name of the class
	 * @param imports the imports of the file, or null
	 */
	public SymbolTable(String scope, Collection<ImportDeclaration> imports) {
		this(scope, ScopeType.Class, null, new NaiveTypeResolver(imports));
	}

	private SymbolTable(String scope, ScopeType scopeType, SymbolTable parent, TypeResolver typeResolver) {
		this.scope = scope;
		this.scopeType = scopeType;
		this.parent = parent;
		this.typeResolver = typeResolver;
	}

	/**
	 * A method scope is named pkg.Class.method; a nested class is named pkg.Class$Inner, as the
	 * class is named at run time.
	 */
	public SymbolTable getChildSymbolTable(String name, ScopeType scopeType) {
		String separator = scopeType == ScopeType.Class ? "$" : ".";
		return new SymbolTable(this.scope + separator + name, scopeType, this, this.typeResolver);
	}

	public void addSymbol(String name, String type) {
		this.symbols.put(name, type);
	}

	/**
	 * A name declared in no enclosing scope is taken as a type name, as the scope of a static call
	 * like Integer.valueOf(1).
	 */
	public Class<?> getSymbolType(String name) {
		SymbolTable table = findDeclaringTable(name);
		if (table == null)
			return getClassFromString(name);

		String type = table.symbols.get(name);
		if (type.endsWith("[]"))
			return getArrayType(type.substring(0, type.length() - 2));
		return getClassFromString(type);
	}

	/**
	 * The class whose body holds this scope, the callee of a call written without a scope.
	 */
	public Class<?> getEnclosingClass() {
		SymbolTable table = this;
		while (table.scopeType != ScopeType.Class)
			table = table.parent;
		return getClassFromString(table.scope);
	}

	public String getScope() {
		return this.scope;
	}

	/**
	 * True when the nearest declaration of the name is in a class scope.
	 */
	public boolean isField(String name) {
		SymbolTable table = findDeclaringTable(name);
		return table != null && table.scopeType == ScopeType.Class;
	}

	public Class<?> getFieldType(Class<?> type, String fieldName) {
		try {
			return type.getField(fieldName).getType();
		} catch (NoSuchFieldException e) {
			throw new UnsupportedOperationException("No public field " + fieldName + " in " + type);
		}
	}

	private SymbolTable findDeclaringTable(String name) {
		SymbolTable table = this;
		while (table != null && !table.symbols.containsKey(name))
			table = table.parent;
		return table;
	}

	@Override
	public Class<?> getClassFromString(String typeIdentifier) {
		return this.typeResolver.getClassFromString(typeIdentifier);
	}

	@Override
	public Class<?> getMethodReturnType(Class<?> calleeType, String methodName, List<Class<?>> parameterTypes) {
		return this.typeResolver.getMethodReturnType(calleeType, methodName, parameterTypes);
	}

	@Override
	public List<Method> getCompatibleMethods(Class<?> calleeType, String methodName, List<Class<?>> parameterTypes) {
		return this.typeResolver.getCompatibleMethods(calleeType, methodName, parameterTypes);
	}

	@Override
	public Class<?> getArrayType(String type) {
		return this.typeResolver.getArrayType(type);
	}

	@Override
	public List<Constructor<?>> getCompatibleConstructors(Class<?> objectType, List<Class<?>> parameterTypes) {
		return this.typeResolver.getCompatibleConstructors(objectType, parameterTypes);
	}
}
