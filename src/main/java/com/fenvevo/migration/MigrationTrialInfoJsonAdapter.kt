/*
 * Converts MigrationTrialInfo to and from a two-field JSON object, handing each value to a Long or
 * Int adapter taken from the given Moshi. Reading accepts fields in any order, skips unknown
 * names, and throws on null or missing values; writing rejects a null object.
 */
package com.fenvevo.migration

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class MigrationTrialInfoJsonAdapter(moshi: Moshi) : JsonAdapter<MigrationTrialInfo>() {
  /**
   * The name order fixes the indices selectName returns: 0 for timestamp, 1 for
   * requiredDaysBeforeNextTrial.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("timestamp",
      "requiredDaysBeforeNextTrial")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "timestamp")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "requiredDaysBeforeNextTrial")

  public override fun fromJson(reader: JsonReader): MigrationTrialInfo {
    // Nullable locals tell a field never seen apart from one that was read; a repeated name
    // overwrites the earlier value.
    var timestamp: Long? = null
    var requiredDaysBeforeNextTrial: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws at once, unlike an absent field, which is only detected
        // after the loop.
        0 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "timestamp", reader)
        1 -> requiredDaysBeforeNextTrial = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("requiredDaysBeforeNextTrial", "requiredDaysBeforeNextTrial",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field absent from the object throws here, after the whole object has been consumed.
    return MigrationTrialInfo(
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
        requiredDaysBeforeNextTrial = requiredDaysBeforeNextTrial ?: throw
            Util.missingProperty("requiredDaysBeforeNextTrial", "requiredDaysBeforeNextTrial",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MigrationTrialInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("timestamp")
    longAdapter.toJson(writer, value_.timestamp)
    writer.name("requiredDaysBeforeNextTrial")
    intAdapter.toJson(writer, value_.requiredDaysBeforeNextTrial)
    writer.endObject()
  }

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("MigrationTrialInfo").append(')') }
}
