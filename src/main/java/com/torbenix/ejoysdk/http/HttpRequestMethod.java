/*
 * HTTP methods offered to callers; name() is passed as the method string on both request paths.
 */
package com.torbenix.ejoysdk.http;

public enum HttpRequestMethod {
    GET, POST, HEAD
}
