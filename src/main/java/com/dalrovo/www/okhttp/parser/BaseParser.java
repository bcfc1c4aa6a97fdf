/*
 * Declares a generic contract for converting a raw response string into a typed result.
 */
package com.dalrovo.www.okhttp.parser;

public abstract class BaseParser<T> {
    /**
     * Implementations may throw any exception, so callers must handle failures.
     */
    public abstract T parse(String response) throws Exception;
}
