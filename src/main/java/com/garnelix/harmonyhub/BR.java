/*
 * Public integer ids, 0 through 5, one for each data-binding variable name the app uses.
 */
package com.garnelix.harmonyhub;

public class BR {
  public static final int _all = 0;

  public static final int changeViewModel = 1;

  public static final int presenter = 2;

  public static final int setupothernetworkviewmodel = 3;

  public static final int testVariable = 4;

  public static final int viewModel = 5;
}
