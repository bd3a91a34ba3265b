/*
 * Captures the application Context at startup through a content provider, which Android creates
 * before the Application's onCreate; all data operations are no-ops returning null or 0.
 */
package io.mpos

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

class CoreInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // Throws IllegalArgumentException if the provider has no context yet.
        Companion.context = requireNotNull(this.context)
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null

    companion object {
        /**
         * Reading this before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var context: Context
    }
}
