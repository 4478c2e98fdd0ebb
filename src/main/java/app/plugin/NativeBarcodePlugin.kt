/*
 * Writes files in two ways, builds PDF417 barcodes, turns a JSON user record into the current
 * profile, and makes SQLite open helpers, behind the several interfaces it implements. Barcode
 * data flows from the hint map into a PDF417Writer, then through base scaling, optional rotation,
 * fitting to 200 cells and a margin into a BitMatrix. The companion adds a single-instance holder,
 * a credential exception factory, rectangle-to-vertex conversion and a plain GET fetch. The shared
 * companion state is only the optional instance.
 */
package app.plugin

import android.content.Context
import android.net.Uri
import animplugin.MixAnimPlugin
import barcode.BarcodeFormat
import barcode.BarcodeWriter
import barcode.EncodeHintType
import barcodeutil.BitMatrix
import com.facebook.Profile
import com.google.android.gms.common.api.internal.r_2
import common.imageoption.FileEncoder
import common.imageoption.Options
import credentialexceptions.CreateCredentialDomException
import credentialexceptions.CredentialDomException
import app.credentials.error.CredentialError
import app.login.FacebookSdkException
import facebookcore.ProfileManager
import geometry.Rect2
import graphutil.GraphUtils
import input.Touch
import kotlin.jvm.internal.e0_2
import network.HttpResponse
import org.json.JSONObject
import pdf417.Compaction
import pdf417.Dimensions
import pdf417.PDF417Writer
import sqlite.SupportSQLiteOpenHelper
import sqliteframework.FrameworkSQLiteOpenHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.EnumMap

class NativeBarcodePlugin() : r_2, BarcodeWriter, GraphUtils.ConnectCallback, SupportSQLiteOpenHelper.Factory,
    FileEncoder<Any> {

    constructor(mixAnimPlugin: MixAnimPlugin) : this() {
    }

    override fun encodeToFile(data: Any, file: File, options: Options): Boolean {
        // The e0_2.l check comes first, so a file that passes both checks takes this branch. Data
        // that is not a File, or that passes neither check, returns false.
        if (data is File && e0_2.l(data)) {
            val rawPath: String = data.getAbsolutePath()
            try {
                FileOutputStream(file).use { stream ->
                    // 0x0FABCDEF marker, written big-endian
                    val header = ByteArray(4)
                    // Each step shifts the marker right by 24, 16, 8 and then 0 bits, so header[0]
                    // holds the most significant byte.
                    for (i in 0 until 4) {
                        header[i] = (0xFABCDEF shr (8 * (3 - i))).toByte()
                    }
                    stream.write(header)
                    // The output holds only the marker and the source's absolute path in UTF-8,
                    // not the source's contents.
                    stream.write(rawPath.toByteArray(Charsets.UTF_8))
                }
                return true
            } catch (exception: IOException) {
                return false
            }
        } else if (data is File && e0_2.k(data)) {
            try {
                // Copies the whole source through channels, and any exception at all returns
                // false.
                FileInputStream(data).getChannel().use { source ->
                    FileOutputStream(file).getChannel().use { target ->
                        target.transferFrom(source, 0, source.size())
                    }
                }
                return true
            } catch (exception: Exception) {
                return false
            }
        }
        return false
    }

    override fun encodeBarcode(contents: String, format: BarcodeFormat, hints: EnumMap<EncodeHintType, Any>): BitMatrix {
        // Every format other than PDF_417 is rejected before the writer is made.
        if (format != BarcodeFormat.PDF_417) {
            throw IllegalArgumentException("Can only encode PDF_417, but got $format")
        }

        val encoder = PDF417Writer()

        if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
            // Hint values pass through toString, so a Boolean or a String both work, and any text
            // other than "true" gives false.
            encoder.setCompact(java.lang.Boolean.valueOf(hints[EncodeHintType.PDF417_COMPACT]!!.toString()))
        }
        if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
            // Compaction.valueOf throws IllegalArgumentException for a name that is not a
            // constant.
            encoder.setCompaction(Compaction.valueOf(hints[EncodeHintType.PDF417_COMPACTION]!!.toString()))
        }
        if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
            val dimensions = hints[EncodeHintType.PDF417_DIMENSIONS] as Dimensions
            encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows())
        }

        // Unset margin falls back to 30 and error correction to 2, and non-numeric text throws
        // NumberFormatException.
        val margin = if (hints.containsKey(EncodeHintType.MARGIN)) Integer.parseInt(hints[EncodeHintType.MARGIN]!!.toString()) else 30
        val errorCorrection = if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) Integer.parseInt(hints[EncodeHintType.ERROR_CORRECTION]!!.toString()) else 2

        if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
            encoder.setEncoding(Charset.forName(hints[EncodeHintType.CHARACTER_SET]!!.toString()))
        }

        encoder.generateBarcodeLogic(errorCorrection, contents)
        // The base matrix keeps the writer's 1:4 ratio between the two scale arguments, which is
        // also used when rescaling below.
        var originalBits = encoder.getBarcodeMatrix().getScaledMatrix(1, 4)
        var rotated = false
        // Rows are the outer array, so this rotates when the matrix is taller than it is wide.
        if (originalBits[0].size < originalBits.size) {
            originalBits = rotateArray(originalBits)
            rotated = true
        }

        // Integer division gives how many whole copies fit in 200 cells: for 100 columns and 40
        // rows, scaleX is 2, scaleY is 5, and resolution becomes 2.
        val scaleX = 200 / originalBits[0].size
        val scaleY = 200 / originalBits.size
        val resolution = if (scaleX < scaleY) scaleX else scaleY

        // At resolution 0 or 1 the base matrix is used, as with 250 columns, where scaleX is 0.
        if (resolution > 1) {
            // Rescales from the writer's unrotated matrix, so it must be rotated again to match
            // the base orientation.
            var scaledMatrix: Array<ByteArray> = encoder.getBarcodeMatrix().getScaledMatrix(resolution, resolution * 4)
            if (rotated) {
                scaledMatrix = rotateArray(scaledMatrix)
            }

            return buildBitMatrix(scaledMatrix, margin)
        }

        return buildBitMatrix(originalBits, margin)
    }

    override fun onSuccess(userInfo: JSONObject?) {
        // Returns only when userInfo is null, and no profile is set then.
        val id = userInfo?.optString("id") ?: return
        val link = userInfo.optString("link")
        // Unlike the other fields this one falls back to null, so a missing picture gives a null
        // Uri.
        val picture = userInfo.optString("profile_picture", null)

        val profile = Profile(
            id,
            userInfo.optString("first_name"),
            userInfo.optString("middle_name"),
            userInfo.optString("last_name"),
            userInfo.optString("name"),
            if (link != null) Uri.parse(link) else null,
            if (picture != null) Uri.parse(picture) else null
        )

        // Replaces the profile held by the ProfileManager singleton.
        ProfileManager.getInstance().setCurrentProfile(profile)
    }

    override fun onError(exception: FacebookSdkException?) {
        "Got unexpected exception: $exception"
    }

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val name = configuration.name
        val callback = configuration.callback
        val context: Context = configuration.context
        val useNoBackupDirectory = configuration.useNoBackupDirectory
        val allowDataLossOnRecovery = configuration.allowDataLossOnRecovery
        // Passes the same five configuration values on, with context and name swapped into the
        // constructor's order.
        return FrameworkSQLiteOpenHelper(context, name, callback, useNoBackupDirectory, allowDataLossOnRecovery)
    }

    fun handleTouch(x: Float, y: Float, touch: Touch) {
        throw NullPointerException()
    }

    companion object {

        private var instance: NativeBarcodePlugin? = null

        @JvmStatic
        fun ensureInstance() {
            // Makes the instance on the first call only, and later calls keep it.
            if (instance == null) {
                instance = NativeBarcodePlugin()
            }
        }

        @JvmStatic
        fun createException(error: CredentialError, message: String?, exception: CredentialDomException): Exception {
            // The passed exception is used only for its type, and the new exception carries just
            // error and message.
            return if ((exception as Any) is CreateCredentialDomException) {
                CreateCredentialDomException(error, message)
            } else {
                CredentialDomException(error, message)
            }
        }

        /** Fills [array] with the four corners of [rect] in normalized device coordinates. */
        @JvmStatic
        fun rectToVertices(width: Int, height: Int, rect: Rect2, array: FloatArray) {
            // Even slots take x as left/width·2−1, so left 50 of width 200 gives −0.5. Odd slots
            // take y, and the corners go top-left, bottom-left, top-right, bottom-right. The array
            // needs at least 8 entries.
            val left = rect.getLeft() / width.toFloat() * 2.0f - 1f
            val right = yFromTopToNormalizedDeviceCoordinate(rect.getTop() / height.toFloat())
            val left2 = rect.getLeft() / width.toFloat() * 2.0f - 1f
            val right2 = yFromTopToNormalizedDeviceCoordinate((rect.getTop() + rect.getHeight()) / height.toFloat())
            val left3 = (rect.getLeft() + rect.getWidth()) / width.toFloat() * 2.0f - 1f
            val right3 = yFromTopToNormalizedDeviceCoordinate(rect.getTop() / height.toFloat())
            val left4 = (rect.getLeft() + rect.getWidth()) / width.toFloat() * 2.0f - 1f
            val right4 = yFromTopToNormalizedDeviceCoordinate((rect.getTop() + rect.getHeight()) / height.toFloat())
            array[0] = left
            array[1] = right
            array[2] = left2
            array[3] = right2
            array[4] = left3
            array[5] = right3
            array[6] = left4
            array[7] = right4
        }

        private fun yFromTopToNormalizedDeviceCoordinate(yFromTop: Float): Float {
            // Works out to 1−2·yFromTop, so 0 maps to 1, 0.25 to 0.5 and 1 to −1.
            val yFromTop2 = (yFromTop * 2.0f) - 2.0f
            return (yFromTop2 * -1.0f) - 1.0f
        }

        @JvmStatic
        @Throws(IOException::class)
        fun fetch(url: String): HttpResponse {
            // IOExceptions from opening or connecting reach the caller, and the returned response
            // wraps the connected connection.
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.setRequestMethod("GET")
            connection.connect()
            return HttpResponse(connection)
        }

        private fun rotateArray(bitarray: Array<ByteArray>): Array<ByteArray> {
            // The result has as many rows as the input had columns.
            val temp = Array(bitarray[0].size) { ByteArray(bitarray.size) }
            val maxArrayInd = bitarray.size - 1
            for (ii in bitarray.indices) {
                val ll = maxArrayInd - ii
                for (jj in 0 until bitarray[0].size) {

                    // Row ii becomes column maxArrayInd−ii, a clockwise quarter turn. In a 2×3
                    // input, cell [0][0] lands at [0][1].
                    temp[jj][ll] = bitarray[ii][jj]
                }
            }
            return temp
        }

        // Rows are written bottom-up, offset by the margin on every side.
        private fun buildBitMatrix(contents: Array<ByteArray>, margin: Int): BitMatrix {
            // Three rows with margin 30 give a height of 63, so y starts at 32 and the rows land
            // at 32, 31 and 30.
            val matrix = BitMatrix(contents[0].size + 2 * margin, contents.size + 2 * margin)
            matrix.clear()
            var y = matrix.getHeight() - margin - 1
            var lineIndex = 0
            while (lineIndex < contents.size) {
                val byteLine = contents[lineIndex]
                for (x in 0 until contents[0].size) {
                    // Only cells equal to 1 set a bit, and every other value stays clear after
                    // clear().
                    if (byteLine[x].toInt() == 1) {
                        matrix.set(x + margin, y)
                    }
                }
                lineIndex++
                y--
            }
            return matrix
        }
    }
}
