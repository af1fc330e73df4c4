package com.zalladex.grammarlib.net.msg;

/**
 * Error reply of the server: {errorCode, errorMessage}.
 */
public class ErrorResponse extends AbstractResponse {
}
