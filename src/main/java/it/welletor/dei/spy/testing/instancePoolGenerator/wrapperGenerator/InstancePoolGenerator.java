/*
 * Builds a Java compilation unit for a generated class that reproduces, on demand, objects created
 * by a parsed test suite. The constructor copies the suite's imports, superclass, fields and
 * methods, and it groups the given instances into pools. generateCompilationUnit then emits the
 * copied members, a resetFields method and one public method per pool. Each pool method takes an
 * int index and switches on it: a case calls resetFields, redeclares locals the slice drops, runs
 * the statements the slicer keeps for that instance and returns its expression. The main method
 * wires this to a fixed example suite, a stored trace and an output path.
 */
package it.welletor.dei.spy.testing.instancePoolGenerator.wrapperGenerator;

import de.pritelix.cs.st.javaslicer.traceResult.TraceResult;

import examples.ZipOutputStreamTestSuite;

import it.welletor.dei.spy.testing.instancePoolGenerator.instances.Instance;
import it.welletor.dei.spy.testing.instancePoolGenerator.slicer.JavaSlicerWrapper;
import it.welletor.dei.spy.testing.instancePoolGenerator.slicer.ProgramSlicer;
import it.welletor.dei.spy.testing.instancePoolGenerator.visitors.InstanceCollector;
import it.welletor.dei.spy.testing.instancePoolGenerator.visitors.SliceCollector;

import japa.parser.JavaParser;
import japa.parser.ParseException;
import japa.parser.ast.CompilationUnit;
import japa.parser.ast.ImportDeclaration;
import japa.parser.ast.PackageDeclaration;
import japa.parser.ast.body.BodyDeclaration;
import japa.parser.ast.body.ClassOrInterfaceDeclaration;
import japa.parser.ast.body.FieldDeclaration;
import japa.parser.ast.body.MethodDeclaration;
import japa.parser.ast.body.ModifierSet;
import japa.parser.ast.body.Parameter;
import japa.parser.ast.body.TypeDeclaration;
import japa.parser.ast.body.VariableDeclarator;
import japa.parser.ast.body.VariableDeclaratorId;
import japa.parser.ast.expr.AnnotationExpr;
import japa.parser.ast.expr.AssignExpr;
import japa.parser.ast.expr.BooleanLiteralExpr;
import japa.parser.ast.expr.Expression;
import japa.parser.ast.expr.IntegerLiteralExpr;
import japa.parser.ast.expr.MemberValuePair;
import japa.parser.ast.expr.MethodCallExpr;
import japa.parser.ast.expr.NameExpr;
import japa.parser.ast.expr.NormalAnnotationExpr;
import japa.parser.ast.expr.NullLiteralExpr;
import japa.parser.ast.expr.ObjectCreationExpr;
import japa.parser.ast.expr.StringLiteralExpr;
import japa.parser.ast.expr.ThisExpr;
import japa.parser.ast.expr.VariableDeclarationExpr;
import japa.parser.ast.stmt.BlockStmt;
import japa.parser.ast.stmt.ExpressionStmt;
import japa.parser.ast.stmt.ReturnStmt;
import japa.parser.ast.stmt.Statement;
import japa.parser.ast.stmt.SwitchEntryStmt;
import japa.parser.ast.stmt.SwitchStmt;
import japa.parser.ast.stmt.ThrowStmt;
import japa.parser.ast.type.ClassOrInterfaceType;
import japa.parser.ast.type.PrimitiveType;
import japa.parser.ast.type.VoidType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipOutputStream;

public class InstancePoolGenerator {

	/**
	 * Prefix of every generated pool method name; a running counter is appended to it.
	 */
	private static String SPY_METHOD_NAME = "spy_testing_method";

	private String generatorName;
	private ProgramSlicer slicer;
	private InstancePools instancePools;
	private List<ImportDeclaration> imports;
	private PackageDeclaration packageDeclaration;

	/**
	 * Members copied verbatim into the generated class; they are also searched for setup methods
	 * and for the method enclosing each instance.
	 */
	private List<FieldDeclaration> fieldsDeclaredInTestSuite = new ArrayList<FieldDeclaration>();
	private List<MethodDeclaration> methodsDeclaredInTestSuite = new ArrayList<MethodDeclaration>();

	/**
	 * Call to resetFields() placed first in every switch case block, so each case starts from the
	 * field values the suite declares.
	 */
	private ExpressionStmt fieldInitalizerCall;
	private List<ClassOrInterfaceType> extendsList;

	/**
	 * Counter behind getNextGeneratedMethodName; it is never reset, so names keep increasing if
	 * generateCompilationUnit is called again.
	 */
	private int generatedMethods = 0;
	private Map<Instance<?>, BlockStmt> alreadyComputedBlocks = new HashMap<Instance<?>, BlockStmt>();

	/**
	 * The VariableGenerator import is added to the imports taken from the parsed unit because
	 * every generated pool method carries that annotation. The class goes into a fixed wrappers
	 * package and is named after the suite, e.g. ZipOutputStreamTestSuite gives
	 * ZipOutputStreamTestSuiteInstanceGenerator.
	 */
	public InstancePoolGenerator(final Class<?> testSuite, CompilationUnit compilationUnit,
			TraceResult trace, Set<Instance<?>> instances) throws IOException {

		this.generatorName = testSuite.getSimpleName() + "InstanceGenerator";
		this.slicer = new JavaSlicerWrapper(testSuite.getCanonicalName(), trace);
		this.imports = compilationUnit.getImports();

		this.imports.add(new ImportDeclaration(new NameExpr("it.welletor.dei.spy.testing.instancePoolGenerator.annotations.VariableGenerator"), false, false));

		this.packageDeclaration = new PackageDeclaration(new NameExpr("it.welletor.dei.spy.wrappers"));

		for(TypeDeclaration typeDeclaration : compilationUnit.getTypes()) {

			// Only the type whose name equals the suite's simple name supplies the superclass
			// list; members of every top-level type are still collected.
			if(typeDeclaration instanceof ClassOrInterfaceDeclaration && ((ClassOrInterfaceDeclaration) typeDeclaration).getName().equals(testSuite.getSimpleName()))
				this.extendsList = ((ClassOrInterfaceDeclaration) typeDeclaration).getExtends();

			getElementsFromTest(typeDeclaration);
		}

		this.instancePools = new InstancePools();

		for(Instance<?> instance : instances) {

			this.instancePools.addInstance(instance);
		}

		// A call with no scope, so in the generated code it resolves to the resetFields method of
		// the same class.
		MethodCallExpr fieldInitializerExpression = new MethodCallExpr();
		fieldInitializerExpression.setName("resetFields");
		this.fieldInitalizerCall = new ExpressionStmt(fieldInitializerExpression);
	}


	/**
	 * Accepts only fields and methods; any other member, such as a constructor, an initializer or
	 * a nested type, aborts generation with an exception.
	 */
	private void getElementsFromTest(TypeDeclaration typeDeclaration) {

		for(BodyDeclaration declaration : typeDeclaration.getMembers()) {

			if(declaration instanceof FieldDeclaration)
				this.fieldsDeclaredInTestSuite.add((FieldDeclaration) declaration);

			else if(declaration instanceof MethodDeclaration)
				this.methodsDeclaredInTestSuite.add((MethodDeclaration) declaration);

			else throw new UnsupportedOperationException("The test suite contains a component that is not currently supported:\n" + declaration);
		}
	}


	public CompilationUnit generateCompilationUnit() {

		CompilationUnit generatedCompilationUnit = new CompilationUnit();

		generatedCompilationUnit.setImports(this.imports);
		generatedCompilationUnit.setPackage(this.packageDeclaration);

		List<TypeDeclaration> declarations = new ArrayList<TypeDeclaration>();
		declarations.add(generateClass());

		generatedCompilationUnit.setTypes(declarations);

		return generatedCompilationUnit;
	}


	/**
	 * Member order is copied fields, copied methods, resetFields, then one method per pool.
	 * extendsList stays null when no matching type was found, which leaves the class without an
	 * extends clause.
	 */
	private ClassOrInterfaceDeclaration generateClass() {

		ClassOrInterfaceDeclaration classDeclaration = new ClassOrInterfaceDeclaration();

		classDeclaration.setName(this.generatorName);
		classDeclaration.setModifiers(ModifierSet.PUBLIC);

		if(this.extendsList != null)
			classDeclaration.setExtends(this.extendsList);

		List<BodyDeclaration> members = new ArrayList<BodyDeclaration>();
		members.addAll(this.fieldsDeclaredInTestSuite);
		members.addAll(this.methodsDeclaredInTestSuite);
		members.add(generateFieldInitializer());
		members.addAll(generateMethods());

		classDeclaration.setMembers(members);

		return classDeclaration;
	}


	private MethodDeclaration generateFieldInitializer() {

		MethodDeclaration fieldInitializer = new MethodDeclaration();
		List<Statement> statements = new ArrayList<Statement>();

		for(FieldDeclaration field : this.fieldsDeclaredInTestSuite) {

			if(!ModifierSet.isFinal(field.getModifiers())) {

				for(VariableDeclarator variable : field.getVariables()) {

					Expression target = new NameExpr(variable.getId().getName());
					Expression value;

					// Fields without an initializer are reset to their type's default value.
					if(variable.getInit() == null) // No inline initialization
						value = defaultValue(field, variable);

					else
						value = variable.getInit();

					statements.add(new ExpressionStmt(
							new AssignExpr(target, value, AssignExpr.Operator.assign)));
				}
			}
		}

		String setupMethodName = null;

		// Searching for jUnit 4 style setups (@Before)
		setupMethodName = findjUnit4Setup();

		// If jUnit4 setup was not found, searching for a jUnit3 setup
		if(setupMethodName == null)
			setupMethodName = findjUnit3Setup();

		if(setupMethodName != null) {

			MethodCallExpr expression = new MethodCallExpr();
			expression.setScope(new ThisExpr());
			expression.setName(setupMethodName);
			ExpressionStmt statement = new ExpressionStmt(expression);

			statements.add(statement);
		}

		fieldInitializer.setName("resetFields");
		fieldInitializer.setType(new VoidType());
		List<NameExpr> exceptions = generatedMethodExceptions();
		// Declaring throws Exception lets the body call a setup method that declares checked
		// exceptions.
		fieldInitializer.setThrows(exceptions);
		fieldInitializer.setBody(new BlockStmt(statements));

		return fieldInitializer;
	}


	/**
	 * Returns false for boolean, the literal 0 for every other primitive, and null for reference
	 * types and for variables with array brackets on their name, e.g. int x[] gets null.
	 */
	private Expression defaultValue(FieldDeclaration field, VariableDeclarator variable) {

		if(field.getType() instanceof PrimitiveType && variable.getId().getArrayCount() == 0) {

			if(((PrimitiveType) field.getType()).getType() == PrimitiveType.Primitive.Boolean)
				return new BooleanLiteralExpr(false);

			return new IntegerLiteralExpr("0");
		}
		return new NullLiteralExpr();
	}


	/**
	 * Matches by name only, ignoring parameters and annotations; the first method called setUp
	 * wins.
	 */
	private String findjUnit3Setup() {

		String setupMethodName = null;

		for(MethodDeclaration method : this.methodsDeclaredInTestSuite) {

			if(method.getName().equals("setUp")) {

				setupMethodName = "setUp";
				break;
			}
		}
		return setupMethodName;
	}


	/**
	 * Returns the name of the first method, in declaration order, that carries a Before
	 * annotation, or null if none does.
	 */
	private String findjUnit4Setup() {

		String setupMethodName = null;

		for(MethodDeclaration method : this.methodsDeclaredInTestSuite) {

			if(methodHasBeforeAnnotation(method)) {

				setupMethodName = method.getName();
				break;
			}
		}
		return setupMethodName;
	}


	private boolean methodHasBeforeAnnotation(MethodDeclaration method) {

		if(method.getAnnotations() == null)
			return false;

		for(AnnotationExpr annotation : method.getAnnotations()) {

			if(annotation.getName().getName().equals("Before"))
				return true;
		}
		return false;
	}


	/**
	 * Builds the switch entry returning the value of the given {@link Instance}.
	 * A block already stored in alreadyComputedBlocks for the instance is reused.
	 */
	private SwitchEntryStmt generateSwitchStatement(Instance<?> instance, Integer caseNumber) {

		SwitchEntryStmt entry = new SwitchEntryStmt();
		entry.setLabel(new IntegerLiteralExpr(caseNumber.toString()));

		BlockStmt switchBlock;

		// On a cache miss the block is assembled in this order: the resetFields call, bare
		// redeclarations of locals whose declaration lies outside the slice, the sliced
		// statements, and then the return of the instance expression.
		if(!this.alreadyComputedBlocks.containsKey(instance)) {

			List<Statement> blockStatements = new ArrayList<Statement>();
			// The scope is the test method enclosing the instance expression; the slicer reports
			// which source lines the instance depends on.
			MethodDeclaration scope = getInstanceScope(instance);
			Set<Integer> linesToKeep = this.slicer.getLinesToKeep(instance);

			blockStatements.add(this.fieldInitalizerCall);
			blockStatements.addAll(localVariableDeclarations(scope, linesToKeep));
			blockStatements.addAll(instructionsFromSlice(instance, scope, linesToKeep));

			switchBlock = new BlockStmt(blockStatements);
		}

		else
			switchBlock = this.alreadyComputedBlocks.get(instance);

		List<Statement> entryStatements = new ArrayList<Statement>();
		entryStatements.add(switchBlock);
		entry.setStmts(entryStatements);

		return entry;
	}


	/**
	 * Walks only the top-level statements of the scope body, so declarations nested in blocks or
	 * loops are not redeclared. Each kept declaration loses its initializer: List l = new
	 * ArrayList(); becomes List l; which keeps l in scope for the sliced statements that assign or
	 * read it.
	 */
	private List<Statement> localVariableDeclarations(MethodDeclaration scope, Set<Integer> linesToKeep) {

		List<Statement> variableDeclarations = new ArrayList<Statement>();

		for(Statement statement : scope.getBody().getStmts()) {

			if(declarationIsNotInSlice(statement, linesToKeep)) {

				VariableDeclarationExpr originalDeclaration = (VariableDeclarationExpr) ((ExpressionStmt) statement).getExpression();
				List<VariableDeclarator> declarators = new ArrayList<VariableDeclarator>();

				for(VariableDeclarator declarator : originalDeclaration.getVars()) {

					// Reusing the id keeps array brackets on the name, e.g. int a[].
					declarators.add(new VariableDeclarator(declarator.getId()));
				}

				VariableDeclarationExpr newDeclaration = new VariableDeclarationExpr(originalDeclaration.getType(), declarators);

				variableDeclarations.add(new ExpressionStmt(newDeclaration));
			}
		}

		return variableDeclarations;
	}


	/**
	 * With no lines to keep, the block is just the return statement. Otherwise SliceCollector
	 * prunes the scope body to the kept lines, and a null result means no statement survived.
	 */
	private List<Statement> instructionsFromSlice(final Instance<?> instance, MethodDeclaration scope, Set<Integer> linesToKeep) {

		List<Statement> blockStatements = new ArrayList<Statement>();

		if(!linesToKeep.isEmpty()) {

			SliceCollector collector = new SliceCollector(linesToKeep);
			BlockStmt slicedBlock = (BlockStmt) scope.getBody().accept(collector, null);

			if(slicedBlock != null)
				blockStatements.addAll(slicedBlock.getStmts());
		}

		// Placed last, so the case yields the instance expression evaluated after the sliced
		// statements have run.
		blockStatements.add(new ReturnStmt(instance.getExpression()));

		return blockStatements;
	}


	private boolean declarationIsNotInSlice(Statement statement, Set<Integer> linesToKeep) {

		if(statement instanceof ExpressionStmt && ((ExpressionStmt) statement).getExpression() instanceof VariableDeclarationExpr) {

			// Check if the declaration belongs to a sliced line
			// If it does, the slice already contains the declaration
			for(Integer line : linesToKeep) {

				if(statement.getBeginLine() <= line && line <= statement.getEndLine())
					return false;
			}
			return true;

		} else
			return false;
	}


	/**
	 * Returns the first test method, in declaration order, whose line range encloses the lines of
	 * the instance expression, or null if none does.
	 */
	private MethodDeclaration getInstanceScope(Instance<?> instance) {

		Expression expression = instance.getExpression();
		MethodDeclaration scope = null;

		for(MethodDeclaration declaration : this.methodsDeclaredInTestSuite) {

			if(scope == null && declaration.getBeginLine() <= expression.getBeginLine() && declaration.getEndLine() >= expression.getEndLine())
				scope = declaration;
		}

		return scope;
	}


	/**
	 * Emits one method per pool key, in the key set's iteration order, and that order sets the
	 * numbering of the generated names.
	 */
	private List<BodyDeclaration> generateMethods() {

		List<BodyDeclaration> declarations = new ArrayList<BodyDeclaration>();

		for(String instancePool : this.instancePools.getKeys()) {

			MethodDeclaration declaration = generateMethod(instancePool);
			declarations.add(declaration);
		}

		return declarations;
	}


	/**
	 * The return type is the pool's recorded class, named canonically. The annotation records the
	 * pool identifier, size and type, and the body switches on the single int parameter.
	 */
	private MethodDeclaration generateMethod(String instancePool) {

		MethodDeclaration declaration = new MethodDeclaration();

		declaration.setName(getNextGeneratedMethodName());
		declaration.setModifiers(ModifierSet.PUBLIC);
		declaration.setType(new ClassOrInterfaceType(this.instancePools.getType(instancePool).getCanonicalName()));
		Set<Instance<?>> instances = this.instancePools.getInstances(instancePool);
		Class<?> type = this.instancePools.getType(instancePool);
		declaration.setAnnotations(generateMethodAnnotations(instancePool, instances.size(), type));
		declaration.setThrows(generatedMethodExceptions());
		declaration.setParameters(generatedMethodParameters());
		declaration.setBody(generatedMethodBlock(instances));

		return declaration;
	}


	private List<AnnotationExpr> generateMethodAnnotations(String instancePoolIdentifier, int numberOfInstances, Class<?> type) {

		List<AnnotationExpr> annotations = new ArrayList<AnnotationExpr>();

		NameExpr annotationName = new NameExpr("VariableGenerator");

		List<MemberValuePair> attributes = new ArrayList<MemberValuePair>();
		attributes.add(new MemberValuePair("instancePoolIdentifier", new StringLiteralExpr(instancePoolIdentifier)));
		// numberOfElements equals the number of switch cases, so valid indexes run from 0 to
		// numberOfElements - 1.
		attributes.add(new MemberValuePair("numberOfElements", new IntegerLiteralExpr(numberOfInstances + "")));
		// Built as a name expression so that it prints as a class literal, e.g.
		// java.util.zip.ZipOutputStream.class.
		attributes.add(new MemberValuePair("type", new NameExpr(type.getCanonicalName() + ".class")));

		annotations.add(new NormalAnnotationExpr(annotationName, attributes));

		return annotations;
	}


	/**
	 * Case labels are assigned 0, 1, 2 and so on in the set's iteration order. For a pool of three
	 * instances, indexes 0 to 2 return an instance, and any other index reaches the default entry,
	 * which throws.
	 */
	private BlockStmt generatedMethodBlock(Set<Instance<?>> instances) {

		BlockStmt block = new BlockStmt();

		List<Statement> statements = new ArrayList<Statement>();

		SwitchStmt switchStatement = new SwitchStmt();
		// Must match the parameter name produced by generatedMethodParameters.
		switchStatement.setSelector(new NameExpr("instanceIndex"));
		List<SwitchEntryStmt> entries = new ArrayList<SwitchEntryStmt>();
		switchStatement.setEntries(entries);

		int choiceCounter = 0;

		for(Instance<?> instance: instances) {

			entries.add(generateSwitchStatement(instance, choiceCounter));
			++choiceCounter;
		}
		entries.add(defaultEntry());

		statements.add(switchStatement);

		block.setStmts(statements);

		return block;
	}


	private List<Parameter> generatedMethodParameters() {

		Parameter parameter = new Parameter();
		parameter.setType(new PrimitiveType(PrimitiveType.Primitive.Int));
		parameter.setId(new VariableDeclaratorId("instanceIndex"));
		List<Parameter> parameters = new ArrayList<Parameter>();
		parameters.add(parameter);

		return parameters;
	}


	private List<NameExpr> generatedMethodExceptions() {

		List<NameExpr> exceptions = new ArrayList<NameExpr>();
		exceptions.add(new NameExpr("Exception"));

		return exceptions;
	}


	/**
	 * Post-increment: the first call yields spy_testing_method0 and the next yields
	 * spy_testing_method1.
	 */
	private String getNextGeneratedMethodName() {

		return SPY_METHOD_NAME + this.generatedMethods++;
	}


	/**
	 * A SwitchEntryStmt without a label prints as the default branch.
	 */
	private SwitchEntryStmt defaultEntry() {

		List<Statement> defaultStatements = new ArrayList<Statement>();
		List<Expression> args = new ArrayList<Expression>();
		args.add(new StringLiteralExpr("Index not defined for the instance pool"));
		defaultStatements.add(new ThrowStmt(new ObjectCreationExpr(null, new ClassOrInterfaceType("Exception"), args)));

		SwitchEntryStmt defaultEntry = new SwitchEntryStmt();
		defaultEntry.setStmts(defaultStatements);

		return defaultEntry;
	}


	/**
	 * Runs the whole pipeline for a fixed example. It parses the suite source, collects the
	 * instances for ZipOutputStream and reads the recorded trace from sandbox/trace. It then
	 * generates the class and writes it under generated/, creating the parent directories first.
	 */
	public static void main(String[] args) throws IOException, ParseException {

		Class<?> classUnderTest = ZipOutputStream.class;
		String pathToSource = "src/main/java/examples/ZipOutputStreamTestSuite.java";
		String outputFile = "generated/it/welletor/dei/spy/wrappers/ZipOutputStreamTestSuiteInstanceGenerator.java";
		Class<?> testSuite = ZipOutputStreamTestSuite.class;

		FileInputStream inputStream = new FileInputStream(pathToSource);
		CompilationUnit compilationUnit = JavaParser.parse(inputStream);
		inputStream.close();

		InstanceCollector instanceCollector = new InstanceCollector(classUnderTest);
		compilationUnit.accept(instanceCollector, null);
		Set<Instance<?>> instances = instanceCollector.getCollectedInstances();

		File traceFile = new File("sandbox/trace");

		TraceResult trace = TraceResult.readFrom(traceFile);

		InstancePoolGenerator generator = new InstancePoolGenerator(testSuite, compilationUnit, trace, instances);
		CompilationUnit result = generator.generateCompilationUnit();

		new File(outputFile).getParentFile().mkdirs();
		FileWriter out = new FileWriter(outputFile);
		BufferedWriter writer = new BufferedWriter(out);

		writer.write(result.toString());
		writer.flush();

		writer.close();
		out.close();
	}
}
