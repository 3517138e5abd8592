package it.welletor.dei.spy.testing.instancePoolGenerator.typeResolver;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Resolves source-level type names and finds methods or constructors whose parameters accept the
 * given argument types, allowing boxing, unboxing and primitive widening.
 */
public interface TypeResolver {
  
  /**
   * Scans the imports to find the Java class corresponding to the string.
   * 
   * @param typeIdentifier
   *          The identifier of an object class like it is used in the source code.
   * @return
   *         The Java Class of the type.
   */
  Class<?> getClassFromString(String typeIdentifier);

  /**
   * Return the class of the return type of a method from a given Java object type.
   * There must be an unique method that matches the parameter types.
   * 
   * @param calleeType
   *          The class from which the method is called
   * @param methodName
   *          The name of the method called
   * @param parameterTypes
   *          The types of the parameters used to call the method
   * @return
   *          The class corresponding to the return type of a method
   */
  Class<?> getMethodReturnType(Class<?> calleeType, String methodName, List<Class<?>> parameterTypes);
  
  /**
   * Returns a list of methods compatible with a given set of parameter types.
   * 
   * @param calleeType
   *          The class from which the method is called
   * @param methodName
   *          The name of the method called
   * @param parameterTypes
   *          The types of the parameters used to call the method
   * @return
   *          The list of compatible methods
   */
  List<Method> getCompatibleMethods(Class<?> calleeType, String methodName, List<Class<?>> parameterTypes);
  
  /**
   * Returns the array type corresponding to the array of elements of type type.
   * 
   * @param type
   *          Type of the element contained in the array
   * @return
   *         The class corresponding to an array of elements of class "type"
   */
  Class<?> getArrayType(String type);
  
  /**
   * Returns a list of compatible constructors.
   * 
   * @param objectType
   *          The class of the object from which the constructor must be selected
   * @param parameterTypes
   *          The types of the parameters used to call the method
   * @return
   *        The list of compatible constructors
   */
  List<Constructor<?>> getCompatibleConstructors(Class<?> objectType, List<Class<?>> parameterTypes);
}
