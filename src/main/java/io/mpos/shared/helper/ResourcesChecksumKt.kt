/*
 * Exposes a fixed hex checksum constant to Java under the class name ResourcesChecksumKt.
 */
@file:JvmName("ResourcesChecksumKt")

package io.mpos.shared.helper

const val RESOURCES_CHECKSUM : String = "2c3212e21f1f40fc2cace42be458aef30409aaa6b209decaaf9d0d00b400f25e"
