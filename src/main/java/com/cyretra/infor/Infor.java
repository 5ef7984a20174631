/*
 * Mutable static globals: a version string plus three ints that start at zero.
 */
package com.cyretra.infor;

public class Infor {

	public static String version = "1.0";
	public static int with = 0;
	public static int height = 0;
	public static int density = 0;

	
}
