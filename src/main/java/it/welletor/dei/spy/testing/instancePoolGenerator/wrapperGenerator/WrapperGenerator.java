/*
 * Builds, as a JavaParser syntax tree, the source of a wrapper class that holds one instance of a
 * given class and forwards calls to it, paired with an instance generator that supplies argument
 * pools. getWrapper is the entry point; it assembles the package, the imports and a single class.
 * That class has a field for the wrapped instance, a field that creates a Wrapping from the
 * serialized-instances file name and a new generator, a constructor for each eligible public
 * constructor, and a delegating method for each eligible public instance method. A member is
 * eligible only when every parameter that is neither primitive nor String has a matching pool
 * among the generator's VariableGenerator methods. The three fields are set in the constructor and
 * only read afterwards.
 */
package it.welletor.dei.spy.testing.instancePoolGenerator.wrapperGenerator;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.testing.instancePoolGenerator.annotations.VariableGenerator;
import it.welletor.dei.spy.testing.instancePoolGenerator.instances.PointOfUsage;
import it.welletor.dei.spy.testing.instancePoolGenerator.utils.Wrapping;

import japa.parser.ast.CompilationUnit;
import japa.parser.ast.ImportDeclaration;
import japa.parser.ast.PackageDeclaration;
import japa.parser.ast.body.BodyDeclaration;
import japa.parser.ast.body.ClassOrInterfaceDeclaration;
import japa.parser.ast.body.ConstructorDeclaration;
import japa.parser.ast.body.FieldDeclaration;
import japa.parser.ast.body.MethodDeclaration;
import japa.parser.ast.body.ModifierSet;
import japa.parser.ast.body.Parameter;
import japa.parser.ast.body.TypeDeclaration;
import japa.parser.ast.body.VariableDeclarator;
import japa.parser.ast.body.VariableDeclaratorId;
import japa.parser.ast.expr.AnnotationExpr;
import japa.parser.ast.expr.ArrayInitializerExpr;
import japa.parser.ast.expr.AssignExpr;
import japa.parser.ast.expr.BooleanLiteralExpr;
import japa.parser.ast.expr.Expression;
import japa.parser.ast.expr.IntegerLiteralExpr;
import japa.parser.ast.expr.MarkerAnnotationExpr;
import japa.parser.ast.expr.MemberValuePair;
import japa.parser.ast.expr.MethodCallExpr;
import japa.parser.ast.expr.NameExpr;
import japa.parser.ast.expr.NormalAnnotationExpr;
import japa.parser.ast.expr.ObjectCreationExpr;
import japa.parser.ast.expr.SingleMemberAnnotationExpr;
import japa.parser.ast.expr.StringLiteralExpr;
import japa.parser.ast.stmt.BlockStmt;
import japa.parser.ast.stmt.ExpressionStmt;
import japa.parser.ast.stmt.ReturnStmt;
import japa.parser.ast.stmt.Statement;
import japa.parser.ast.type.ClassOrInterfaceType;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipOutputStream;

public class WrapperGenerator {

	/**
	 * Field name, call scope and assignment target in the generated code; all three uses must
	 * agree, or the generated delegates and constructors would refer to a field that does not
	 * exist.
	 */
	private static final String WRAPPED_CLASS_ID = "wrappedElement";
	private Class<?> classToWrap;
	private Class<?> instanceGenerator;
	/**
	 * Built from the same generator class; it supplies the serialized file name and the entries of
	 * the InstancePoolTypes annotation.
	 */
	private InstancePoolAnnotationGenerator annotationGenerator;

	public WrapperGenerator(Class<?> classToWrap, Class<?> instanceGenerator) {
		this.classToWrap = classToWrap;
		this.instanceGenerator = instanceGenerator;
		this.annotationGenerator = new InstancePoolAnnotationGenerator(
				instanceGenerator);
	}

	/**
	 * Each call builds a new tree, in this order: package, imports, type.
	 */
	public CompilationUnit getWrapper() {
		CompilationUnit compilationUnit = new CompilationUnit();
		compilationUnit.setPackage(generatePackageDeclaration());
		compilationUnit.setImports(generateImports());
		compilationUnit.setTypes(generateClassDeclaration());
		return compilationUnit;
	}

	private List<TypeDeclaration> generateClassDeclaration() {
		List<TypeDeclaration> typeDeclarations = new ArrayList<TypeDeclaration>();
		typeDeclarations.add(generateClass());
		return typeDeclarations;
	}

	private PackageDeclaration generatePackageDeclaration() {
		PackageDeclaration packageDeclaration = new PackageDeclaration(
				new NameExpr("it.welletor.dei.spy.wrappers"));
		return packageDeclaration;
	}

	private List<ImportDeclaration> generateImports() {
		List<ImportDeclaration> imports = new ArrayList<ImportDeclaration>();
		// The wrapped type is later written by its simple name (see generateFieldDeclaration), so
		// it needs this import.
		imports.add(new ImportDeclaration(new NameExpr(classToWrap
				.getCanonicalName()), false, false));
		// The third argument marks an asterisk import, so every type in the config annotations
		// package is imported.
		imports.add(new ImportDeclaration(new NameExpr(
				"it.welletor.dei.spy.config.annotations"), false, true));
		// Needed because the behaviorModel value is written as
		// BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL.
		imports.add(new ImportDeclaration(new NameExpr(
				BehaviorModelMiner.BehaviorModelTypes.class.getCanonicalName()), false, false));
		imports.add(new ImportDeclaration(new NameExpr(
				Wrapping.class.getCanonicalName()), false, false));
		return imports;
	}

	private TypeDeclaration generateClass() {
		ClassOrInterfaceDeclaration declaration = new ClassOrInterfaceDeclaration();
		declaration.setModifiers(ModifierSet.PUBLIC);
		// For ZipOutputStream this gives ZipOutputStreamWrapper; generateConstructorDeclaration
		// repeats the same rule, and the two names must match.
		declaration.setName(classToWrap.getSimpleName() + "Wrapper");
		declaration.setAnnotations(generateSpyAnnotations());

		// Member order in the output: wrapped field, wrapping field, constructors, then methods.
		List<BodyDeclaration> members = new ArrayList<BodyDeclaration>();
		members.add(generateFieldDeclaration(classToWrap, WRAPPED_CLASS_ID));
		members.add(generateAndInitializeWrapping());
		members.addAll(generateWrappedConstructors());
		members.addAll(generateWrappedMethods());
		declaration.setMembers(members);
		return declaration;
	}

	/**
	 * Produces private Wrapping wrapping = new Wrapping("<serialized file>", new <generator>());,
	 * so the generated code relies on the generator having a no-argument constructor.
	 */
	private BodyDeclaration generateAndInitializeWrapping() {
		FieldDeclaration fieldDeclaration = new FieldDeclaration();
		fieldDeclaration.setModifiers(ModifierSet.PRIVATE);
		ClassOrInterfaceType type = new ClassOrInterfaceType(
				Wrapping.class.getSimpleName());
		fieldDeclaration.setType(type);
		List<VariableDeclarator> variables = new ArrayList<VariableDeclarator>();

		ObjectCreationExpr objectCreation = new ObjectCreationExpr();
		// The generator is written by its full name, so no import is added for it.
		objectCreation.setType(new ClassOrInterfaceType(instanceGenerator
				.getName()));
		List<Expression> args = new ArrayList<Expression>();
		args.add(new StringLiteralExpr(annotationGenerator
				.getSerializedInstancesFileName()));
		args.add(objectCreation);

		// A null scope gives an unqualified new expression, which resolves through the Wrapping
		// import.
		ObjectCreationExpr constructorCall = new ObjectCreationExpr(null, type,
				args);

		variables.add(new VariableDeclarator(new VariableDeclaratorId(
				"wrapping"), constructorCall));
		fieldDeclaration.setVariables(variables);
		return fieldDeclaration;
	}

	private List<AnnotationExpr> generateSpyAnnotations() {
		List<AnnotationExpr> annotations = new ArrayList<AnnotationExpr>();
		annotations.add(generateHeurekaConfig());
		annotations.add(generateInstancePoolTypes());
		return annotations;
	}

	/**
	 * Wraps the generator's annotation expressions in one array initializer, as the single value
	 * of InstancePoolTypes.
	 */
	private AnnotationExpr generateInstancePoolTypes() {
		SingleMemberAnnotationExpr annotationExpr = new SingleMemberAnnotationExpr();
		annotationExpr.setName(new NameExpr("InstancePoolTypes"));
		annotationExpr.setMemberValue(new ArrayInitializerExpr(annotationGenerator
				.generateSpyAnnotations()));
		return annotationExpr;
	}

	/**
	 * All values are fixed: the three size limits are 6, the behavior model is the equivalence
	 * model, and extended observer equations are off; integer literals are passed as source text.
	 */
	private AnnotationExpr generateHeurekaConfig() {
		NormalAnnotationExpr annotation = new NormalAnnotationExpr();
		annotation.setName(new NameExpr("HeurekaConfig"));

		List<MemberValuePair> pairs = new ArrayList<MemberValuePair>();
		pairs.add(new MemberValuePair("maxSizeOfTerms",
				new IntegerLiteralExpr("6")));
		pairs.add(new MemberValuePair("maxSizeOfTestCases",
				new IntegerLiteralExpr("6")));
		pairs.add(new MemberValuePair(
				"additionalSizeOfInequalityDemonstrators",
				new IntegerLiteralExpr("6")));
		pairs.add(new MemberValuePair("behaviorModel", new NameExpr(
				"BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL")));
		pairs.add(new MemberValuePair("extendedObserverEquations",
				new BooleanLiteralExpr(false)));

		annotation.setPairs(pairs);
		return annotation;
	}

	private Collection<ConstructorDeclaration> generateWrappedConstructors() {
		Collection<ConstructorDeclaration> constructors = new ArrayList<ConstructorDeclaration>();
		// getConstructors returns only public constructors. Each one with its pools becomes a
		// wrapper constructor that assigns a fresh wrapped instance, so the field stays null only
		// if no such constructor exists.
		for (Constructor<?> constructor : classToWrap.getConstructors())
			if (Modifier.isPublic(constructor.getModifiers())
					&& hasInstancePools(constructor))
				constructors.add(generateConstructorDeclaration(constructor));
		return constructors;
	}

	private boolean hasInstancePools(AccessibleObject member) {
		// An object argument with no pool in the instance generator would be null: a constructor
		// that fails leaves the miner with no instance, and a method that fails on null throws
		// exceptions whose messages vary from call to call. Such members are skipped.
		Set<String> pools = new HashSet<String>();
		// Each call rebuilds the pool set from every public method of the generator, inherited
		// ones included, that carries VariableGenerator.
		for (Method method : instanceGenerator.getMethods())
			if (method.isAnnotationPresent(VariableGenerator.class))
				pools.add(method.getAnnotation(VariableGenerator.class).instancePoolIdentifier());
		Class<?>[] parameterTypes = member instanceof Method ? ((Method) member).getParameterTypes()
				: ((Constructor<?>) member).getParameterTypes();
		// Example: for foo(int, Object), position 0 passes as primitive, while position 1 needs
		// the identifier of PointOfUsage(foo, 1) in the set. A member with no parameters always
		// passes.
		for (int i = 0; i < parameterTypes.length; i++) {
			PointOfUsage pointOfUsage = member instanceof Method ? new PointOfUsage((Method) member, i)
					: new PointOfUsage((Constructor<?>) member, i);
			if (!parameterTypes[i].isPrimitive() && !parameterTypes[i].equals(String.class)
					&& !pools.contains(pointOfUsage.generateInstancePoolIdentifier()))
				return false;
		}
		return true;
	}

	/**
	 * getMethods also returns inherited public methods, those of Object among them, so static ones
	 * and Object's final ones are filtered out here.
	 */
	private Collection<MethodDeclaration> generateWrappedMethods() {
		Collection<MethodDeclaration> methods = new ArrayList<MethodDeclaration>();
		for (Method method : classToWrap.getMethods())
			if (Modifier.isPublic(method.getModifiers())
					&& !Modifier.isStatic(method.getModifiers())
					&& !isAFinalMethodFromObject(method) && hasInstancePools(method))
				methods.add(generateMethodDeclaration(method));
		return methods;
	}

	/**
	 * Method equality compares declaring class, name and parameter types. A subclass override of
	 * toString is therefore not equal to Object's and is kept, while an inherited getClass is
	 * equal and is final.
	 */
	private boolean isAFinalMethodFromObject(Method method) {
		for (Method objectMethod : Object.class.getMethods())
			if (objectMethod.equals(method))
				if (Modifier.isFinal(objectMethod.getModifiers()))
					return true;
		return false;
	}

	private ConstructorDeclaration generateConstructorDeclaration(
			Constructor<?> constructor) {
		ConstructorDeclaration constructorDeclaration = new ConstructorDeclaration();
		constructorDeclaration.setName(classToWrap.getSimpleName() + "Wrapper");
		constructorDeclaration.setModifiers(ModifierSet.PUBLIC);
		constructorDeclaration
				.setThrows(generateExceptions(constructor
						.getExceptionTypes()));
		constructorDeclaration.setAnnotations(generateTestAnnotation());

		List<Parameter> parameters = new ArrayList<Parameter>();
		List<Expression> arguments = new ArrayList<Expression>();
		for (Binding binding : generateBindings(constructor)) {
			parameters.add(binding.getParameter());
			arguments.add(binding.getArgument());
		}
		constructorDeclaration.setParameters(parameters);
		constructorDeclaration.setBlock(generateConstructorBody(
				constructor, arguments));
		return constructorDeclaration;
	}

	private MethodDeclaration generateMethodDeclaration(Method method) {
		MethodDeclaration methodDeclaration = new MethodDeclaration();
		// A void method yields the type name void, and an array yields its canonical form, such as
		// byte[].
		methodDeclaration.setType(new ClassOrInterfaceType(method
				.getReturnType().getCanonicalName()));
		methodDeclaration.setName(method.getName());
		methodDeclaration.setModifiers(getModifier(method));
		methodDeclaration.setThrows(generateExceptions(method
				.getExceptionTypes()));
		methodDeclaration.setAnnotations(generateTestAnnotation());

		List<Parameter> parameters = new ArrayList<Parameter>();
		List<Expression> arguments = new ArrayList<Expression>();
		for (Binding binding : generateBindings(method)) {
			parameters.add(binding.getParameter());
			arguments.add(binding.getArgument());
		}

		methodDeclaration.setParameters(parameters);
		methodDeclaration.setBody(generateMethodBody(method, arguments));
		return methodDeclaration;
	}

	/**
	 * Creates one Binding per parameter, keyed by its PointOfUsage at that position. An empty
	 * parameter list gives an empty list, and the generated member then has no parameters.
	 */
	private List<Binding> generateBindings(AccessibleObject accessibleObject) {
		Class<?>[] parameterTypes;
		if (accessibleObject instanceof Method)
			parameterTypes = ((Method) accessibleObject).getParameterTypes();
		else
			parameterTypes = ((Constructor<?>) accessibleObject)
					.getParameterTypes();

		List<Binding> bindings = new ArrayList<Binding>();
		if (parameterTypes.length > 0) {
			int argumentPosition = 0;
			for (Class<?> parameterType : parameterTypes) {
				Binding binding;
				if (accessibleObject instanceof Method)
					binding = new Binding(parameterType, new PointOfUsage(
							(Method) accessibleObject, argumentPosition));
				else
					binding = new Binding(parameterType, new PointOfUsage(
							(Constructor<?>) accessibleObject, argumentPosition));

				// Runs before the binding is stored, so getParameter and getArgument are read only
				// after it.
				binding.generateMethodCallArgument(parameterType);
				bindings.add(binding);
				argumentPosition++;
			}
			return bindings;
		}
		return bindings;
	}

	/**
	 * Emits wrappedElement.name(args); as a plain statement for void methods, otherwise as a
	 * return of that call.
	 */
	private BlockStmt generateMethodBody(Method method, List<Expression> arguments) {
		BlockStmt body = new BlockStmt();
		List<Statement> statements = new ArrayList<Statement>();
		Statement statement = null;

		MethodCallExpr methodCall = new MethodCallExpr();
		methodCall.setScope(new NameExpr(WRAPPED_CLASS_ID));
		methodCall.setName(method.getName());
		methodCall.setArgs(arguments);
		if (method.getReturnType().equals(void.class))
			statement = new ExpressionStmt(methodCall);
		else
			statement = new ReturnStmt(methodCall);
		statements.add(statement);
		body.setStmts(statements);
		return body;
	}

	private BlockStmt generateConstructorBody(Constructor<?> constructor, List<Expression> arguments) {
		BlockStmt body = new BlockStmt();
		List<Statement> statements = new ArrayList<Statement>();

		ObjectCreationExpr objectCreation = new ObjectCreationExpr();
		// Constructor.getName gives the full class name, so the generated code reads, for example,
		// wrappedElement = new java.util.zip.ZipOutputStream(arg);.
		objectCreation.setType(new ClassOrInterfaceType(constructor.getName()));
		objectCreation.setArgs(arguments);

		AssignExpr assignExpression = new AssignExpr(new NameExpr(
				WRAPPED_CLASS_ID), objectCreation, AssignExpr.Operator.assign);
		statements.add(new ExpressionStmt(assignExpression));

		body.setStmts(statements);
		return body;
	}

	private List<AnnotationExpr> generateTestAnnotation() {
		List<AnnotationExpr> annotations = new ArrayList<AnnotationExpr>();
		// The marker is written as a bare Test, so it resolves through the generated imports.
		annotations.add(new MarkerAnnotationExpr(new NameExpr("Test")));
		return annotations;
	}

	/**
	 * Returns null rather than an empty list when nothing is thrown, which leaves the throws
	 * clause unset.
	 */
	private List<NameExpr> generateExceptions(Class<?>[] exceptionTypes) {
		List<NameExpr> exceptions = null;
		if (exceptionTypes.length > 0) {
			exceptions = new ArrayList<NameExpr>();
			for (Class<?> exceptionType : exceptionTypes)
				exceptions.add(new NameExpr(exceptionType.getCanonicalName()));
			return exceptions;
		}
		return exceptions;
	}

	private int getModifier(Method method) {
		int m = 0;
		try {
			// For methods, the transient and volatile bits are the varargs and bridge flags, which
			// are not source modifiers, so they are cleared.
			m = method.getModifiers() & ~(Modifier.TRANSIENT | Modifier.VOLATILE);
			// Object.hashCode is native; drop the native flag so the wrapper can have a body
			if (method.equals(Object.class.getMethod("hashCode")))
				m -= Modifier.NATIVE;
		} catch (SecurityException e) {
			// If the lookup fails, m already holds the masked modifiers and is returned unchanged.
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return m;
	}

	/**
	 * No initializer is written, so the generated field stays null until a wrapper constructor
	 * assigns it.
	 */
	private FieldDeclaration generateFieldDeclaration(Class<?> type, String fieldName) {
		FieldDeclaration fieldDeclaration = new FieldDeclaration();
		fieldDeclaration.setModifiers(ModifierSet.PRIVATE);
		fieldDeclaration.setType(new ClassOrInterfaceType(type
				.getSimpleName()));
		List<VariableDeclarator> variables = new ArrayList<VariableDeclarator>();
		variables.add(new VariableDeclarator(new VariableDeclaratorId(fieldName)));

		fieldDeclaration.setVariables(variables);
		return fieldDeclaration;
	}

	public static void main(String[] args) throws IOException,
			ClassNotFoundException {
		Class<?> classToWrap = ZipOutputStream.class;
		// The generator must already be compiled and on the class path, otherwise
		// ClassNotFoundException ends the run.
		Class<?> instanceGenerator = Class
				.forName("it.welletor.dei.spy.wrappers.ZipOutputStreamTestSuiteInstanceGenerator");
		// A relative path; FileWriter does not create directories, so
		// generated/it/welletor/dei/spy/wrappers must exist first.
		String outputFile = "generated/it/welletor/dei/spy/wrappers/"
				+ classToWrap.getSimpleName() + "Wrapper.java";

		WrapperGenerator generator = new WrapperGenerator(classToWrap,
				instanceGenerator);
		CompilationUnit result = generator.getWrapper();

		FileWriter out = new FileWriter(outputFile);
		BufferedWriter writer = new BufferedWriter(out);
		// CompilationUnit.toString prints the tree as Java source.
		writer.write(result.toString());

		writer.flush();
		// Closing the buffered writer also closes the FileWriter beneath it; the later close call
		// does nothing more.
		writer.close();
		out.close();
	}
}
