/*
 * Infers the Java class of an expression by walking its syntax tree, with a SymbolTable passed
 * down every call as the source of variable, field, method and class types. Leaf expressions
 * either map straight to a fixed wrapper class or are looked up by name in the table. Composite
 * ones such as method calls, field accesses and + first type their sub-expressions and then
 * combine the results. The visitor has no fields, so all state lives in the table handed in. Many
 * kinds, among them casts, this, null and unary operators, throw UnsupportedOperationException
 * instead of returning a type.
 */
package it.welletor.dei.spy.testing.instancePoolGenerator.visitors;

import it.welletor.dei.spy.testing.instancePoolGenerator.dataStructures.SymbolTable;
import it.welletor.dei.spy.testing.instancePoolGenerator.typeResolver.operatorResolver.Plus;

import japa.parser.ast.body.AnnotationDeclaration;
import japa.parser.ast.body.AnnotationMemberDeclaration;
import japa.parser.ast.expr.ArrayAccessExpr;
import japa.parser.ast.expr.ArrayCreationExpr;
import japa.parser.ast.expr.ArrayInitializerExpr;
import japa.parser.ast.expr.AssignExpr;
import japa.parser.ast.expr.BinaryExpr;
import japa.parser.ast.expr.BooleanLiteralExpr;
import japa.parser.ast.expr.CastExpr;
import japa.parser.ast.expr.CharLiteralExpr;
import japa.parser.ast.expr.ClassExpr;
import japa.parser.ast.expr.ConditionalExpr;
import japa.parser.ast.expr.DoubleLiteralExpr;
import japa.parser.ast.expr.EnclosedExpr;
import japa.parser.ast.expr.Expression;
import japa.parser.ast.expr.FieldAccessExpr;
import japa.parser.ast.expr.InstanceOfExpr;
import japa.parser.ast.expr.IntegerLiteralExpr;
import japa.parser.ast.expr.IntegerLiteralMinValueExpr;
import japa.parser.ast.expr.LongLiteralExpr;
import japa.parser.ast.expr.LongLiteralMinValueExpr;
import japa.parser.ast.expr.MethodCallExpr;
import japa.parser.ast.expr.NameExpr;
import japa.parser.ast.expr.NormalAnnotationExpr;
import japa.parser.ast.expr.NullLiteralExpr;
import japa.parser.ast.expr.ObjectCreationExpr;
import japa.parser.ast.expr.QualifiedNameExpr;
import japa.parser.ast.expr.SingleMemberAnnotationExpr;
import japa.parser.ast.expr.StringLiteralExpr;
import japa.parser.ast.expr.SuperExpr;
import japa.parser.ast.expr.ThisExpr;
import japa.parser.ast.expr.UnaryExpr;
import japa.parser.ast.expr.VariableDeclarationExpr;
import japa.parser.ast.visitor.GenericVisitorAdapter;

import java.util.ArrayList;
import java.util.List;

public class TypeDetector extends GenericVisitorAdapter<Class<?>, SymbolTable> {

	@Override
	public Class<?> visit(NameExpr expression, SymbolTable symbolTable) {
		return symbolTable.getSymbolType(expression.getName());
	}

	@Override
	public Class<String> visit(StringLiteralExpr expression, SymbolTable symbolTable) {
		return String.class;
	}

	@Override
	public Class<Integer> visit(IntegerLiteralExpr expression, SymbolTable symbolTable) {
		// Literals give wrapper classes, never primitive ones: 42 yields Integer.class rather than
		// int.class, and the same holds for the long, double, char and boolean literal cases
		// below.
		return Integer.class;
	}

	@Override
	public Class<?> visit(MethodCallExpr expression, SymbolTable symbolTable) {
		// A call with no explicit scope, such as foo(x), is a call on the enclosing class.
		Class<?> calleeType = expression.getScope() == null ? symbolTable.getEnclosingClass() : expression.getScope().accept(this, symbolTable);
		String methodName = expression.getName();
		List<Class<?>> parametersType = getArgumentTypes(expression.getArgs(), symbolTable);
		// For s.length() with s recorded as String, the scope yields String.class, the name is
		// "length" and the argument list is empty, so the table is asked for the return type of
		// length() on String with no parameter types.
		return symbolTable.getMethodReturnType(calleeType, methodName, parametersType);
	}

	/**
	 * Types each argument in order, so foo(1, "a") yields [Integer.class, String.class], with list
	 * positions matching argument positions. A null argument list yields an empty list.
	 */
	public List<Class<?>> getArgumentTypes(List<Expression> arguments, SymbolTable symbolTable) {
		List<Class<?>> parametersType = new ArrayList<Class<?>>();;
		if(arguments != null){
			for (Expression argument : arguments) {
				parametersType.add(argument.accept(this, symbolTable));
			}
			return parametersType;
		}else{
			return parametersType;
		}
	}

	@Override
	public Class<?> visit(EnclosedExpr expression, SymbolTable symbolTable) {
		// Parentheses do not change the type, so (x + 1) has the type of x + 1.
		Class<?> innerType = expression.getInner().accept(this, symbolTable);
		return innerType;
	}

	@Override
	public Class<?> visit(ObjectCreationExpr expression, SymbolTable symbolTable) {
		// Only the created type's name is handed to the table, which resolves it to a class from
		// that string.
		return symbolTable.getClassFromString(expression.getType().getName());
	}

	@Override
	public Class<?> visit(AssignExpr expression, SymbolTable symbolTable) {
		// An assignment takes the type of its target: the target's printed text is looked up as a
		// symbol, so x = 5 gives the type stored for x, while a.b = 5 looks up the text "a.b".
		return symbolTable.getSymbolType(expression.getTarget().toString());
	}

	@Override
	public Class<?> visit(FieldAccessExpr expression, SymbolTable symbolTable) {
		// The scope is typed first, recursively, and the table then gives the type of the named
		// field on that class; for p.next.value this resolves p, then next on p's type, then value
		// on next's type.
		Class<?> referencedObJectType = expression.getScope().accept(this, symbolTable);
		return symbolTable.getFieldType(referencedObJectType, expression.getField());
	}

	@Override
	public Class<?> visit(ArrayCreationExpr expression, SymbolTable symbolTable) {
		// Only the element type's text, such as "int" for new int[3], goes to the table; the
		// number of dimensions is not passed.
		return symbolTable.getArrayType(expression.getType().toString());
	}

	@Override
	public Class<?> visit(BinaryExpr expression, SymbolTable symbolTable) {
		// Only + is handled: both operands are typed, left then right, and Plus.resolve combines
		// them, so "a" + 1 becomes Plus.resolve(String.class, Integer.class). Any other operator,
		// such as - or ==, throws with the expression's text.
		switch (expression.getOperator()) {
		case plus:
			return Plus.resolve(expression.getLeft().accept(this, symbolTable),
					expression.getRight().accept(this, symbolTable));

		default:
			throw new UnsupportedOperationException(expression.toString());
		}
	}

	@Override
	public Class<?> visit(AnnotationDeclaration expression, SymbolTable symbolTable) {
		// Unsupported nodes throw with the expression's source text followed by its node class in
		// parentheses, which names the kind that lacks support.
		throw new UnsupportedOperationException(expression.toString() + "(" + expression.getClass() + ")");
	}

	@Override
	public Class<?> visit(AnnotationMemberDeclaration expression, SymbolTable symbolTable) {
		throw new UnsupportedOperationException(expression.toString() + "(" + expression.getClass() + ")");
	}

	@Override
	public Class<?> visit(ArrayAccessExpr expression, SymbolTable symbolTable) {
		throw new UnsupportedOperationException(expression.toString() + "(" + expression.getClass() + ")");
	}

	@Override
	public Class<?> visit(ArrayInitializerExpr expression, SymbolTable symbolTable) {
		throw new UnsupportedOperationException(expression.toString() + "(" + expression.getClass() + ")");
	}

	@Override
	public Class<Boolean> visit(BooleanLiteralExpr expression, SymbolTable symbolTable) {
		return Boolean.class;
	}

	@Override
	public Class<?> visit(CastExpr expression, SymbolTable symbolTable) {
		throw new UnsupportedOperationException(expression.toString() + "(" + expression.getClass() + ")");
	}

	@Override
	public Class<Character> visit(CharLiteralExpr expression, SymbolTable symbolTable) {
		return Character.class;
	}

	@Override
	public Class<?> visit(ClassExpr expression, SymbolTable symbolTable) {
		throw new UnsupportedOperationException(expression.toString() + "(" + expression.getClass() + ")");
	}

	/**
	 * A conditional expression takes the type of its then branch.
	 */
	@Override
	public Class<?> visit(ConditionalExpr expression, SymbolTable symbolTable) {
		return expression.getThenExpr().accept(this, symbolTable);
	}

	@Override
	public Class<Double> visit(DoubleLiteralExpr expression, SymbolTable symbolTable) {
		return Double.class;
	}

	@Override
	public Class<?> visit(InstanceOfExpr expression, SymbolTable symbolTable) {
		throw new UnsupportedOperationException(expression.toString() + "(" + expression.getClass() + ")");
	}

	@Override
	public Class<Integer> visit(IntegerLiteralMinValueExpr expression, SymbolTable symbolTable) {
		return Integer.class;
	}

	@Override
	public Class<Long> visit(LongLiteralExpr expression, SymbolTable symbolTable) {
		return Long.class;
	}

	@Override
	public Class<Long> visit(LongLiteralMinValueExpr expression, SymbolTable symbolTable) {
		return Long.class;
	}

	@Override
	public Class<?> visit(NormalAnnotationExpr expression, SymbolTable symbolTable) {
		throw new UnsupportedOperationException(expression.toString() + "(" + expression.getClass() + ")");
	}

	@Override
	public Class<?> visit(NullLiteralExpr expression, SymbolTable symbolTable) {
		// A null literal is rejected with an exception rather than typed, so callers never receive
		// a null type from this node.
		throw new UnsupportedOperationException(expression.toString() + "(" + expression.getClass() + ")");
	}

	@Override
	public Class<?> visit(QualifiedNameExpr expression, SymbolTable symbolTable) {
		throw new UnsupportedOperationException(expression.toString() + "(" + expression.getClass() + ")");
	}

	@Override
	public Class<?> visit(SingleMemberAnnotationExpr expression, SymbolTable symbolTable) {
		throw new UnsupportedOperationException(expression.toString() + "(" + expression.getClass() + ")");
	}

	@Override
	public Class<?> visit(SuperExpr expression, SymbolTable symbolTable) {
		throw new UnsupportedOperationException(expression.toString() + "(" + expression.getClass() + ")");
	}

	@Override
	public Class<?> visit(ThisExpr expression, SymbolTable symbolTable) {
		// Expressions rooted at this, such as this.x or this.foo(), also throw here, because the
		// field access or method call types its scope through this method.
		throw new UnsupportedOperationException(expression.toString() + "(" + expression.getClass() + ")");
	}

	@Override
	public Class<?> visit(UnaryExpr expression, SymbolTable symbolTable) {
		throw new UnsupportedOperationException(expression.toString() + "(" + expression.getClass() + ")");
	}

	@Override
	public Class<?> visit(VariableDeclarationExpr expression, SymbolTable symbolTable) {
		throw new UnsupportedOperationException(expression.toString() + "(" + expression.getClass() + ")");
	}

}
