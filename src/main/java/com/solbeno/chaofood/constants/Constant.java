/*
 * Holds two shared string constants whose values are select_city and first_launch.
 */
package com.solbeno.chaofood.constants;

public class Constant {
  public static final String SELECT_CITY = "select_city";
  public static final String FIRST_LAUNCH = "first_launch";
}
