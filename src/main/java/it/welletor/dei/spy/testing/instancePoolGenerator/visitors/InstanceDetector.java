/*
 * Maps an argument expression to a tree of Instance objects. Sub-expressions are visited
 * recursively through this same visitor, so one unsupported piece anywhere inside, such as a cast
 * nested in a call argument, throws for the whole expression. InstanceCollector catches that
 * exception per argument and moves on to the next one. Types of computed values come from a
 * TypeDetector, and names are resolved against the SymbolTable of the current scope.
 */
package it.welletor.dei.spy.testing.instancePoolGenerator.visitors;

import it.welletor.dei.spy.testing.instancePoolGenerator.dataStructures.SymbolTable;
import it.welletor.dei.spy.testing.instancePoolGenerator.instances.ComputedValue;
import it.welletor.dei.spy.testing.instancePoolGenerator.instances.ConstantValue;
import it.welletor.dei.spy.testing.instancePoolGenerator.instances.Instance;
import it.welletor.dei.spy.testing.instancePoolGenerator.instances.Reference;

import japa.parser.ast.ImportDeclaration;
import japa.parser.ast.body.FieldDeclaration;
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
import japa.parser.ast.expr.MarkerAnnotationExpr;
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

import org.apache.commons.text.StringEscapeUtils;

/**
 * This visitor turns the arguments of methods used in unit testing into
 * instances to track for shared instance construction:
 * literals become constant values, names become references to symbols,
 * and calls, object creations and operations become computed values
 * that refer to the instances they are built from.
 * Unsupported expressions raise an UnsupportedOperationException.
 */
public class InstanceDetector extends GenericVisitorAdapter<Instance<?>, SymbolTable> {

	/**
	 * Supplies the type of every computed value, and may itself throw
	 * UnsupportedOperationException, which propagates out of this visitor.
	 */
	private TypeDetector typeDetector = new TypeDetector();

	/**
	 * Resolves a name to a reference to the symbol it denotes in the
	 * current scope.
	 */
	@Override
	public Reference<?> visit(NameExpr expr, SymbolTable st)
	{	
		// getname
		// lookup
		// type
		Class<?> type = st.getSymbolType(expr.getName());
		// The type, the current scope, the source line of this use, and whether the name is a
		// field are all read from the symbol table and the node.
		Reference<?> reference = new Reference<>(type, expr, st.getScope(), expr.getBeginLine(), st.isField(expr.getName()));
		return reference;
	}

	@Override
	public ConstantValue<String> visit(StringLiteralExpr expr, SymbolTable st)
	{
		return new ConstantValue<String>(String.class, expr, expr.getValue());
	}

	@Override
	public ConstantValue<Integer> visit(IntegerLiteralExpr expr, SymbolTable st)
	{
		// Long.decode accepts hex and octal forms, so "0x10" becomes 16, and intValue keeps the
		// high bit of a literal such as 0xFFFFFFFF, which is -1.
		return new ConstantValue<Integer>(Integer.class, expr, Long.decode(expr.getValue()).intValue());
	}

	@Override
	public ConstantValue<Boolean> visit(BooleanLiteralExpr expr, SymbolTable st)
	{
		return new ConstantValue<Boolean>(Boolean.class, expr, expr.getValue());
	}

	@Override
	public ConstantValue<Character> visit(CharLiteralExpr expr, SymbolTable st)
	{
		// The literal's source text is unescaped, so '\n' gives a newline.
		return new ConstantValue<Character>(Character.class, expr, StringEscapeUtils.unescapeJava(expr.getValue()).charAt(0));
	}

	@Override
	public ConstantValue<Double> visit(DoubleLiteralExpr expr, SymbolTable st)
	{
		// Double.parseDouble accepts a trailing f or d, so the float literal 1.5f becomes the
		// Double 1.5.
		return new ConstantValue<Double>(Double.class, expr, Double.parseDouble(expr.getValue()));
	}

	/*
	 * From here on expressions that are not literals but that are still covered by the shared instance
	 * approach
	 */

	// auxiliary method: creates a computed value typed after the expression
	private ComputedValue<?> expressionBuilder(Expression expr, SymbolTable st){
		// Only sets the type; the callers add the referenced instances.
		Class<?> type = expr.accept(typeDetector, st);
		ComputedValue<?> instance = new ComputedValue<>(type, expr);
		return instance;
	}

	@Override
	public ComputedValue<?> visit(MethodCallExpr expr, SymbolTable st)
	{
		// The receiver is linked first, then each argument from left to right. For example,
		// m.put(k, 3) links a Reference to m, a Reference to k, and the ConstantValue 3.
		ComputedValue<?> instance = expressionBuilder(expr, st);
		// scope, arguments
		if (expr.getScope() != null)
			instance.addReferencedInstance(expr.getScope().accept(this, st));

		if (expr.getArgs() != null)
			for (Expression arg : expr.getArgs()){
				// An argument that throws abandons the whole call, not just that argument.
				Instance<?> referencedInstance = arg.accept(this, st);
				instance.addReferencedInstance(referencedInstance);
			}
		return instance;

	}

	@Override
	public ComputedValue<?> visit(ObjectCreationExpr expr, SymbolTable st)
	{
		ComputedValue<?> instance = expressionBuilder(expr, st);
		// Only the arguments are linked; any qualifying scope or anonymous class body of the
		// creation is not visited.
		if (expr.getArgs() != null)
			for (Expression arg : expr.getArgs()){
				Instance<?> referencedInstance = arg.accept(this, st);
				instance.addReferencedInstance(referencedInstance);
			}
		
		return instance;
	}

	@Override
	public Instance<?> visit(ArrayCreationExpr expr, SymbolTable st)
	{
		// Dimension and initializer expressions are not visited, so new int[]{x} gives a computed
		// value with no link to x.
		return expressionBuilder(expr, st);
	}

	@Override
	public Instance<?> visit(UnaryExpr expr, SymbolTable st)
	{
		// A negative literal such as -1 parses as a unary minus over 1, so it is not supported
		// either.
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public Instance<?> visit(AssignExpr expr, SymbolTable st)
	{
		// find type of assignment
		Class<?> t = expr.getTarget().accept(typeDetector, st);
		// Typed after the target, and the right-hand side is not visited, so x = y has no link to
		// y.
		Instance<?> instance = new ComputedValue<>(t, expr);
		return instance;
	}

	@Override
	public Instance<?> visit(BinaryExpr expr, SymbolTable st)
	{
		Class<?> type = expr.accept(typeDetector, st);
		ComputedValue<?> instance = new ComputedValue<>(type, expr);

		// Left is linked before right. For example, "id" + n links the ConstantValue "id" and then
		// a Reference to n.
		instance.addReferencedInstance(expr.getLeft().accept(this, st));
		instance.addReferencedInstance(expr.getRight().accept(this, st));

		return instance;
	}

	@Override
	public Instance<?> visit(FieldAccessExpr expr, SymbolTable arg)
	{
		// field accesses into member objects are not followed
		throw new UnsupportedOperationException();
	}

	/*
	 * The following expressions are either transparent or not supported
	 */

	@Override
	public Instance<?> visit(EnclosedExpr expr, SymbolTable st)
	{
		// Parentheses add nothing, so (x) gives the same kind of Reference as x.
		return expr.getInner().accept(this, st); // not influenced by enclosure
	}

	@Override
	public Instance<?> visit(ArrayAccessExpr expr, SymbolTable st)
	{
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public Instance<?> visit(ArrayInitializerExpr expr, SymbolTable st)
	{
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public Instance<?> visit(CastExpr expr, SymbolTable arg)
	{
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public Instance<?> visit(ClassExpr expr, SymbolTable arg)
	{
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public Instance<?> visit(ConditionalExpr expr, SymbolTable arg)
	{
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public Instance<?> visit(FieldDeclaration expr, SymbolTable arg)
	{
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public Instance<?> visit(ImportDeclaration expr, SymbolTable arg)
	{
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public Instance<?> visit(InstanceOfExpr expr, SymbolTable arg)
	{
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public ConstantValue<Integer> visit(IntegerLiteralMinValueExpr expr,
			SymbolTable arg)
	{
		// The literal 2147483648 used as Integer.MIN_VALUE has its own node type and lands here
		// instead of at the integer literal visit.
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public ConstantValue<Long> visit(LongLiteralExpr expr, SymbolTable arg)
	{
		// Long literals such as 5L are not turned into constants.
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public ConstantValue<Long> visit(LongLiteralMinValueExpr expr,
			SymbolTable arg)
	{
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public Instance<?> visit(MarkerAnnotationExpr expr, SymbolTable arg)
	{
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public Instance<?> visit(NormalAnnotationExpr expr, SymbolTable arg)
	{
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public Instance<?> visit(NullLiteralExpr expr, SymbolTable arg)
	{
		// A null argument is skipped by the collector rather than recorded.
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public Instance<?> visit(QualifiedNameExpr expr, SymbolTable arg)
	{
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public Instance<?> visit(SingleMemberAnnotationExpr expr, SymbolTable arg)
	{
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public Instance<?> visit(SuperExpr expr, SymbolTable arg)
	{
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public Instance<?> visit(ThisExpr expr, SymbolTable arg)
	{
		// Passing this as an argument is not tracked.
		throw new UnsupportedOperationException(expr.toString());
	}

	@Override
	public Instance<?> visit(VariableDeclarationExpr expr, SymbolTable arg)
	{
		throw new UnsupportedOperationException(expr.toString());
	}

}
