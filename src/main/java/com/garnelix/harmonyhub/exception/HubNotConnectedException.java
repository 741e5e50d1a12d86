/*
 * Extends Throwable rather than Exception, so a catch of Exception does not catch it. It carries
 * the underlying exception and a transport object as public fields.
 */
package com.garnelix.harmonyhub.exception;

import com.garnelix.harmonyhub.sdk.ITransport;

public class HubNotConnectedException extends Throwable {
  public Exception internalException;
  public ITransport transport;

  public HubNotConnectedException(Exception pException, ITransport pTransport) {
    internalException = pException;
    transport = pTransport;
  }
}
