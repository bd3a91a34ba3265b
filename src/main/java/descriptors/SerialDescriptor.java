/*
 * Declares the questions a descriptor of one serializable structure answers: its name, kind,
 * nullability and inline flag, and, for each element addressed by index, its field name,
 * descriptor, annotations and optionality, with indexOfName mapping a name back to that index.
 */
package descriptors;

import kotlin.collections.CollectionsKt;
import kotlinx.serialization.descriptors.SerialKind;

import java.util.List;

/**
 * Describes a single serializable data structure, its kind, annotations and elements.
 */
public interface SerialDescriptor {
    boolean isNullable();

    int indexOfName(String s);

    String getName();

    int getElementsCount();

    SerialKind getKind();

    String getFieldName(int index);

    List getAnnotations();

    List getElementAnnotations(int index);

    SerialDescriptor getElementDescriptor(int index);

    boolean isInline();

    boolean isElementOptional(int index);

    /**
     * Static fallbacks that take the descriptor as an argument but ignore it: an empty annotation
     * list, not inline and not nullable.
     */
    abstract class Defaults {
        public static List getDefaultAnnotations(SerialDescriptor descriptor) {
            return CollectionsKt.emptyList();
        }

        public static boolean isDefaultInline(SerialDescriptor descriptor) {
            return false;
        }

        public static boolean isDefaultNullable(SerialDescriptor descriptor) {
            return false;
        }
    }
}
