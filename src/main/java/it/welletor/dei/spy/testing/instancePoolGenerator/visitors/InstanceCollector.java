/*
 * Walks a parsed test source with a SymbolTable passed along as the visitor argument, and collects
 * how the class under test is used. Classes, methods and constructors each open a scope, and the
 * scope is filled with field, parameter and local types as they are met. Each constructor call or
 * method call whose receiver resolves to the class under test has its arguments turned into
 * Instance objects by InstanceDetector. Each Instance is tagged with the matching method or
 * constructor and the argument position. The CompilationUnit visit must run first, because it
 * stores the imports and package name that the first class needs to build the root table.
 */
package it.welletor.dei.spy.testing.instancePoolGenerator.visitors;

import it.welletor.dei.spy.testing.instancePoolGenerator.dataStructures.ScopeType;
import it.welletor.dei.spy.testing.instancePoolGenerator.dataStructures.SymbolTable;
import it.welletor.dei.spy.testing.instancePoolGenerator.instances.Instance;
import it.welletor.dei.spy.testing.instancePoolGenerator.instances.PointOfUsage;

import japa.parser.ast.CompilationUnit;
import japa.parser.ast.ImportDeclaration;
import japa.parser.ast.body.BodyDeclaration;
import japa.parser.ast.body.ClassOrInterfaceDeclaration;
import japa.parser.ast.body.ConstructorDeclaration;
import japa.parser.ast.body.FieldDeclaration;
import japa.parser.ast.body.MethodDeclaration;
import japa.parser.ast.body.Parameter;
import japa.parser.ast.body.VariableDeclarator;
import japa.parser.ast.expr.Expression;
import japa.parser.ast.expr.MethodCallExpr;
import japa.parser.ast.expr.ObjectCreationExpr;
import japa.parser.ast.expr.VariableDeclarationExpr;
import japa.parser.ast.visitor.VoidVisitorAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This visitor uses a symbol table to resolve expression of type Instance from the invocation of
 * methods and constructors of the class under test
 * 
 *
 */
public class InstanceCollector extends VoidVisitorAdapter<SymbolTable> {

	private Class<?> classUnderTestType;

	private TypeDetector typeDetector = new TypeDetector();
	private InstanceDetector instanceDetector = new InstanceDetector();

	/**
	 * The set keeps instances in the order they were found and does not add one equal to an
	 * instance already held.
	 */
	private Set<Instance<?>> instances = new LinkedHashSet<Instance<?>>();

	private Collection<ImportDeclaration> imports;
	private String packageName;

	public InstanceCollector(Class<?> classUnderTestType) {
		this.classUnderTestType = classUnderTestType;
	}

	/**
	 * requires a visit to be started to be significant
	 *
	 */
	public Set<Instance<?>> getCollectedInstances(){
		// Returns a copy, so a caller that changes the result does not change what the collector
		// holds.
		return new LinkedHashSet<Instance<?>>(instances);
	}
	
	@Override
	public void visit(CompilationUnit n, SymbolTable st) {
		// collect import statement, package name
		imports = n.getImports();

		if (n.getPackage() != null)
			packageName = n.getPackage().getName().toString();
		else 
			packageName = "";

		// The package name and imports must be set before this call, because the class visits it
		// triggers read them.
		super.visit(n, st);
	}

	@Override
	public void visit(ClassOrInterfaceDeclaration n, SymbolTable st) {
		if (st == null) { // first class
			// The root table is named after the fully qualified class, e.g. package a.b with class
			// T gives "a.b.T", and the default package gives just "T".
			String scope = "";
			if (!packageName.equals(""))
				scope = packageName + ".";
			st = new SymbolTable(scope + n.getName(), imports);
 
		} else st = st.getChildSymbolTable(n.getName(), ScopeType.Class); // secondary class

		// Fields are visited first, so that field symbols are in the class scope before any method
		// or constructor body is walked, whatever their order in the source.
		if (n.getMembers() != null) {
			// Fields first, methods second, then the remaining members
			for (BodyDeclaration m : n.getMembers())
				if (m instanceof FieldDeclaration)
					m.accept(this, st);
			for (BodyDeclaration m : n.getMembers())
				if (m instanceof MethodDeclaration)
					m.accept(this, st);
			for (BodyDeclaration m : n.getMembers())
				if (!(m instanceof FieldDeclaration) && !(m instanceof MethodDeclaration))
					m.accept(this, st);
		}
	}

	@Override
	public void visit(FieldDeclaration n, SymbolTable st) {
		// Populate symbol table with variables
		for (VariableDeclarator m : n.getVariables()) {
			st.addSymbol(m.getId().getName(), n.getType().toString());
		}

		// Descends into field initializers, so calls on the class under test made there are also
		// collected.
		super.visit(n, st);
	}

	@Override
	public void visit(MethodDeclaration n, SymbolTable st) {
		super.visit(n, scopeWithParameters(st, n.getName(), n.getParameters()));
	}

	@Override
	public void visit(ConstructorDeclaration n, SymbolTable st) {
		super.visit(n, scopeWithParameters(st, n.getName(), n.getParameters()));
	}

	/**
	 * Each method or constructor gets its own child scope, so its parameters and locals do not
	 * leak into sibling members.
	 */
	private SymbolTable scopeWithParameters(SymbolTable st, String name, List<Parameter> parameters) {
		// Only the local variable is reassigned, so the caller's table stays the class scope for
		// the next sibling member.
		st = st.getChildSymbolTable(name, ScopeType.Method);

		// declare params
		if (parameters != null) {
			for (Parameter p : parameters) {
				st.addSymbol(p.getId().getName(), p.getType().toString());
			}
		}
		return st;
	}

	@Override
	public void visit(VariableDeclarationExpr n, SymbolTable st) {
		// The variables are declared before their initializers are visited, so a call in an
		// initializer already sees the new local.
		for (VariableDeclarator m : n.getVars())
			st.addSymbol(m.getId().getName(), n.getType().toString());

		super.visit(n, st);
	}

	/*
	 * find the use of objects 
	 */
	@Override
	public void visit(ObjectCreationExpr n, SymbolTable t) {
		// This method does not call super.visit, so calls and creations nested inside an object
		// creation's arguments are not visited by this collector.
		Class<?> classType = n.accept(typeDetector, t);
		if (classUnderTestType.equals(classType)) {
			// arguments
			List<Expression> args = n.getArgs();
			// A constructor call with no arguments has null args and adds nothing.
			if (args != null)
				getInstances(null, t, args);
		}
	}
	
	@Override
	public void visit(MethodCallExpr n, SymbolTable st) {

		Expression scope = n.getScope();
		// Unqualified calls such as foo(x) are not matched against the class under test, but they
		// are still walked below.
		if (scope != null) {
			try {
				Class<?> scopeType = scope.accept(typeDetector, st);
				if (classUnderTestType.equals(scopeType)) {
					if (n.getArgs() != null) {
						List<Expression> args = n.getArgs();
						getInstances(n.getName(), st, args);
					}
				}
			} catch (UnsupportedOperationException e) { 
				// debug constraint resolution
				System.err.println(e.getMessage());
			}

		} 
		// Runs even when type resolution failed, so calls on the class under test nested in the
		// receiver or arguments are still found.
		super.visit(n, st);

	}

	private void getInstances(String methodName, SymbolTable t,
			List<Expression> args) {
		// The position advances even when an argument fails, so positions keep matching parameter
		// indexes. For example, in f(a, x[0], 3) the array access is skipped, but 3 is still
		// recorded at position 2.
		int paramPosition = 0;
		List<Class<?>> argsTypes = typeDetector.getArgumentTypes(args, t);
		for (Expression arg : args) {
			try {
				Instance<?> instance = null;
				instance = arg.accept(instanceDetector, t);
				if (methodName != null){
					List<Method> compMethods = null;
					compMethods = t.getCompatibleMethods(classUnderTestType, methodName, argsTypes);
					// When more than one method is compatible, a warning is printed and the first
					// one in the list is used.
					if (compMethods.size() > 1) {
						System.err.println("Found more than one compatible method for " + methodName + argsTypes);
					}
					instance.setPointOfUsage(new PointOfUsage(compMethods.get(0), paramPosition));
				}

				else {
					List<Constructor<?>> compatibleConstructors = null;
					compatibleConstructors = t.getCompatibleConstructors(classUnderTestType, argsTypes);
					if (compatibleConstructors.size() > 1) {
						System.err.println("Found more than one compatible method for " + methodName + argsTypes);
					}
					instance.setPointOfUsage(new PointOfUsage(compatibleConstructors.get(0), paramPosition));

				}

				// Added only after the point of usage is set, so every collected instance carries
				// one.
				instances.add(instance);
			} catch (UnsupportedOperationException e) {
				System.err.println(e.getMessage());
			}
			paramPosition++;
		}
	}

}
