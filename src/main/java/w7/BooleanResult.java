/*
 * Only ever builds successes, so a check that fails gives a successful result whose data is false,
 * never an error.
 */
package w7;

/** The answer of a local check, such as whether a PIN matches. */
public class BooleanResult<T> extends ApiResult<T> {
    private BooleanResult(T data) {
        super(data, null);
    }

    public static <T> BooleanResult<T> success(T data) {
        return new BooleanResult<>(data);
    }
}
