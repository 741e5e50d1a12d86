package com.garnelix.harmonyhub.http;

/**
 * Result of a request made through NetworkConnector: the status code (200 on success, 404 with
 * the server's body, 100x for network failures), a message and the body.
 */
public class Response {
    public int statusCode;
    public String message;
    public String response;
    public String method;
}
