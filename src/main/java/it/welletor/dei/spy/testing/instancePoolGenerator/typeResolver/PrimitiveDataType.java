package it.welletor.dei.spy.testing.instancePoolGenerator.typeResolver;

/**
 * Encodes conversions among the primitive data types.
 */
public enum PrimitiveDataType {
  /**
   * conversionOrdering ranks widening from byte(0) to double(6); a larger or equal rank can hold a
   * smaller one.
   */
  Byte("byte", byte.class, Byte.class, true, 0), 
  Short("short", short.class, Short.class, true, 1), 
  /**
   * Placing char above short and byte would let char accept them, which Java does not allow, so
   * canContain lets a char parameter accept only char.
   */
  Char("char", char.class, Character.class, true, 2), 
  Integer("int", int.class, Integer.class, true, 3), 
  Long("long", long.class, Long.class, true, 4), 
  Float("float", float.class, Float.class, true, 5), 
  Double("double", double.class, Double.class, true, 6),
  /**
   * Boolean is not convertible, so its ordering value 0 is never compared.
   */
  Boolean("boolean", boolean.class, Boolean.class, false, 0);
  
  /** The string used in the source code to identify the type */
  private final String identifier;
  
  /** The corresponding primitive type */
  private final Class<?> primitiveType;
    
  /** The corresponding class type */
  private final Class<?> classType;
  
  /** States if the type is convertible to a numerical data type */
  private final boolean convertible;
  
  /** Defines the ordering among the numerical conversions */
  private final int conversionOrdering;
  
  /**
   * Creates an entry of the lookup table among primitive data types.
   * 
   * @param identifier
   *          The string used to uniquely identify a primitive type in the
   *          source code.
   * @param primitiveType
   *          The corresponding data type
   * @param classType
   *          The class of the corresponding primitive type (i.e. the result of
   *          capsuling into a class)
   * @param convertible
   *          Tells if the type is convertible to other numerical types
   * @param conversionOrder
   *          The "order" of the type respect to the transitive and reflexive
   *          relationship to be wider / eq to another type
   */
  private PrimitiveDataType(String identifier, Class<?> primitiveType, Class<?> classType, boolean convertible, int conversionOrder) {
    this.identifier = identifier;
    this.primitiveType = primitiveType;
    this.classType = classType;
    this.convertible = convertible;
    this.conversionOrdering = conversionOrder;
  }
  
  /**
   * Returns the identifier of this primitive type.
   * 
   * @return
   *         The string in the source file identifying this type.
   */
  public String getIdentifier() {
    return identifier;
  }
  
  /**
   * @return the primitiveType
  */
  public Class<?> getPrimitiveType() {
    return primitiveType;
  }
  
  /**
   * @return the classType
  */
  public Class<?> getClassType() {
    return classType;
  }
  
  /**
   * Returns true if the actual type can be widened to the parameter type.
   * This method returns false if one of the types specified in the parameters is not a numerical type (i.e., boolean).
   */
  public static boolean canContain(Class<?> parameterType, Class<?> actualType) {
    PrimitiveDataType parameter = null;
    PrimitiveDataType actual = null;
    
    // Find enum values that correspond to the primitive type of the parameters
    for(PrimitiveDataType type : PrimitiveDataType.values()) {
      // If either class is not one of the eight primitives, the match stays null and the check
      // below throws NullPointerException.
      if(type.getPrimitiveType().equals(parameterType)) {
        parameter = type;
      }
      
      if(type.getPrimitiveType().equals(actualType)) {
        actual = type;
      }
    }
    
    if(parameter.convertible && actual.convertible) {
      // For example, long(4) can contain int(3), but int cannot contain float(5).
      return parameter.conversionOrdering >= actual.conversionOrdering && (parameter != Char || actual == Char);
    } else {
      return false;
    }
  }
  
  /**
   * Returns the Java class that representing the correspondent primitive type.
   * 
   * @param type
   *          The primitive type that must be boxed
   * @return The boxed version of the primitive Java class "type"
   */
  public static Class<?> getClass(Class<?> type) {
    Class<?> result = null;
    for(PrimitiveDataType primitiveDataType : PrimitiveDataType.values()) {
      // This returns null when the type is not primitive.
      if(primitiveDataType.getPrimitiveType().equals(type)) {
        result = primitiveDataType.getClassType();
      }
    }
    return result;
  }
  
}
