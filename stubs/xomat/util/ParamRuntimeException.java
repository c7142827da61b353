/*
 * Stand-in for the outside utility library xomat, which no registry serves: a small working
 * replacement with only the members that beanstore calls.
 */
package xomat.util;

import java.text.MessageFormat;

/**
 * A RuntimeException whose message placeholders {0}, {1} ... are filled from the params. A
 * Throwable among the params becomes the cause.
 */
public class ParamRuntimeException extends RuntimeException {

    public ParamRuntimeException(String message, Object... params) {
        super(format(message, params));
        for (Object param : params) {
            if (param instanceof Throwable) {
                initCause((Throwable) param);
                break;
            }
        }
    }

    private static String format(String message, Object... params) {
        try {
            return MessageFormat.format(message, params);
        } catch (IllegalArgumentException e) {
            // A message holding a stray brace, such as a query text, is kept as it is.
            return message;
        }
    }
}
