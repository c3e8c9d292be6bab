/*
 * Wraps the app's default SharedPreferences so that every preference name and value is kept as
 * AES-encrypted Base64 text, while callers use the ordinary SharedPreferences interface. An
 * instance must be constructed first, because its constructor fills the shared static prefs and
 * key. It derives a preference name from the package name and ANDROID_ID and keeps a random AES
 * key under that name, creating the key on first run. Writes go through EncryptedEditor, which
 * encrypts the name and stores every type as the encrypted text of its value. Reads encrypt the
 * requested name to find the entry, decrypt the stored text and parse it back to the requested
 * type.
 */
package app.secure.prefs

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.util.Log
import androidx.preference.PreferenceManager
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * The synchronous commit in the constructor writes the key to disk before any use; the annotation
 * only silences the lint warning about using commit.
 */
@SuppressLint("ApplySharedPref")
class EncryptedPreferences(context: Context) : SharedPreferences {
    companion object {
        /**
         * Raw AES key bytes: 32, 24 or 16 depending on the size the KeyGenerator accepted. Every
         * read of it sits inside a try block, so use before any instance exists is handled like a
         * failed encryption or decryption.
         */
        lateinit var key: ByteArray
        /**
         * Filled only by the first constructed instance and reused afterwards, so all instances
         * and editors share one store.
         */
        var prefs: SharedPreferences? = null

        // Keys and values are stored AES-encrypted and Base64-encoded; null and empty input is kept as is
        private fun encrypt(input: String?): String? {
            var res: String? = input
            if (input != null && input.isNotEmpty()) {
                try {
                    var cipher = Cipher.getInstance("AES")
                    var skeySpec = SecretKeySpec(key, "AES")
                    cipher.init(Cipher.ENCRYPT_MODE, skeySpec)
                    res = toBase64(cipher.doFinal(input.toByteArray(StandardCharsets.UTF_8)))
                } catch (exc: Exception) {
                    Log.w(EncryptedPreferences::class.java.name, "encrypt", exc)
                    // A value that fails to encrypt reaches the editor as putString(name, null),
                    // which SharedPreferences treats as removing that entry.
                    res = null
                }
            }
            return res
        }

        /**
         * The decrypting code decodes with the same NO_WRAP and NO_PADDING flags, so the encoded
         * text is one line with no trailing '='.
         */
        fun toBase64(input: ByteArray): String {
            return Base64.encodeToString(input, Base64.NO_WRAP or Base64.NO_PADDING)
        }
    }

    /**
     * Every write goes to a fresh editor of prefs and is kept only once apply or commit is called
     * on this wrapper.
     */
    @SuppressLint("CommitPrefEdits")
    class EncryptedEditor : SharedPreferences.Editor {
        val editor: SharedPreferences.Editor

        init {
            // prefs!! throws NullPointerException if no EncryptedPreferences has been constructed
            // yet.
            editor = prefs!!.edit()
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        override fun apply() {
            editor.apply()
        }

        /**
         * Clears the whole underlying file, including the entry that holds the AES key. The
         * in-memory key stays in use, and the next construction stores a new key.
         */
        override fun clear(): SharedPreferences.Editor {
            editor.clear()
            return this
        }

        override fun commit(): Boolean {
            return editor.commit()
        }

        /**
         * Each non-string type is stored as the encrypted text of its value, here "true" or
         * "false", and the getters parse that text back.
         */
        override fun putBoolean(p0: String, p1: Boolean): SharedPreferences.Editor {
            editor.putString(encrypt(p0), encrypt(p1.toString()))
            return this
        }

        override fun putFloat(p0: String, p1: Float): SharedPreferences.Editor {
            editor.putString(encrypt(p0), encrypt(p1.toString()))
            return this
        }

        /**
         * For example, putInt("n", 42) stores encrypt("42") under encrypt("n"), and getInt("n", 0)
         * decrypts and parses it back to 42.
         */
        override fun putInt(p0: String, p1: Int): SharedPreferences.Editor {
            editor.putString(encrypt(p0), encrypt(p1.toString()))
            return this
        }

        override fun putLong(p0: String, p1: Long): SharedPreferences.Editor {
            editor.putString(encrypt(p0), encrypt(p1.toString()))
            return this
        }

        override fun putString(p0: String, p1: String?): SharedPreferences.Editor {
            editor.putString(encrypt(p0), encrypt(p1))
            return this
        }

        /**
         * A null set is stored as an empty set. Each item is encrypted on its own, so items that
         * fail to encrypt all collapse into a single null element.
         */
        override fun putStringSet(p0: String?, p1: MutableSet<String>?): SharedPreferences.Editor {
            var ss = mutableSetOf<String?>()
            p1?.let { for (i in p1) ss.add(encrypt(i)) }
            editor.putStringSet(encrypt(p0), ss)
            return this
        }

        /**
         * The name is encrypted because entries are stored under encrypted names. The lookup only
         * matches when encrypting the same name gives the same text as it did at write time.
         */
        override fun remove(p0: String): SharedPreferences.Editor {
            editor.remove(encrypt(p0))
            return this
        }
    }

    init {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context)
        }
        try {
            // The name of the preference holding the AES key is derived from the package name and ANDROID_ID
            var password = context.packageName.toCharArray()
            // ANDROID_ID is the PBKDF2 salt, so the derived name differs per device, and the
            // package name is the password.
            var packageSignature = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).toByteArray()
            // 1000 iterations with a 256-bit output give 32 bytes, which encode to a 43-character
            // name without padding.
            var pbKeySpec = PBEKeySpec(password, packageSignature, 1000, 256)
            var secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            var keyBytes = secretKeyFactory.generateSecret(pbKeySpec).encoded
            var k = Base64.encodeToString(keyBytes, Base64.NO_PADDING or Base64.NO_WRAP)
            // The key is stored in plain Base64 under the derived name in the same preferences
            // file as the encrypted entries.
            var ek = prefs!!.getString(k, null)
            if (ek == null) {
                var kg = SecureRandom()
                var secretKey: SecretKey?
                var kgen = KeyGenerator.getInstance("AES")
                // Fall back to shorter key sizes where 256 bit keys are not supported
                try {
                    kgen.init(256, kg)
                } catch (e: Exception) {
                    try {
                        kgen.init(192, kg)
                    } catch (e: Exception) {
                        kgen.init(128, kg)
                    }
                }
                secretKey = kgen.generateKey()
                var binaryKey = secretKey.encoded
                var entropy = Base64.encodeToString(binaryKey, Base64.NO_PADDING or Base64.NO_WRAP)
                // commit rather than apply, so the new key is persisted before this constructor
                // returns.
                prefs!!.edit().putString(k, entropy).commit()
                // Decoding the just-encoded text yields the same bytes as binaryKey.
                key = Base64.decode(entropy, Base64.NO_PADDING or Base64.NO_WRAP)
            } else {
                key = Base64.decode(ek, Base64.NO_PADDING or Base64.NO_WRAP)
            }
        } catch (exc: Exception) {
            // Any failure, including a null ANDROID_ID or a missing algorithm, makes construction
            // throw, so the key is never left unset by a finished constructor.
            throw IllegalStateException(exc)
        }
    }

    override fun contains(p0: String): Boolean {
        return prefs!!.contains(encrypt(p0))
    }

    /**
     * A new editor on each call; changes from separate editors do not mix until each is committed.
     */
    override fun edit(): SharedPreferences.Editor {
        return EncryptedEditor()
    }

    /**
     * Decrypts every raw entry's name and value. Values are turned into text with toString, so the
     * result always maps strings to strings rather than to typed values. Entries whose name fails
     * to decrypt all land under the null key, where the last one wins. Any other exception skips
     * that entry.
     */
    override fun getAll(): MutableMap<String?, String?> {
        var res = mutableMapOf<String?, String?>()
        var all = prefs!!.all
        for ((k, v) in all) {
            try {
                var ck: String? = k
                if (k != null && k.isNotEmpty()) {
                    try {
                        var cipher = Cipher.getInstance("AES")
                        var skeySpec = SecretKeySpec(key, "AES")
                        cipher.init(Cipher.DECRYPT_MODE, skeySpec)
                        var x = cipher.doFinal(Base64.decode(k, Base64.NO_PADDING or Base64.NO_WRAP))
                        ck = String(x, StandardCharsets.UTF_8)
                    } catch (exc: Exception) {
                        Log.w(EncryptedPreferences::class.java.name, "decrypt", exc)
                        ck = null
                    }
                }
                // A string set's toString text is not Base64 ciphertext, so its decryption fails
                // and its value becomes null.
                var cv: String? = v.toString()
                if (cv!!.isNotEmpty()) {
                    try {
                        var cipher = Cipher.getInstance("AES")
                        var skeySpec = SecretKeySpec(key, "AES")
                        cipher.init(Cipher.DECRYPT_MODE, skeySpec)
                        var x = cipher.doFinal(Base64.decode(cv, Base64.NO_PADDING or Base64.NO_WRAP))
                        cv = String(x, StandardCharsets.UTF_8)
                    } catch (exc: Exception) {
                        Log.w(EncryptedPreferences::class.java.name, "decrypt", exc)
                        cv = null
                    }
                }
                res.put(ck, cv)
            } catch (exc: Exception) {
            }
        }
        return res
    }

    /**
     * Only decrypted text equal to "true", ignoring case, gives true. An empty value or a failed
     * decryption gives false, not the default.
     */
    override fun getBoolean(p0: String, p1: Boolean): Boolean {
        var result: String? = prefs!!.getString(encrypt(p0), null) ?: return p1
        try {
            if (result!!.isNotEmpty()) {
                try {
                    var cipher = Cipher.getInstance("AES")
                    var skeySpec = SecretKeySpec(key, "AES")
                    cipher.init(Cipher.DECRYPT_MODE, skeySpec)
                    var x = cipher.doFinal(Base64.decode(result, Base64.NO_PADDING or Base64.NO_WRAP))
                    result = String(x, StandardCharsets.UTF_8)
                } catch (exc: Exception) {
                    Log.w(EncryptedPreferences::class.java.name, "decrypt", exc)
                    result = null
                }
            }
            // parseBoolean(null) returns false rather than throwing.
            return java.lang.Boolean.parseBoolean(result)
        } catch (exc: NumberFormatException) {
            throw ClassCastException(exc.message)
        }
    }

    /**
     * A missing entry returns the default. Text that does not parse, such as an empty value,
     * becomes ClassCastException, the exception SharedPreferences uses for a wrong type.
     */
    override fun getFloat(p0: String, p1: Float): Float {
        var result: String? = prefs!!.getString(encrypt(p0), null) ?: return p1
        try {
            if (result!!.isNotEmpty()) {
                try {
                    var cipher = Cipher.getInstance("AES")
                    var skeySpec = SecretKeySpec(key, "AES")
                    cipher.init(Cipher.DECRYPT_MODE, skeySpec)
                    var x = cipher.doFinal(Base64.decode(result, Base64.NO_PADDING or Base64.NO_WRAP))
                    result = String(x, StandardCharsets.UTF_8)
                } catch (exc: Exception) {
                    Log.w(EncryptedPreferences::class.java.name, "decrypt", exc)
                    result = null
                }
            }
            // After a failed decryption, result is null, so !! throws NullPointerException, which
            // the NumberFormatException handler does not catch.
            return java.lang.Float.parseFloat(result!!)
        } catch (exc: NumberFormatException) {
            throw ClassCastException(exc.message)
        }
    }

    /**
     * Works like getFloat with parseInt. A value stored by putLong(5000000000) overflows Int, and
     * the resulting NumberFormatException becomes ClassCastException.
     */
    override fun getInt(p0: String, p1: Int): Int {
        var result: String? = prefs!!.getString(encrypt(p0), null) ?: return p1
        try {
            if (result!!.isNotEmpty()) {
                try {
                    var cipher = Cipher.getInstance("AES")
                    var skeySpec = SecretKeySpec(key, "AES")
                    cipher.init(Cipher.DECRYPT_MODE, skeySpec)
                    var x = cipher.doFinal(Base64.decode(result, Base64.NO_PADDING or Base64.NO_WRAP))
                    result = String(x, StandardCharsets.UTF_8)
                } catch (exc: Exception) {
                    Log.w(EncryptedPreferences::class.java.name, "decrypt", exc)
                    result = null
                }
            }
            return java.lang.Integer.parseInt(result!!)
        } catch (exc: NumberFormatException) {
            throw ClassCastException(exc.message)
        }
    }

    /**
     * Works like getFloat with parseLong, so the text of any stored Int also reads back as a Long.
     */
    override fun getLong(p0: String, p1: Long): Long {
        var result: String? = prefs!!.getString(encrypt(p0), null) ?: return p1
        try {
            if (result!!.isNotEmpty()) {
                try {
                    var cipher = Cipher.getInstance("AES")
                    var skeySpec = SecretKeySpec(key, "AES")
                    cipher.init(Cipher.DECRYPT_MODE, skeySpec)
                    var x = cipher.doFinal(Base64.decode(result, Base64.NO_PADDING or Base64.NO_WRAP))
                    result = String(x, StandardCharsets.UTF_8)
                } catch (exc: Exception) {
                    Log.w(EncryptedPreferences::class.java.name, "decrypt", exc)
                    result = null
                }
            }
            return java.lang.Long.parseLong(result!!)
        } catch (exc: NumberFormatException) {
            throw ClassCastException(exc.message)
        }
    }

    /**
     * Because every put stores text, this also returns the text of numbers and booleans, such as
     * "42". A failed decryption returns null, not the default.
     */
    override fun getString(p0: String, p1: String?): String? {
        var result: String? = prefs!!.getString(encrypt(p0), null)
        if (result != null) {
            // An empty stored value was never encrypted, so it is returned as is.
            if (result.isEmpty()) result = ""
            else {
                try {
                    var cipher = Cipher.getInstance("AES")
                    var skeySpec = SecretKeySpec(key, "AES")
                    cipher.init(Cipher.DECRYPT_MODE, skeySpec)
                    var x = cipher.doFinal(Base64.decode(result, Base64.NO_PADDING or Base64.NO_WRAP))
                    result = String(x, StandardCharsets.UTF_8)
                } catch (exc: Exception) {
                    Log.w(EncryptedPreferences::class.java.name, "decrypt", exc)
                    result = null
                }
            }
        } else
            result = p1
        return result
    }

    /**
     * Returns a new set, so changing it does not change the stored entry. Empty items are kept as
     * is, and items that fail to decrypt collapse into one null element.
     */
    override fun getStringSet(p0: String, p1: MutableSet<String>?): MutableSet<String>? {
        var ss = prefs!!.getStringSet(encrypt(p0), null) ?: return p1
        var result = mutableSetOf<String?>()
        for (i in ss) {
            var item: String? = i
            if (i != null && i.isNotEmpty()) {
                try {
                    var cipher = Cipher.getInstance("AES")
                    var skeySpec = SecretKeySpec(key, "AES")
                    cipher.init(Cipher.DECRYPT_MODE, skeySpec)
                    var x = cipher.doFinal(Base64.decode(i, Base64.NO_PADDING or Base64.NO_WRAP))
                    item = String(x, StandardCharsets.UTF_8)
                } catch (exc: Exception) {
                    Log.w(EncryptedPreferences::class.java.name, "decrypt", exc)
                    item = null
                }
            }
            result.add(item)
        }
        // The cast lets a set built with nullable elements be returned as the interface's non-null
        // String set.
        @Suppress("UNCHECKED_CAST")
        return result as MutableSet<String>?
    }

    /**
     * Listeners are registered on the underlying preferences, so the key passed to them is the
     * encrypted name, not the caller's name.
     */
    override fun registerOnSharedPreferenceChangeListener(p0: SharedPreferences.OnSharedPreferenceChangeListener) {
        prefs!!.registerOnSharedPreferenceChangeListener(p0)
    }

    override fun unregisterOnSharedPreferenceChangeListener(p0: SharedPreferences.OnSharedPreferenceChangeListener) {
        prefs!!.unregisterOnSharedPreferenceChangeListener(p0)
    }
}
