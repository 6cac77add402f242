package com.ug.sdk.common.http.entity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body: its Content-Type and the bytes written to the connection.
 */
public interface IHttpEntity {

    String getContentType();

    void writeTo(OutputStream out) throws IOException;
}
