/*
 * Parses arrays of strings into lists of boxed numbers, with one static method per numeric type.
 * Each method fills a new list in array order and converts any NumberFormatException into an
 * IllegalArgumentException, so a single bad entry discards the whole result.
 */
package it.welletor.dei.spy.model.artifacts;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class StringRepresentationDecoder {

	
	/**
	 * Integer.decode accepts a sign and a 0x, # or leading-zero octal prefix, so "0x10" gives 16
	 * and "010" gives 8.
	 */
	public static ArrayList<Integer> decodeIntegers(String[] values) {
		
		ArrayList<Integer> valuesList =  new ArrayList<Integer>();
		try {
		for(String s : values)
			valuesList.add(Integer.decode(s));
		} catch(NumberFormatException e) {
			// The caught exception is not passed on as the cause, so the failing string does not
			// appear in the thrown error.
			throw new IllegalArgumentException("NamedInstancePool: invalid (undecodable) Integer values ");
		}
		return valuesList;
	}
	
	/**
	 * Float.valueOf reads "010" as 10.0 in decimal, while the decode-based methods read it as
	 * octal.
	 */
	public static List<Float> decodeFloats(String[] values) {
		ArrayList<Float> valuesList =  new ArrayList<Float>();
		try {
		for(String s : values)
			valuesList.add(Float.valueOf(s));
		} catch(NumberFormatException e) {
			throw new IllegalArgumentException("NamedInstancePool: invalid (undecodable) Integer values ");
		}
		
		return valuesList;
	}
	
	/**
	 * Out-of-range input such as "40000" makes Short.decode throw, and it surfaces as
	 * IllegalArgumentException.
	 */
	public static List<Short> decodeShorts(String[] values) {
		ArrayList<Short> valuesList =  new ArrayList<Short>();
		try {
		for(String s : values)
			valuesList.add(Short.decode(s));
		} catch(NumberFormatException e) {
			throw new IllegalArgumentException("NamedInstancePool: invalid (undecodable) Integer values ");
		}
		return valuesList;
	}

	public static List<Double> decodeDoubles(String[] values) {
		ArrayList<Double> valuesList =  new ArrayList<Double>();
		try {
		for(String s : values)
			valuesList.add(Double.valueOf(s));
		} catch(NumberFormatException e) {
			throw new IllegalArgumentException("NamedInstancePool: invalid (undecodable) Integer values ");
		}
		return valuesList;
	}

	public static List<Long> decodeLongs(String[] values) {
		ArrayList<Long> valuesList =  new ArrayList<Long>();
		try {
		for(String s : values)
			valuesList.add(Long.decode(s));
		} catch(NumberFormatException e) {
			throw new IllegalArgumentException("NamedInstancePool: invalid (undecodable) Integer values ");
		}
		return valuesList;
	}

	/**
	 * BigDecimal accepts exponents, so "1E3" parses, but unlike Integer.decode it rejects hex
	 * prefixes.
	 */
	public static List<BigDecimal> decodeBigDecimals(String[] values) {
		ArrayList<BigDecimal> valuesList =  new ArrayList<BigDecimal>();
		try {
		for(String s : values)
			valuesList.add(new BigDecimal(s));
		} catch(NumberFormatException e) {
			throw new IllegalArgumentException("NamedInstancePool: invalid (undecodable) Integer values ");
		}
		return valuesList;
	}

	/**
	 * The BigInteger constructor reads base ten only, so "0x10" fails and "010" gives ten.
	 */
	public static List<BigInteger> decodeBigIntegers(String[] values) {
		ArrayList<BigInteger> valuesList =  new ArrayList<BigInteger>();
		try {
		for(String s : values)
			valuesList.add(new BigInteger(s));
		} catch(NumberFormatException e) {
			throw new IllegalArgumentException("NamedInstancePool: invalid (undecodable) Integer values ");
		}
		return valuesList;
	}
}
