package it.welletor.dei.spy.testing.instancePoolGenerator.wrapperGenerator;

import it.welletor.dei.spy.testing.instancePoolGenerator.instances.PointOfUsage;

import japa.parser.ast.body.Parameter;
import japa.parser.ast.body.VariableDeclaratorId;
import japa.parser.ast.expr.AnnotationExpr;
import japa.parser.ast.expr.CastExpr;
import japa.parser.ast.expr.Expression;
import japa.parser.ast.expr.MethodCallExpr;
import japa.parser.ast.expr.NameExpr;
import japa.parser.ast.expr.SingleMemberAnnotationExpr;
import japa.parser.ast.expr.StringLiteralExpr;
import japa.parser.ast.type.ClassOrInterfaceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//*****************************************************************************************
/**
 * @uml.dependency   supplier="it.welletor.dei.spy.testing.instancePoolGenerator.instances.PointOfUsage"
 */
public class Binding 
{
	private Parameter parameter = new Parameter();
	private String argumentName;
	private PointOfUsage pointOfUsage;
	public static final String LOAD_INSTANCE = "loadInstance";
	public static final String GENERATE_INSTANCE = "invokeInstanceGenerator";

	/**
	 * Builds the wrapper method parameter for one argument position. Primitive types keep their
	 * own type; every other type is passed as a String naming the instance, because the pool
	 * stores identifiers rather than objects.
	 */
	public Binding(Class<?> parameterType, PointOfUsage pointOfUsage) 
	{
		if(parameterType.isPrimitive())
			parameter.setType(new ClassOrInterfaceType(parameterType.getCanonicalName()));
		else
			parameter.setType(new ClassOrInterfaceType("String"));
		// The name follows the argument position, e.g. position 2 gives "arg2";
		// generateMethodCallArgument refers to the same name, so both must agree.
		argumentName = new StringBuilder("arg").append(pointOfUsage.getArgumentPosition()).toString();
		parameter.setId(new VariableDeclaratorId(argumentName));
		this.pointOfUsage = pointOfUsage;
		
		List<AnnotationExpr> annotations = new ArrayList<AnnotationExpr>();
		// The annotation value ties this parameter to the pool whose identifier the point of usage
		// produces, the same string used as the pool name in the call argument below.
		annotations.add(new SingleMemberAnnotationExpr(new NameExpr("BindInstancePool"), new StringLiteralExpr(pointOfUsage.generateInstancePoolIdentifier())));
		parameter.setAnnotations(annotations);
	}

	public Parameter getParameter() {
		return parameter;
	}
	
	//**************************************************************************************  
	/**
	 * @uml.property  name="argument"
	 */
	private Expression argument;

	/** 
	 * Getter of the property <tt>argument</tt> 
	 * @return  Returns the argument.
	 * @uml.property  name="argument"
	 */
	public Expression getArgument() 
	{
	    return argument;
	}

	/**
	 * Builds the expression passed to the wrapped method. A primitive or a String, whose pool holds
	 * the values themselves, is passed straight through; any other type is resolved from its String
	 * identifier at run time.
	 */
	public void generateMethodCallArgument(Class<?> parameterType) 
	{
		NameExpr argumentReference = new NameExpr(argumentName);
		if(parameterType.isPrimitive() || parameterType.equals(String.class))
			argument = argumentReference;
		else
		{
			List<Expression> methodCallArguments = new ArrayList<Expression>();
			methodCallArguments.add(new StringLiteralExpr(pointOfUsage.generateInstancePoolIdentifier()));
			methodCallArguments.add(argumentReference);
			// The test is whether parameterType accepts a Serializable, so Object or Serializable
			// itself pass, but a concrete Serializable class does not.
			if(parameterType.isAssignableFrom(Serializable.class))
			{
				//A call of loadInstance method of WRAPPING is the argument of the method invoking instance
				argument = new MethodCallExpr(new NameExpr("wrapping"), LOAD_INSTANCE, methodCallArguments);
			}
			else
			{
				//A call of invokeInstanceGenerator method of generator class is the argument of the method invoking instance
				MethodCallExpr methodCall = new MethodCallExpr(new NameExpr("wrapping"), GENERATE_INSTANCE, methodCallArguments);
				// invokeInstanceGenerator is called by name, so the cast restores the parameter's
				// declared type in the generated source.
				argument = new CastExpr(new ClassOrInterfaceType(parameterType.getCanonicalName()), methodCall);
				
			}
				
		}
	}

}
