/*
 * Keeps one API key in the app's private SharedPreferences; getApiKey gives null until saveApiKey
 * has run, and apply updates memory at once while writing to disk later.
 */
package bus.trafficlightbutton

import android.content.Context

object ApiKeyStore {
    private const val PREFS = "api_key_store"
    private const val KEY_API_KEY = "apiKey"

    fun getApiKey(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_API_KEY, null)

    fun saveApiKey(context: Context, apiKey: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_API_KEY, apiKey)
            .apply()
    }
}
