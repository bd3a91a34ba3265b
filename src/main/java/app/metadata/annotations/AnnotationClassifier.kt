/*
 * Holds a fixed set of six annotation class ids plus the repeatable-annotation class id, and tells
 * whether a binary class carries the repeatable annotation. The check walks the class's
 * annotations with a visitor that only raises a flag, returning null instead of an annotation
 * visitor for each one.
 */
package app.metadata.annotations

import binaryclass.ClassReader
import jvmnames.JvmAnnotationClassIds
import jvmnames.JvmAnnotationNames
import names.ClassId
import source.SourceElement

internal object AnnotationClassifier {
    /**
     * Mapping into a LinkedHashSet keeps the listed order for iteration and drops any duplicate
     * ids.
     */
    val annotations: Set<ClassId> = listOf(
        JvmAnnotationNames.SPECIAL_ANNOTATION_1,
        JvmAnnotationNames.SPECIAL_ANNOTATION_2,
        JvmAnnotationNames.SPECIAL_ANNOTATION_3,
        JvmAnnotationNames.SPECIAL_ANNOTATION_4,
        JvmAnnotationNames.SPECIAL_ANNOTATION_5,
        JvmAnnotationNames.SPECIAL_ANNOTATION_6
    ).mapTo(LinkedHashSet(), ClassId::topLevel)
    val repeatableAnnotation: ClassId = ClassId.topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION)

    fun hasRepeatableAnnotation(klass: ClassReader): Boolean {
        var result = false
        klass.visitAnnotations(object : ClassReader.ClassAnnotationVisitor {
            override fun visitAnnotation(
                classId: ClassId,
                source: SourceElement
            ): ClassReader.AnnotationVisitor? {
                if (classId == JvmAnnotationClassIds.instance.repeatableAnnotationId()) result = true
                return null
            }

            override fun visitEnd() {}
        }, null)
        return result
    }
}
