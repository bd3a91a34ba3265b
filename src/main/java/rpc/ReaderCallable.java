package rpc;

public interface ReaderCallable
        extends Q2.a_2, Q2.l_2, Q2.b_2, Q2.c_2, Q2.d_2, Q2.e_2, Q2.f_2, Q2.g_2, Q2.h_2, Q2.i_2, Q2.j_2, Q2.k_2, Q2.p_2, Q2.m_2, Q2.n_2, Q2.o_2, Q2.q_2, Q2.r_2, Q2.s_2, Q2.t_2, Q2.u_2, Q2.v_2, Q2.w_2, W2.c_2 {

    /**
     * Static helpers that forward to the call overload of the same arity, from zero to five
     * arguments; arguments and results pass through uncast.
     */
    abstract class CallInvoker {
        public static Object invoke(ReaderCallable rc) {
            return rc.call();
        }

        public static Object invoke(ReaderCallable rc, Object p1) {
            return rc.call(p1);
        }

        public static Object invoke(ReaderCallable rc, Object p1, Object p2) {
            return rc.call(p1, p2);
        }

        public static Object invoke(ReaderCallable rc, Object p1, Object p2, Object p3) {
            return rc.call(p1, p2, p3);
        }

        public static Object invoke(ReaderCallable rc, Object p1, Object p2, Object p3, Object p4) {
            return rc.call(p1, p2, p3, p4);
        }

        public static Object invoke(ReaderCallable rc, Object p1, Object p2, Object p3, Object p4, Object p5) {
            return rc.call(p1, p2, p3, p4, p5);
        }
    }
}
