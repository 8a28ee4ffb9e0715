/*
 * Checked exception whose message is kept in its own field and returned by getMessage.
 */
package com.evrerio.ats;

public class ServiceUnavailableException
  extends Exception
{
  private static final long serialVersionUID = 5231379959825858930L;
  private final String msg;
  
  public ServiceUnavailableException(String message)
  {
    this.msg = message;
  }
  
  public String getMessage()
  {
    return this.msg;
  }
}
