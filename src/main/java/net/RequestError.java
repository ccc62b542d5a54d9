package net;

/**
 * Why a request failed: the HTTP status (-1 when no reply came or it could not be read) and a
 * message.
 */
public class RequestError {
    private final int code;
    private final String message;

    public RequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "RequestError{code=" + code + ", message=" + message + "}";
    }
}
