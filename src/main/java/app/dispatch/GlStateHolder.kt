/*
 * Pairs a lock object with one untyped store whose meaning depends on the constructor. The store
 * is either a direct float buffer for GL vertex data, a map from l_2 keys to z_2 values, an
 * identity set, or an XML parser over an APK manifest. The map methods synchronize on lock, but
 * the buffer methods do not. The AssetSource constructor leaves store null, so loadManifest must
 * run before getVersionCode, which otherwise throws.
 */
package app.dispatch

import android.content.res.AssetManager
import android.opengl.GLES20
import androidx.work.impl.z_2
import assets.AssetSource
import j2.l_2
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.Collections
import java.util.IdentityHashMap
import java.util.LinkedHashMap
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import reflection.ReflectionUtils

class GlStateHolder {
    /**
     * This is the monitor for the map methods. In float mode it is the same FloatArray that
     * getFloats returns.
     */
    private val lock: Any
    private var store: Any? = null

    /**
     * A count of 3 selects float mode. Any other value gives an empty insertion-ordered map.
     */
    constructor(rawFloatCount: Int) {
        when (rawFloatCount) {
            3 -> {
                val f = FloatArray(8)
                lock = f
                // GL reads client memory directly, so the buffer is direct and in native byte
                // order. The 32 bytes hold the 8 four-byte floats. After put the position is 8,
                // which is why later methods reset it.
                store = ByteBuffer.allocateDirect(32)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer()
                    .put(f)
            }
            else -> {
                lock = Any()
                store = LinkedHashMap<Any, Any>()
            }
        }
    }

    constructor(a: AssetSource) {
        this.lock = a
    }

    constructor(database: RoomDatabase) {
        lock = database
        // The set compares elements by reference, not by equals.
        this.store = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
    }

    operator fun contains(id: l_2): Boolean {
        return synchronized(lock) {
            (store as MutableMap<l_2, z_2>).containsKey(id)
        }
    }

    fun getFloats(): FloatArray = lock as FloatArray

    fun remove2(id: l_2): z_2? {
        return synchronized(lock) {
            (store as MutableMap<l_2, z_2>).run {
                remove(id)
            }
        }
    }

    /**
     * filterKeys builds a separate map, so removing keys from lookup while walking that copy does
     * not disturb the iteration. For example, keys whose b() values are "a", "b" and "a" lose both
     * "a" entries, and their two values are returned.
     */
    fun removeByWorkSpecId(workSpecId: String): List<z_2> {
        return synchronized(lock) {
            val lookup: MutableMap<l_2, z_2> =
                store as MutableMap<l_2, z_2>
            lookup
                .filterKeys { it.b() == workSpecId }
                .also {
                    it.keys.forEach { lookup.run { remove(it) } }
                }
                .values
                .toList()
        }
    }

    /**
     * The position is reset so the floats overwrite from index 0. If src holds more than the 8
     * floats, FloatBuffer.put throws.
     */
    fun writeFloats(src: FloatArray) {
        (store as java.nio.Buffer).position(0)
        (store as FloatBuffer).put(src)
    }

    /**
     * Size 2 with stride 0 reads tightly packed x,y pairs, so the 8 floats make four vertices. The
     * position must be 0 so GL starts at the first float.
     */
    fun bindAttribute(location: Int) {
        (store as java.nio.Buffer).position(0)
        GLES20.glVertexAttribPointer(
            location,
            2,
            GLES20.GL_FLOAT,
            false,
            0,
            store as FloatBuffer?
        )
        GLES20.glEnableVertexAttribArray(location)
    }

    /**
     * Lookup and creation happen under one lock, so concurrent callers for the same id get the
     * same z_2.
     */
    fun getOrCreate(id: l_2): z_2 {
        return synchronized(lock) {
            val storage: MutableMap<l_2, Any?> =
                store as MutableMap<l_2, Any?>
            storage[id] ?: storage.run {
                z_2(id)
                    .also { put(id, it) }
            }
        } as z_2
    }

    @Throws(XmlPullParserException::class, IOException::class)
    fun getVersionCode(): Long {
        var versionCode: String? = null
        var versionCodeMajor: String? = null
        val parser = store ?: throw XmlPullParserException(
            "Manifest file needs to be loaded before parsing."
        )
        // Events before the first start tag are skipped. Reaching the end of the document first is
        // an error.
        var eventType = (parser as XmlPullParser).next()
        while (eventType != XmlPullParser.START_TAG) {
            if (eventType == XmlPullParser.END_DOCUMENT) {
                throw XmlPullParserException("Couldn't find manifest entry at top-level.")
            }
            eventType = parser.next()
        }
        if ((parser as XmlPullParser).name == "manifest") {
            versionCode = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "versionCode")
            versionCodeMajor = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "versionCodeMajor")
        } else {
            throw XmlPullParserException("Couldn't find manifest entry at top-level.")
        }
        if (versionCode == null) {
            throw XmlPullParserException("Manifest entry doesn't contain 'versionCode' attribute.")
        }
        val minorVersion: Int = try {
            Integer.parseInt(versionCode)
        } catch (e: NumberFormatException) {
            throw XmlPullParserException(
                "Couldn't parse versionCode to int: " + e.message
            )
        }
        // Without versionCodeMajor the result is just versionCode, so "42" gives 42.
        if (versionCodeMajor == null) {
            return minorVersion.toLong()
        }
        // For example, major 1 and minor 5 give (1 shl 32) or 5 = 4294967301. The mask stops a
        // negative minor from sign-extending into the upper bits.
        val majorVersion: Int = try {
            Integer.parseInt(versionCodeMajor)
        } catch (e: NumberFormatException) {
            throw XmlPullParserException(
                "Couldn't parse versionCodeMajor to int: " + e.message
            )
        }
        // versionCodeMajor supplies the upper 32 bits of the long version code
        return majorVersion.toLong() shl 32 or (minorVersion.toLong() and 0xffffffffL)
    }

    @Throws(IOException::class)
    fun loadManifest(manager: AssetManager, file: File) {
        // addAssetPath returns the cookie of the added path, used to open its manifest
        val cookie: Int = manager.run{
            ReflectionUtils.invokeMethod(
                this,
                "addAssetPath",
                Integer::class.java,
                String::class.java,
                file.path
            ) as Int }

                // The parser becomes the store that getVersionCode reads from.
                store = manager.openXmlResourceParser(
            cookie,
            "AndroidManifest.xml"
        )
    }
}
