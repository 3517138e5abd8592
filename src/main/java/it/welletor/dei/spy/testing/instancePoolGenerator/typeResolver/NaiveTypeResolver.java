package it.welletor.dei.spy.testing.instancePoolGenerator.typeResolver;

import japa.parser.ast.ImportDeclaration;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A naive type resolver that scans the imports to calculate the name of the classes.
 * It can return the real type of a class expressed as name only in the case it found an import or the name is a Java class from java.lang package.
 */
public class NaiveTypeResolver implements TypeResolver {
  
  /**
   * This may be null, in which case only java.lang and the bare name are tried.
   */
  private Collection<ImportDeclaration> imports;
  
  /**
   * Creates a type resolver.
   * 
   * @param imports The imports used to resolve the class names.
   */
  public NaiveTypeResolver(Collection<ImportDeclaration> imports) {
    this.imports = imports;
  }
  
  @Override
  public Class<?> getClassFromString(String typeIdentifier) {
    // Type is primitive!
    for (PrimitiveDataType primitiveDataType : PrimitiveDataType.values()) {
      if(primitiveDataType.getIdentifier().equals(typeIdentifier)) {
        return primitiveDataType.getPrimitiveType();
      }
    }
    
    // Scan all the possible imported names to see if one of them is valid
    ClassNotFoundException lastFailure = null;
    // Candidates are tried in the order they were generated, so imports win over java.lang, and
    // java.lang wins over the bare name.
    for(String completeName : generatePossibleCompleteNames(typeIdentifier)) {
      try {
        return Class.forName(completeName);
      } catch (ClassNotFoundException cnfe) {
        // Class not found, go ahead with the next candidate
        lastFailure = cnfe;
      }
    }
    
    // The exception names only the last candidate that failed, although earlier candidates were
    // tried as well.
    if(lastFailure != null) {
      throw new UnsupportedOperationException("Failed to find class " + lastFailure.getMessage() + " while looking for the type of " + typeIdentifier + ". Maybe it is missing from the classpath");
    }
    
    // This is reached only when no candidate was generated, which cannot happen because at least
    // two names are always added.
    return null;
  }
  
  /**
   * Calculates the list of possible type names of an identifier.
   * 
   * @param className The short name of the class.
   * @return List of possible qualified names for the class
   */
  public Collection<String> generatePossibleCompleteNames(String className) {
    // Generic arguments are stripped, e.g. "List<String>" becomes "List", since Class.forName has
    // no generic types.
    if(className.contains("<")) {
      className = className.substring(0, className.indexOf("<"));
    }
    
    Collection<String> result = new ArrayList<String>();
    
    if(imports != null) {
      for(ImportDeclaration importDeclaration : imports) {
        if(importDeclaration.isStatic()) {
          // Any static import makes resolution fail, even when the requested name is unrelated to
          // it.
          throw new UnsupportedOperationException("Static imports are not supported so far");
        } else if(importDeclaration.isAsterisk()) {
          // A wildcard import always adds a candidate, e.g. "java.util.*" with "List" gives
          // "java.util.List", whether or not the class exists.
          result.add(importDeclaration.getName() + "." + className);
        } else if(className.equals(importDeclaration.getName().getName())) {
          result.add(importDeclaration.getName().toString());
        }
      }
    }
    
    // Some classes are implicitly imported: java.lang
    result.add("java.lang." + className);
    // The bare name is the last resort, for classes that are already fully qualified or in the
    // default package.
    result.add(className);
    
    return result;
  }

  @Override
  public Class<?> getMethodReturnType(Class<?> calleeType, String methodName, List<Class<?>> parameterTypes) {
   java.lang.reflect.Method method = null;
   List<java.lang.reflect.Method> candidates = getCompatibleMethods(calleeType, methodName, parameterTypes); 
   // An ambiguous match is only reported; the first candidate in getMethods() order is used
   // anyway.
   if(candidates.size() > 1) {
     // This should never happen
     System.err.println("There is more than a compatible method for " + calleeType + "." + methodName + " " + parameterTypes);
   }
   // This throws IndexOutOfBoundsException when no method is compatible.
   method = candidates.get(0);
   
    return method.getReturnType();
  }
  
  @Override
  public List<Method> getCompatibleMethods(Class<?> calleeType, String methodName, List<Class<?>> parameterTypes) {
    Class<?>[] parameters = new Class<?>[parameterTypes.size()];
    parameterTypes.toArray(parameters);
    List<Method> candidates = new ArrayList<Method>(); 
    // getMethods() lists public methods only, inherited ones included, so non-public methods are
    // never matched.
    for (Method method : calleeType.getMethods()) {
      Class<?>[] methodParameterTypes = method.getParameterTypes();
      
      if(method.getName().equals(methodName) &&
          methodParameterTypes.length == parameterTypes.size() && typesAreCompatible(methodParameterTypes, parameters)) {
        candidates.add(method);
      }
    }
    return candidates;
  }

  @Override
  public List<Constructor<?>> getCompatibleConstructors(Class<?> objectType, List<Class<?>> parameterTypes) {
    Class<?>[] parameters = new Class<?>[parameterTypes.size()];
    parameterTypes.toArray(parameters);
    List<Constructor<?>> candidates = new ArrayList<Constructor<?>>(); 
    // getConstructors() lists public constructors only.
    for (Constructor<?> constructor : objectType.getConstructors()) {
      Class<?>[] constructorParameterTypes = constructor.getParameterTypes();
      if(constructorParameterTypes.length == parameterTypes.size() && typesAreCompatible(constructorParameterTypes, parameters)) {
        candidates.add(constructor);
      }
    }
    return candidates;
  }
  
  /**
   * Try to transform a primitive type in its "boxed" equivalent.
   * If the input type is not a primitive type, the method returns null.
   * 
   * @param type
   *          Primitive type to be boxed
   * @return The box type associated to "type" or null
   */
  private Class<?> boxPrimitiveType(Class<?> type) {
    return PrimitiveDataType.getClass(type);
  }
  
  /**
   * Returns the primitive type associated to the "type" parameter.
   * If type is not a box (i.e., the primitive equivalent) returns null.
   * 
   * @param type
   *          Box type to be unboxed
   * @return The primitive type associated to "type" or null.
   */
  private Class<?> unboxPrimitiveType(Class<?> type) {
    Class<?> result = null;
    for(PrimitiveDataType primitiveDataType : PrimitiveDataType.values()) {
      if(primitiveDataType.getClassType().equals(type)) {
        result = primitiveDataType.getPrimitiveType();
      }
    }
    return result;
  }
  
  /**
   * Returns true if the types specified in the parameterTypes array can be assigned to the parameters accepted by methodParameterTypes.
   * In particular, this method can be used also to identify compatible constructor parameters.
   * 
   * @param methodParameterTypes
   *          Pattern to be used
   * @param parameterTypes
   *          Parameters of the method call
   * @return True only if each parameter specified in parameterTypes is compatible with the types used in methodParameterTypes
   */
  private boolean typesAreCompatible(Class<?>[] methodParameterTypes, Class<?>[] parameterTypes) {
    int parameterIndex = 0;
    for (Class<?> type : methodParameterTypes) {
      // The caller must have checked that both arrays have the same length; a shorter argument
      // array would overflow here.
      Class<?> actualType = parameterTypes[parameterIndex++];
      
      // Check if the two types are compatible: if not we are done
      if(!isCompatible(type, actualType)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true if the two types are compatible with one another.
   * This check uses boxing, unboxing and widening of primitive types.
   * 
   * @param parameterType
   *          The parameter of the method call
   * @param actualType
   *          The current argument used to call the method
   * @return A boolean telling if the two types are compatible
   */
  private boolean isCompatible(Class<?> parameterType, Class<?> actualType) {
    // Boxing and widening are never combined, e.g. an int argument becomes Integer and does not
    // match a Long parameter.
    if(!parameterType.isPrimitive()) {
      
      // The formal parameter is NOT a primitive type
      if(actualType.isPrimitive()) {
        // The actual parameter is a primitive type:
        // box it into the corresponding class data type
        actualType = boxPrimitiveType(actualType);
      }
      
      // Returns true if the actual type is assignable to the formal one, false otherwise
      return parameterType.isAssignableFrom(actualType);
      
    } else {
      
      // The formal parameter IS a primitive type
      if (!actualType.isPrimitive()) {
        // the actual parameter is a boxed type: unbox it to the corresponding
        // Java primitive data type
        actualType = unboxPrimitiveType(actualType);
        
        // If the actualType cannot be unboxed then the call is not acceptable
        if (actualType == null) {
          // Any reference type that is not a box class, such as Object, cannot be passed to a
          // primitive parameter.
          return false;
        }
      }
      
      // Check if the actual type can be safely converted to the formal one
      return PrimitiveDataType.canContain(parameterType, actualType);
    }
  }
  
  @Override
  public Class<?> getArrayType(String contentType) {
    Class<?> elementType = getClassFromString(contentType);
    // A zero-length array is created only to obtain its class, e.g. "int" gives int[].
    return Array.newInstance(elementType, 0).getClass();
  }

}
