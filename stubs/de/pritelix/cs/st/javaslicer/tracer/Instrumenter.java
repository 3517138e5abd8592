// Stand-in, written for this project, as the part of the JavaSlicer tracer that instruments code:
// it rewrites the source of a class so that every statement reports to Tracer when it has run,
// and registers with Tracer what each statement defines and uses, found from the source:
// assigned, incremented and declared names are defined; names read are used; a call on a
// variable of a mutable type defines that variable too, as it may change the object. Names that
// are neither locals nor fields (class names) are left out. Statements other than expression,
// return, throw, if, for, foreach, while, do, try and blocks are left as they are, untraced.
package de.pritelix.cs.st.javaslicer.tracer;

import japa.parser.ast.CompilationUnit;
import japa.parser.ast.body.BodyDeclaration;
import japa.parser.ast.body.ClassOrInterfaceDeclaration;
import japa.parser.ast.body.FieldDeclaration;
import japa.parser.ast.body.InitializerDeclaration;
import japa.parser.ast.body.MethodDeclaration;
import japa.parser.ast.body.ModifierSet;
import japa.parser.ast.body.Parameter;
import japa.parser.ast.body.TypeDeclaration;
import japa.parser.ast.body.VariableDeclarator;
import japa.parser.ast.expr.ArrayAccessExpr;
import japa.parser.ast.expr.AssignExpr;
import japa.parser.ast.expr.BooleanLiteralExpr;
import japa.parser.ast.expr.Expression;
import japa.parser.ast.expr.FieldAccessExpr;
import japa.parser.ast.expr.IntegerLiteralExpr;
import japa.parser.ast.expr.MethodCallExpr;
import japa.parser.ast.expr.NameExpr;
import japa.parser.ast.expr.NullLiteralExpr;
import japa.parser.ast.expr.ThisExpr;
import japa.parser.ast.expr.UnaryExpr;
import japa.parser.ast.expr.VariableDeclarationExpr;
import japa.parser.ast.stmt.BlockStmt;
import japa.parser.ast.stmt.CatchClause;
import japa.parser.ast.stmt.DoStmt;
import japa.parser.ast.stmt.ExpressionStmt;
import japa.parser.ast.stmt.ForStmt;
import japa.parser.ast.stmt.ForeachStmt;
import japa.parser.ast.stmt.IfStmt;
import japa.parser.ast.stmt.ReturnStmt;
import japa.parser.ast.stmt.Statement;
import japa.parser.ast.stmt.ThrowStmt;
import japa.parser.ast.stmt.TryStmt;
import japa.parser.ast.stmt.WhileStmt;
import japa.parser.ast.visitor.VoidVisitorAdapter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rewrites parsed source ahead of compilation and works out defs and uses statically from names,
 * unlike the JavaSlicer tracer, which instruments bytecode as classes load and records each
 * instruction as it runs. For each class member, start resets the per-method state: class and
 * method name, the receiver expression, the stack of local scopes and the enclosing condition
 * site. Each statement is then registered with Tracer for a site number and wrapped in enter,
 * step, value or condition hooks. body points the control field at a condition's site while
 * instrumenting that condition's nested statements.
 */
class Instrumenter {

	private static final Set<String> IMMUTABLE = new HashSet<String>(Arrays.asList("String", "java.lang.String", "Integer", "Long",
			"Short", "Byte", "Character", "Boolean", "Double", "Float", "int", "long", "short", "byte", "char", "boolean", "double", "float"));

	private String className;
	private String methodName;
	private Expression self;
	private Map<String, String> fields;
	private Deque<Map<String, String>> locals;
	private int control;

	/** Instruments the classes of the unit; returns the binary name of the first. */
	String instrument(CompilationUnit unit) {
		String prefix = unit.getPackage() == null ? "" : unit.getPackage().getName() + ".";
		String first = null;
		for (TypeDeclaration type : unit.getTypes())
			if (type instanceof ClassOrInterfaceDeclaration) {
				instrumentClass(prefix + type.getName(), (ClassOrInterfaceDeclaration) type);
				first = first == null ? prefix + type.getName() : first;
			}
		return first;
	}

	private void instrumentClass(String name, ClassOrInterfaceDeclaration type) {
		if (type.isInterface() || type.getMembers() == null)
			return;
		Map<String, String> classFields = new HashMap<String, String>();
		for (BodyDeclaration member : type.getMembers())
			if (member instanceof FieldDeclaration)
				for (VariableDeclarator variable : ((FieldDeclaration) member).getVariables())
					classFields.put(variable.getId().getName(), ((FieldDeclaration) member).getType().toString());
		List<BodyDeclaration> members = new ArrayList<BodyDeclaration>();
		for (BodyDeclaration member : type.getMembers()) {
			this.className = name;
			this.fields = classFields;
			members.add(member);
			if (member instanceof FieldDeclaration)
				members.addAll(fieldInitializers((FieldDeclaration) member));
			else if (member instanceof MethodDeclaration && ((MethodDeclaration) member).getBody() != null)
				instrumentMethod((MethodDeclaration) member);
			else if (member instanceof ClassOrInterfaceDeclaration)
				instrumentClass(name + "$" + ((ClassOrInterfaceDeclaration) member).getName(), (ClassOrInterfaceDeclaration) member);
		}
		type.setMembers(members);
	}

	/** An initializer block after the field reports each of its initializations. */
	private List<BodyDeclaration> fieldInitializers(FieldDeclaration field) {
		boolean isStatic = ModifierSet.isStatic(field.getModifiers());
		start(isStatic ? "<clinit>" : "<init>", isStatic);
		List<BodyDeclaration> initializers = new ArrayList<BodyDeclaration>();
		for (VariableDeclarator variable : field.getVariables())
			if (variable.getInit() != null) {
				Access access = access(variable.getInit());
				access.defs.add("f:" + variable.getId().getName());
				List<Statement> statements = new ArrayList<Statement>();
				statements.add(hook("step", site(variable.getBeginLine(), false, access), null));
				initializers.add(new InitializerDeclaration(isStatic, new BlockStmt(statements)));
			}
		return initializers;
	}

	private void instrumentMethod(MethodDeclaration method) {
		start(method.getName(), ModifierSet.isStatic(method.getModifiers()));
		Access parameters = new Access();
		if (method.getParameters() != null)
			for (Parameter parameter : method.getParameters()) {
				this.locals.peek().put(parameter.getId().getName(), parameter.getType().toString());
				parameters.defs.add("l:" + parameter.getId().getName());
			}
		List<Statement> body = new ArrayList<Statement>();
		body.add(hook("enter", site(method.getBody().getBeginLine(), true, parameters), null));
		List<Statement> exit = new ArrayList<Statement>();
		exit.add(new ExpressionStmt(new MethodCallExpr(new NameExpr(Tracer.class.getName()), "exit")));
		body.add(new TryStmt(new BlockStmt(instrumentList(method.getBody().getStmts())), null, new BlockStmt(exit)));
		method.setBody(new BlockStmt(body));
	}

	private void start(String method, boolean isStatic) {
		this.methodName = method;
		this.self = isStatic ? new NullLiteralExpr() : new ThisExpr();
		this.locals = new ArrayDeque<Map<String, String>>();
		this.locals.push(new HashMap<String, String>());
		this.control = -1;
	}

	private List<Statement> instrumentList(List<Statement> statements) {
		List<Statement> result = new ArrayList<Statement>();
		if (statements == null)
			return result;
		for (Statement statement : statements) {
			if (statement instanceof ExpressionStmt) {
				result.add(statement);
				result.add(hook("step", site(statement.getBeginLine(), false, access(((ExpressionStmt) statement).getExpression())), null));
			} else if (statement instanceof ReturnStmt && ((ReturnStmt) statement).getExpr() == null) {
				result.add(hook("step", site(statement.getBeginLine(), false, new Access()), null));
				result.add(statement);
			} else if (statement instanceof ReturnStmt) {
				ReturnStmt returnStatement = (ReturnStmt) statement;
				Access access = access(returnStatement.getExpr());
				access.defs.add("l:$ret");
				returnStatement.setExpr(call("value", site(statement.getBeginLine(), false, access), returnStatement.getExpr()));
				result.add(statement);
			} else if (statement instanceof ThrowStmt) {
				ThrowStmt throwStatement = (ThrowStmt) statement;
				throwStatement.setExpr(call("value", site(statement.getBeginLine(), false, access(throwStatement.getExpr())), throwStatement.getExpr()));
				result.add(statement);
			} else
				result.add(instrument(statement));
		}
		return result;
	}

	private Statement instrument(Statement statement) {
		if (statement instanceof BlockStmt) {
			this.locals.push(new HashMap<String, String>());
			Statement block = new BlockStmt(instrumentList(((BlockStmt) statement).getStmts()));
			this.locals.pop();
			return block;
		} else if (statement instanceof IfStmt) {
			IfStmt ifStatement = (IfStmt) statement;
			int site = site(statement.getBeginLine(), false, access(ifStatement.getCondition()));
			ifStatement.setCondition(call("condition", site, ifStatement.getCondition()));
			ifStatement.setThenStmt(body(ifStatement.getThenStmt(), site, false));
			if (ifStatement.getElseStmt() != null)
				ifStatement.setElseStmt(body(ifStatement.getElseStmt(), site, false));
		} else if (statement instanceof WhileStmt) {
			WhileStmt whileStatement = (WhileStmt) statement;
			int site = site(statement.getBeginLine(), false, access(whileStatement.getCondition()));
			whileStatement.setCondition(call("condition", site, whileStatement.getCondition()));
			whileStatement.setBody(body(whileStatement.getBody(), site, false));
		} else if (statement instanceof DoStmt) {
			DoStmt doStatement = (DoStmt) statement;
			int site = site(doStatement.getCondition().getBeginLine(), false, access(doStatement.getCondition()));
			doStatement.setCondition(call("condition", site, doStatement.getCondition()));
			doStatement.setBody(body(doStatement.getBody(), site, false));
		} else if (statement instanceof ForStmt) {
			// The header is one site: it defines and uses what its init, compare and update do.
			ForStmt forStatement = (ForStmt) statement;
			this.locals.push(new HashMap<String, String>());
			Access access = new Access();
			for (List<Expression> expressions : Arrays.asList(forStatement.getInit(), forStatement.getUpdate()))
				if (expressions != null)
					for (Expression expression : expressions)
						expression.accept(access, null);
			if (forStatement.getCompare() != null)
				forStatement.getCompare().accept(access, null);
			int site = site(statement.getBeginLine(), false, access);
			forStatement.setCompare(call("condition", site, forStatement.getCompare() != null ? forStatement.getCompare() : new BooleanLiteralExpr(true)));
			forStatement.setBody(body(forStatement.getBody(), site, false));
			this.locals.pop();
		} else if (statement instanceof ForeachStmt) {
			// Each iteration starts with an event of the header, which defines the variable.
			ForeachStmt foreachStatement = (ForeachStmt) statement;
			this.locals.push(new HashMap<String, String>());
			Access access = access(foreachStatement.getIterable());
			foreachStatement.getVariable().accept(access, null);
			foreachStatement.setBody(body(foreachStatement.getBody(), site(statement.getBeginLine(), false, access), true));
			this.locals.pop();
		} else if (statement instanceof TryStmt) {
			TryStmt tryStatement = (TryStmt) statement;
			tryStatement.setTryBlock((BlockStmt) instrument(tryStatement.getTryBlock()));
			if (tryStatement.getCatchs() != null)
				for (CatchClause clause : tryStatement.getCatchs()) {
					this.locals.push(new HashMap<String, String>());
					this.locals.peek().put(clause.getExcept().getId().getName(), clause.getExcept().getType().toString());
					clause.setCatchBlock((BlockStmt) instrument(clause.getCatchBlock()));
					this.locals.pop();
				}
			if (tryStatement.getFinallyBlock() != null)
				tryStatement.setFinallyBlock((BlockStmt) instrument(tryStatement.getFinallyBlock()));
		}
		return statement;
	}

	/** The body of a condition's statement, as a block whose statements depend on the condition. */
	private Statement body(Statement statement, int site, boolean startsWithSite) {
		int enclosing = this.control;
		this.control = site;
		List<Statement> statements = new ArrayList<Statement>();
		if (startsWithSite)
			statements.add(hook("step", site, null));
		this.locals.push(new HashMap<String, String>());
		statements.addAll(instrumentList(statement instanceof BlockStmt ? ((BlockStmt) statement).getStmts() : Collections.singletonList(statement)));
		this.locals.pop();
		this.control = enclosing;
		return new BlockStmt(statements);
	}

	private int site(int line, boolean entry, Access access) {
		return Tracer.register(this.className, this.methodName, line, entry, access.defs, access.uses, entry ? -1 : this.control);
	}

	private Access access(Expression expression) {
		Access access = new Access();
		expression.accept(access, null);
		return access;
	}

	private MethodCallExpr call(String hook, int site, Expression value) {
		List<Expression> arguments = new ArrayList<Expression>();
		arguments.add(this.self);
		arguments.add(new IntegerLiteralExpr(String.valueOf(site)));
		if (value != null)
			arguments.add(value);
		return new MethodCallExpr(new NameExpr(Tracer.class.getName()), hook, arguments);
	}

	private Statement hook(String hook, int site, Expression value) {
		return new ExpressionStmt(call(hook, site, value));
	}

	/** "l:name" for a local, "f:name" for a field, null for any other name. */
	private String variable(String name) {
		for (Map<String, String> scope : this.locals)
			if (scope.containsKey(name))
				return "l:" + name;
		return this.fields.containsKey(name) ? "f:" + name : null;
	}

	private String typeOf(String variable) {
		String name = variable.substring(2);
		if (variable.startsWith("l:"))
			for (Map<String, String> scope : this.locals)
				if (scope.containsKey(name))
					return scope.get(name);
		return this.fields.get(name);
	}

	/** The variable an assignment, increment or call changes when the expression names one. */
	private String target(Expression expression) {
		if (expression instanceof NameExpr)
			return variable(((NameExpr) expression).getName());
		if (expression instanceof FieldAccessExpr && ((FieldAccessExpr) expression).getScope() instanceof ThisExpr)
			return "f:" + ((FieldAccessExpr) expression).getField();
		return null;
	}

	/** Collects what an expression defines and uses. */
	private final class Access extends VoidVisitorAdapter<Object> {

		final Set<String> defs = new LinkedHashSet<String>();
		final Set<String> uses = new LinkedHashSet<String>();

		@Override
		public void visit(NameExpr expression, Object argument) {
			String variable = variable(expression.getName());
			if (variable != null)
				this.uses.add(variable);
		}

		@Override
		public void visit(FieldAccessExpr expression, Object argument) {
			if (expression.getScope() instanceof ThisExpr)
				this.uses.add("f:" + expression.getField());
			else
				super.visit(expression, argument);
		}

		@Override
		public void visit(AssignExpr expression, Object argument) {
			expression.getValue().accept(this, argument);
			Expression changed = expression.getTarget();
			// a[i] = v and a.f = v change the object that a names
			while (changed instanceof ArrayAccessExpr || changed instanceof FieldAccessExpr && target(changed) == null)
				changed = changed instanceof ArrayAccessExpr ? ((ArrayAccessExpr) changed).getName() : ((FieldAccessExpr) changed).getScope();
			if (changed != expression.getTarget() || expression.getOperator() != AssignExpr.Operator.assign)
				expression.getTarget().accept(this, argument);
			if (target(changed) != null)
				this.defs.add(target(changed));
		}

		@Override
		public void visit(UnaryExpr expression, Object argument) {
			super.visit(expression, argument);
			UnaryExpr.Operator operator = expression.getOperator();
			if (target(expression.getExpr()) != null && (operator == UnaryExpr.Operator.preIncrement || operator == UnaryExpr.Operator.preDecrement
					|| operator == UnaryExpr.Operator.posIncrement || operator == UnaryExpr.Operator.posDecrement))
				this.defs.add(target(expression.getExpr()));
		}

		@Override
		public void visit(MethodCallExpr expression, Object argument) {
			super.visit(expression, argument);
			String receiver = target(expression.getScope());
			if (receiver != null && !IMMUTABLE.contains(typeOf(receiver)))
				this.defs.add(receiver);
		}

		@Override
		public void visit(VariableDeclarationExpr expression, Object argument) {
			for (VariableDeclarator variable : expression.getVars()) {
				if (variable.getInit() != null)
					variable.getInit().accept(this, argument);
				locals.peek().put(variable.getId().getName(), expression.getType().toString());
				this.defs.add("l:" + variable.getId().getName());
			}
		}
	}
}
