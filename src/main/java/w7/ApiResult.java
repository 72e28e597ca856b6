/*
 * Holds a call's outcome as either a value or an error message. Success means only that the
 * message is null, so a success may still carry null data.
 */
package w7;

/** The outcome of a data call: its value, or the error message when the call failed. */
public class ApiResult<T> {
    private final T data;
    private final String error;

    protected ApiResult(T data, String error) {
        this.data = data;
        this.error = error;
    }

    public static <T> ApiResult<T> success(T data) {
        return new ApiResult<>(data, null);
    }

    public static <T> ApiResult<T> error(String message) {
        // A null message is replaced by a default text, because a null error would make the result
        // read as a success.
        return new ApiResult<>(null, message == null ? "Request failed" : message);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
