package company.tap.google.pay.internal.tapnetworkkit.exception;

/**
 * Raised when no authentication token was
 * provided to the request.
 */
public class NoAuthTokenProvidedException extends IllegalStateException {

    /**
     * Raised as an IllegalStateException, so callers need not declare it.
     */
    private static final String MESSAGE = "Auth token was not provided!";

    public NoAuthTokenProvidedException() {
        super(MESSAGE);
    }
}
