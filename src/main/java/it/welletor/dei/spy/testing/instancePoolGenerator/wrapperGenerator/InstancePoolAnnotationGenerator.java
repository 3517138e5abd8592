package it.welletor.dei.spy.testing.instancePoolGenerator.wrapperGenerator;

import it.welletor.dei.spy.testing.instancePoolGenerator.annotations.VariableGenerator;
import it.welletor.dei.spy.testing.instancePoolGenerator.typeResolver.PrimitiveDataType;

import japa.parser.ast.expr.AnnotationExpr;
import japa.parser.ast.expr.ArrayInitializerExpr;
import japa.parser.ast.expr.Expression;
import japa.parser.ast.expr.MemberValuePair;
import japa.parser.ast.expr.NameExpr;
import japa.parser.ast.expr.NormalAnnotationExpr;
import japa.parser.ast.expr.StringLiteralExpr;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

//******************************************************************************************************
/**
 * Generate Spy annotations for all methods of the Generator class
 * annotated by VariableGenerator annotation 
 */
public class InstancePoolAnnotationGenerator 
{
	//**************************************************************************
	/**
	 * Generator class annotated by @VariableGenerator annotations
	 * 
	 * @uml.property  name="instanceGenerator"
	 * @uml.associationEnd  
	 */
	private Class<?> instanceGenerator;

	/** 
	 * Generator class instance
	 * @uml.property  name="generator"
	 */
	private Object generator;

	/** 
	 * Map from instance pool identifier to the Serializable objects (by instance identifier) to be serialized
	 * @uml.property  name="serializableInstances"
	 */
	private Map<String,Map<String,Serializable>> serializableInstances = new HashMap<String, Map<String,Serializable>>();

	/**
	 * Create the annotation generator and instantiate the generator class
	 * @param instanceGenerator generator class annotated by @VariableGenerator annotations
	 */
	public InstancePoolAnnotationGenerator(Class<?> instanceGenerator)
	{
		this.instanceGenerator = instanceGenerator;
		try 
		{
			// On failure generator stays null, and every later method.invoke call receives null as
			// its target.
			generator = instanceGenerator.newInstance();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
			
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
			
		}
	}

	/** 
	 * Generate annotations to be added to instrumented DUTClass 
	 */
	public List<Expression> generateSpyAnnotations() 
	{
		List<Expression> annotations = new ArrayList<Expression>();

		//Find out methods annotated by VariableGenerator annotations
		for(Method method: instanceGenerator.getMethods())
		{
			// getMethods returns only public methods, including inherited ones, so non-public
			// generator methods are ignored.
			if(method.isAnnotationPresent(VariableGenerator.class))
			{
				//Compute instance pool name and elements
				VariableGenerator annotation = method.getAnnotation(VariableGenerator.class);
				//Check whether the type is primitive or not
				if(method.getReturnType().isPrimitive() || method.getReturnType().equals(String.class))
				{
					//Create Spy annotation
					annotations.add(generateSpyAnnotation(annotation.instancePoolIdentifier(), annotation.type(), computeInstances(method, annotation)));
				}
				else
				{
					//String is stored instead of actual class instance. Actual instance will be then retrieved
					//using the generator class
					annotations.add(generateSpyAnnotation(annotation.instancePoolIdentifier(), String.class, computeInstenceIdentifiers(annotation)));
					
					//Check for serializable
					if(method.getReturnType().isAssignableFrom(Serializable.class))
						addObjectsForSerialization(method, annotation);
				}
			}
		}

		//Serialize serializable instances
		serializeInstances();
		
		return annotations;
	} 
	
	/**
	 * Get the serialized instances file name
	 */
	public String getSerializedInstancesFileName()
	{
		// A relative path, so the file lands in the working directory, e.g.
		// "MyGenerator-SerializedInstances".
		return new StringBuilder(instanceGenerator.getSimpleName()).append("-SerializedInstances").toString();
	}
	
	/**
	 * Write the serializable instances to the serialized instances file
	 */
	private void serializeInstances()
	{
		try
		{
			FileOutputStream fileOutputSteam = new FileOutputStream(getSerializedInstancesFileName());
			try
			{
				ObjectOutputStream outputStream = new ObjectOutputStream(fileOutputSteam);
				outputStream.writeObject(serializableInstances);
				// If writeObject throws, the file stream is still closed and the exception is rethrown.
				outputStream.close();
			}
			finally
			{
				fileOutputSteam.close();
			}
		}
		catch (FileNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Used to serialize instances beloning to instance pool whose name is annotation.instancePoolIdentifier 
	 * @param method Method generating the instance pool 
	 * @param annotation VariableGenerator annotation which contains specifications about the instance pool
	 */
	private void addObjectsForSerialization(Method method, VariableGenerator annotation)
	{
		Map<String,Serializable> objects = new HashMap<String,Serializable>();
		// Identifiers follow generator index order, so "Type 0" is the object that
		// invoke(generator, 0) returned. An index whose generator fails is reported and left out.
		for(int i = 0; i < annotation.numberOfElements(); i++)
			try
			{
				objects.put(getInstanceIdentifier(annotation, i), (Serializable)method.invoke(generator, i));
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		serializableInstances.put(annotation.instancePoolIdentifier(), objects);
	}

	/**
	 * For each instance of the pool described by the annotation, generate a descriptive identifier
	 * @param annotation
	 */
	private Set<Serializable> computeInstenceIdentifiers(VariableGenerator annotation)
	{
		// Returns an empty set when numberOfElements is zero or negative.
		Set<Serializable> instances = new HashSet<Serializable>();
		for(int i = 0; i < annotation.numberOfElements(); i++)
			instances.add(getInstanceIdentifier(annotation, i));
		return instances;
	}
	
	private String getInstanceIdentifier(VariableGenerator annotation, int instanceNumber)
	{
		// The identifier is the annotation type's simple name, a space and the index, e.g. "Date
		// 3". It must match the keys used in addObjectsForSerialization.
		return new StringBuilder(annotation.type().getSimpleName()).append(" ").append(instanceNumber).toString();
	}

	/**
	 *  Compute instances using the input generator method
	 * @param method
	 * @param annotation
	 */
	private Set<Serializable> computeInstances(Method method, VariableGenerator annotation) 
	{
		Set<Serializable> instances = new HashSet<Serializable>();
		//Instantiate all instances
		// Each generator method is called with its index as the only argument. A
		// non-Serializable result throws ClassCastException, which is not caught here.
		for(int i=0;i<annotation.numberOfElements();i++)
			try 
			{
				instances.add((Serializable)method.invoke(generator, i));
			} 
			catch (IllegalAccessException e) 
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				// An exception is reported and only that index is left out.
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();	
			}
		return instances;
	}
	
	private AnnotationExpr generateSpyAnnotation(String instancePoolName, Class<?> clazz, Set<Serializable> instances) 
	{
		NameExpr annotationName = new NameExpr("Pool");
		List<MemberValuePair> values = new ArrayList<MemberValuePair>();
		values.add(new MemberValuePair("name", new StringLiteralExpr(instancePoolName)));
		if(clazz.isPrimitive())
			clazz = PrimitiveDataType.getClass(clazz);
		values.add(new MemberValuePair("type", new NameExpr(new StringBuilder(String.valueOf(clazz.getCanonicalName())).append(".class").toString())));
		ArrayInitializerExpr listOfInstances = new ArrayInitializerExpr();
		listOfInstances.setValues(new ArrayList<Expression>());
		for(Object instance : instances)
				listOfInstances.getValues().add(new StringLiteralExpr(instance.toString()));
		values.add(new MemberValuePair("values", listOfInstances));
		NormalAnnotationExpr annotation = new NormalAnnotationExpr(annotationName,values);
		return annotation;
	}
}
