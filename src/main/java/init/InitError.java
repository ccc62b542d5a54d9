package init;

/**
 * Why a network's init failed: the network's code (-1 when it gave none) and a message.
 */
public final class InitError {
    private final int code;
    private final String message;

    private InitError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static InitError of(int code, String message) {
        return new InitError(code, message);
    }

    public static InitError of(String message) {
        return new InitError(-1, message);
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }
}
