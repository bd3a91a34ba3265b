/*
 * Combines every Kotlin function type from zero to twenty-two parameters with KCallable, so one
 * object can be passed wherever any of those types is expected. The nested helpers invoke such an
 * object through KCallable.call with a fixed number of arguments from zero to five and return its
 * result unchanged.
 */
package rpc;

public interface ReaderCallable
        extends kotlin.jvm.functions.Function0, kotlin.jvm.functions.Function1, kotlin.jvm.functions.Function2, kotlin.jvm.functions.Function3, kotlin.jvm.functions.Function4, kotlin.jvm.functions.Function5, kotlin.jvm.functions.Function6, kotlin.jvm.functions.Function7, kotlin.jvm.functions.Function8, kotlin.jvm.functions.Function9, kotlin.jvm.functions.Function10, kotlin.jvm.functions.Function11, kotlin.jvm.functions.Function12, kotlin.jvm.functions.Function13, kotlin.jvm.functions.Function14, kotlin.jvm.functions.Function15, kotlin.jvm.functions.Function16, kotlin.jvm.functions.Function17, kotlin.jvm.functions.Function18, kotlin.jvm.functions.Function19, kotlin.jvm.functions.Function20, kotlin.jvm.functions.Function21, kotlin.jvm.functions.Function22, kotlin.reflect.KCallable {

    /**
     * Static entry points let Java code call KCallable.call without building the varargs array
     * itself; each overload simply forwards its arguments in the given order.
     */
    abstract class CallInvoker {
        public static Object invoke(ReaderCallable rc) {
            // Zero arguments, so this suits only a callable that takes no parameters.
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
