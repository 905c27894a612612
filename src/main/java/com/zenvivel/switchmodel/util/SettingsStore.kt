/*
 * Stores string settings in a Preferences DataStore whose file name is built from the encodedChars
 * table. Reads take one snapshot and fall back to a caller's default, and writes go through an
 * atomic edit. Both public calls use runBlocking, so they block the calling thread until the store
 * answers.
 */
package com.zenvivel.switchmodel.util

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

object SettingsStore {
    /**
     * Only decode reads these values, XORing a slice with a key. The shown code uses indices 83
     * until 111.
     */
    private val encodedChars: ShortArray = shortArrayOf(7023, 7018, 7039, 7018, 7000, 7039, 7012, 7033, 7022, 4970, 4968, 4985, 4937, 4972, 4985, 4972, 4958, 4985, 4962, 4991, 4968, 4901, 4929, 4972, 4963, 4969, 4991, 4962, 4964, 4969, 4898, 4974, 4962, 4963, 4985, 4968, 4963, 4985, 4898, 4942, 4962, 4963, 4985, 4968, 4981, 4985, 4918, 4900, 4929, 4972, 4963, 4969, 4991, 4962, 4964, 4969, 4981, 4898, 4969, 4972, 4985, 4972, 4990, 4985, 4962, 4991, 4968, 4898, 4974, 4962, 4991, 4968, 4898, 4937, 4972, 4985, 4972, 4958, 4985, 4962, 4991, 4968, 4918, 1173, 1169, 1167, 1170, 1157, 1166, 1163, 1161, 1154, 1155, 1162, 1209, 1154, 1159, 1170, 1159, 1205, 1170, 1161, 1172, 1155, 1209, 1157, 1161, 1160, 1152, 1167, 1153, 684, 672, 673, 699, 682, 695, 699, 1778, 1788, 1760, 904, 905, 906, 909, 921, 896, 920, 954, 909, 896, 921, 905, 2533, 2537, 2536, 2546, 2531, 2558, 2546, 6241, 6255, 6259, 1743, 1752, 1749, 1740, 1756)

    /**
     * The delegate returns the same DataStore for this name on each access. The name is the 28
     * entries from index 83 to 110, each XORed with 1254.
     */
    private val Context.dataStoreDelegate: DataStore<Preferences> by preferencesDataStore(name = decode(83, 111, 1254))

    private fun dataStoreFor(context: Context): DataStore<Preferences> = context.dataStoreDelegate

    fun getString(context: Context, key: String, default: String): String = runBlocking {
        // first() returns the current stored snapshot and then stops, so later changes are not
        // collected.
        val prefs: Preferences = dataStoreFor(context).data.first()
        // A key that was never written yields default.
        prefs[stringPreferencesKey(key)] ?: default
    }

    fun putString(context: Context, key: String, value: String) = runBlocking {
        putStringInternal(context, key, value)
    }

    private suspend fun putStringInternal(context: Context, key: String, value: String) {
        // edit applies the change as one transaction and returns only after it is persisted,
        // replacing any earlier value for the key.
        dataStoreFor(context).edit { prefs: MutablePreferences ->
            prefs[stringPreferencesKey(key)] = value
        }
    }

    // Decodes an XOR-obfuscated slice of encodedChars.
    private fun decode(start: Int, end: Int, key: Int): String {
        // end is exclusive, so the result has end - start characters. An end below start gives a
        // negative array size, which throws.
        val chars = CharArray(end - start)
        for (i in 0 until end - start) {
            chars[i] = (encodedChars[start + i].toInt() xor key).toChar()
        }
        return String(chars)
    }
}
