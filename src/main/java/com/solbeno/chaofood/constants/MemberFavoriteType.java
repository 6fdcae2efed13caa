/*
 * Lists five favorite categories, each bound to a numeric string code from "0" through "4" that
 * getType returns.
 */
package com.solbeno.chaofood.constants;

public enum MemberFavoriteType {
  ACTIVITY("0"),
  CIRCLE("1"),
  SHOP("2"),
  RESTAURANT("3"),
  PRODUCT("4");
  
  private final String type;
  
  MemberFavoriteType(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }
}
