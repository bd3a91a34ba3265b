/*
 * Builds each open helper as a new a0.b_2 from fields a through d of the given configuration.
 */
package app.db;

public final class DatabaseOpenHelperFactory implements Z.b_2.c_2 {
    @Override
    public Z.b_2 a(Z.b_2.b_3 configuration) {
        return new a0.b_2(configuration.a, configuration.b, configuration.c, configuration.d);
    }
}
