package app.credentials;

/**
 * Reports an outcome through two channels: R on success, E on failure.
 */
public interface OutcomeCallback<R, E> {
    /**
     * The success callback that receives a type R response.
     *
     */
    void onResult(R result);

    /**
     * Failure callback that receives an error of type E.
     */
    void onError(E e);
}
