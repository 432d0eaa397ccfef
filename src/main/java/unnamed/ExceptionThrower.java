/*
 * Static helpers that each throw one exception and never return, some building the message by
 * appending a value to a prefix. The checked exceptions other than SignatureException and
 * InvalidWireTypeException go through rethrowUnchecked, so those helpers declare no throws clause
 * yet still throw the original checked exception object to their caller.
 */
package unnamed;

import android.os.RemoteException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.security.cert.CertificateParsingException;

import org.bouncycastle.crypto.DataLengthException;

public final class ExceptionThrower {
    public static void throwClassCast() {
        throw new ClassCastException();
    }

    public static void throwSignature(Object o) throws SignatureException {
        // Uses o.toString(), so a null o throws NullPointerException instead of
        // SignatureException.
        throw new SignatureException(o.toString());
    }

    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }

    public static void throwIllegalArgumentWithValue(String message, int value) {
        // The value is appended after the message text, e.g. ("size ", 5) gives "size 5".
        String message1 = new StringBuilder(message).append(value).toString();
        throw new IllegalArgumentException(message1);
    }

    public static void throwIOException(String message, java.lang.Object o) {
        try {
            // The catch receives the IOException just created and hands it to rethrowUnchecked, so
            // the caller gets that same IOException, not a wrapper.
            throw new IOException(new StringBuilder(message).append(o).toString());
        } catch (java.lang.Throwable exception) {
            throw rethrowUnchecked(exception);
        }
    }

    public static void throwRuntimeWithCause(String message, java.lang.Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    public static void throwWrapped(java.lang.Throwable cause) {
        throw new PlayerException(cause);
    }

    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    public static void throwIllegalArgumentObject(java.lang.Object o) {
        throw new IllegalArgumentException(o.toString());
    }

    public static void throwIllegalArgumentMessage(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwCertificateParsing(String message, java.lang.Object o) {
        try {
            throw new CertificateParsingException(new StringBuilder(message).append(o).toString());
        } catch (java.lang.Throwable exception) {
            throw rethrowUnchecked(exception);
        }
    }

    public static void throwRemote() {
        try {
            throw new RemoteException();
        } catch (java.lang.Throwable exception) {
            throw rethrowUnchecked(exception);
        }
    }

    public static void throwRuntimeObject(java.lang.Object o) {
        throw new RuntimeException(o.toString());
    }

    public static void throwDataLength(String message) {
        throw new DataLengthException(message);
    }

    public static void throwIllegalState(String message, java.lang.Object o) {
        // StringBuilder.append turns a null o into "null", e.g. ("state: ", null) gives "state:
        // null".
        throw new IllegalStateException(new StringBuilder(message).append(o).toString());
    }

    public static void throwCustomException() throws InvalidWireTypeException {
        throw new InvalidWireTypeException();
    }

    public static void throwGeneralSecurity(String message) {
        try {
            throw new GeneralSecurityException(message);
        } catch (java.lang.Throwable exception) {
            throw rethrowUnchecked(exception);
        }
    }

    public static void throwInvalidKey(String message) {
        try {
            throw new InvalidKeyException(message);
        } catch (java.lang.Throwable exception) {
            throw rethrowUnchecked(exception);
        }
    }

    public static void throwInvalidAlgorithmParameter(String message) {
        try {
            throw new InvalidAlgorithmParameterException(message);
        } catch (java.lang.Throwable exception) {
            throw rethrowUnchecked(exception);
        }
    }

    public static void throwUnspecified(String message) {
        try {
            throw new InvalidMessageException(message);
        } catch (java.lang.Throwable exception) {
            throw rethrowUnchecked(exception);
        }
    }

    /**
     * The cast to the type variable T is erased at run time, and T is inferred as an unchecked
     * type at each call, so the compiler accepts throwing any Throwable undeclared; the
     * RuntimeException return type only lets callers write throw rethrowUnchecked(e), and the
     * method never returns.
     */
    private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrowUnchecked(java.lang.Throwable exception) throws T {
        throw (T) exception;
    }
}
