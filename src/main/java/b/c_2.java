package b;

/**
 * Receives each value of type T and, through a separate method, a Throwable error.
 */
public interface c_2<T> {
    void a(T value);

    void a(Throwable error);

    void i_();
}
