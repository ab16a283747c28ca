/*
 * Callbacks through which a source pushes values, an error or completion.
 */
package rx;

public interface Observer<T> {
    void onNext(T value);

    void onError(Throwable error);

    void onCompleted();
}
