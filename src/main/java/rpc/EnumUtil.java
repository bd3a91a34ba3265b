/*
 * Looks up an enum constant by name on a raw class.
 */
package rpc;

abstract class EnumUtil {
    public static Object valueOf(Class enum_class, String member) {
        // Throws IllegalArgumentException when no constant has this exact name.
        return Enum.valueOf(enum_class, member);
    }
}
