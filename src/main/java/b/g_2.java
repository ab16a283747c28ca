package b;

/**
 * f_2 implements b() and c() by delegating to its i.
 */
public interface g_2 {
    void b();

    boolean c();
}
