/*
 * Callback that inspects a parsed DatabaseURL and returns one of these codes, which
 * DatabaseURL.processURL turns into exceptions.
 */
package com.syretec.javusql;

public interface DatabaseURLFilter {

  public static final int RESULT_OK = 0;
  public static final int RESULT_WRONG_URL = 1;
  public static final int RESULT_NOT_AUTH_PATH = 2;
  public static final int RESULT_NOT_AUTH_MODE = 3;
  
  public int processURL (DatabaseURL url);
}
