/*
 * Drives WebViewActivity through its picture flows under Robolectric, starting it with an optional
 * "type" extra and then playing the system's part by handing results back with receiveResult: the
 * permission dialog, the camera, the album picker and the crop. next(a) takes the activity's
 * started-for-result intents in launch order, so each test reads them in the order the activity
 * sent them. Request codes 1, 2 and 3 mark the camera, album and crop steps. Each test then checks
 * the picture's width in R.id.picture, the saved PNG and whether the activity finishes.
 */
package com.sellanor.mobile

import android.Manifest.permission.*
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.sellanor.mobile.activity.WebViewActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.util.reflector.Static
import java.io.File
import javax.imageio.ImageIO

/** Robolectric stubs MediaStore.Images.Media.getBitmap with a blank bitmap; run the framework's own (reads the file). */
@Implements(MediaStore.Images.Media::class)
class FrameworkGetBitmap {
    @ForType(MediaStore.Images.Media::class) interface Framework { @Static @Direct fun getBitmap(cr: ContentResolver, uri: Uri): Bitmap? }
    companion object {
        /**
         * The shadow's only job is to hand the call back to the framework, so a PNG written by a
         * test is decoded for real.
         */
        @JvmStatic @Implementation fun getBitmap(cr: ContentResolver, uri: Uri) = reflector(Framework::class.java).getBitmap(cr, uri)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FrameworkGetBitmap::class])
class PicturePickerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The file the activity keeps the final picture in; tests check that it is written, or seed it
     * for the no-type case.
     */
    private val saved = File(app.filesDir, "bitmap.png")
    /**
     * Extra key under which the system's permission result lists the requested names; answer
     * copies them from the dialog intent.
     */
    private val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
    /**
     * The crop output path, read on each access: the tests write the PNG here before delivering a
     * crop result, and the activity shows what it finds there.
     */
    private val cropped get() = File(app.getExternalFilesDir(null), "image.png")

    // FileProvider caches its roots statically; each Robolectric test has new data directories.
    @Before fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /**
     * A null type leaves the extra out; setup() runs create, start and resume before the activity
     * is returned.
     */
    private fun start(type: String?) = Robolectric.buildActivity(WebViewActivity::class.java,
        Intent(app, WebViewActivity::class.java).apply { if (type != null) putExtra("type", type) }).setup().get()
    /**
     * Consumes the next started-for-result intent, or gives null when the activity started nothing
     * more.
     */
    private fun next(a: WebViewActivity) = shadowOf(a).nextStartedActivityForResult
    /**
     * A 40 by 30 PNG, which is why the tests look for width 40 and height 30.
     */
    private fun writePng(f: File) = f.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    /**
     * Null when the ImageView has no drawable yet.
     */
    private fun shown(a: WebViewActivity) = (a.findViewById<ImageView>(R.id.picture).drawable as BitmapDrawable?)?.bitmap?.width
    /** The permission dialog's answer, as the system returns it (no results: an interrupted request). */
    private fun answer(a: WebViewActivity, vararg results: Int) {
        // Robolectric records the permission dialog as a started-for-result intent, so it is taken
        // from the same queue as the camera and crop.
        val dialog = next(a).intent
        // Results pair with the dialog's names in order; with none given, the data is null, as
        // after an interrupted request.
        shadowOf(a).receiveResult(dialog, RESULT_OK, if (results.isEmpty()) null else
            Intent().putExtra(names, dialog.getStringArrayExtra(names)).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
    }
    private fun pickedToCrop(a: WebViewActivity, picked: Uri): Intent {
        shadowOf(a).receiveResult(next(a).intent, RESULT_OK, Intent().setData(picked))
        // Picking must lead straight to the crop step, request code 3, whose intent is returned
        // for the caller to answer.
        return next(a).also { assertEquals(3, it.requestCode) }.intent
    }

    @Test fun cameraPhotoIsCroppedShownAndSaved() {
        // Granted before start, so no permission dialog comes first and the camera is the first
        // intent.
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE)
        val a = start("takePhoto")
        val cam = next(a)
        assertEquals(1, cam.requestCode)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.action)
        val photo = cam.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.sellanor.mobile.fileprovider", photo.authority)
        assertTrue(photo.path!!.endsWith("/temp.jpg"))
        // The camera answers with no data; the activity has to work from the output URI it gave.
        shadowOf(a).receiveResult(cam.intent, RESULT_OK, null)
        val crop = next(a).intent
        assertEquals("com.android.camera.action.CROP", crop.action)
        assertEquals(photo, crop.data)
        // The crop asks for a 1:1 aspect and a 300 by 300 output.
        assertEquals(listOf(1, 1, 300, 300), listOf("aspectX", "aspectY", "outputX", "outputY").map { crop.getIntExtra(it, 0) })
        val out = crop.getParcelableExtra<Uri>("output")!!
        assertEquals("com.sellanor.mobile.fileprovider", out.authority)
        // The output URI also rides in clipData along with the write grant flag, so the crop app
        // may write to it.
        assertEquals(out, crop.clipData!!.getItemAt(0).uri)
        assertNotEquals(0, crop.flags and Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // Plays the crop app's part by writing the picture to the output path.
        writePng(cropped)
        shadowOf(a).receiveResult(crop, RESULT_OK, null)
        assertEquals(40, shown(a))
        // ImageIO decodes the saved file on the JVM, independent of Android's bitmap code.
        assertEquals(30, ImageIO.read(saved).height)
        assertTrue(a.isFinishing)
    }

    @Test fun cropResultReachesTheRecreatedActivity() {
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE)
        val c = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("type", "takePhoto")).setup()
        shadowOf(c.get()).receiveResult(next(c.get()).intent, RESULT_OK, null)
        val crop = next(c.get()).intent
        // The crop intent was taken before recreation; its result goes to the new instance, which
        // must still find the crop output.
        c.recreate()
        writePng(cropped)
        shadowOf(c.get()).receiveResult(crop, RESULT_OK, null)
        assertEquals(40, shown(c.get()))
    }

    @Test fun cameraPermissionAskedThenGrantedOpensCamera() {
        val a = start("takePhoto")
        // Without grants, start asks for permissions with request code 272 before opening
        // anything.
        assertEquals(272, shadowOf(a).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE)
        answer(a, PERMISSION_GRANTED, PERMISSION_GRANTED)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next(a).intent.action)
    }

    @Test fun cameraDenialAsksAgainWhileAllowedElseToastsAndFinishes() {
        val a = start("takePhoto")
        val pm = shadowOf(app.packageManager)
        // While a rationale may be shown, a denial leads to a second request rather than giving
        // up.
        pm.setShouldShowRequestPermissionRationale(CAMERA, true)
        answer(a, PERMISSION_DENIED, PERMISSION_DENIED)
        val again = shadowOf(a).lastRequestedPermission
        assertEquals(272, again.requestCode)
        assertArrayEquals(arrayOf(CAMERA), again.requestedPermissions)
        assertFalse(a.isFinishing)
        assertEquals(0, ShadowToast.shownToastCount())
        pm.setShouldShowRequestPermissionRationale(CAMERA, false)
        // One result only, as the repeated request named CAMERA alone.
        answer(a, PERMISSION_DENIED)
        assertEquals(1, ShadowToast.shownToastCount())
        assertTrue(a.isFinishing)
        assertNull(next(a))
    }

    @Test fun albumPickIsCropped() {
        val a = start("openAlbum")
        // Peeked, not consumed, so pickedToCrop can still answer this intent.
        val pick = shadowOf(a).peekNextStartedActivityForResult()
        assertEquals(2, pick.requestCode)
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.data)
        val picked = Uri.parse("content://media/external/images/media/7")
        assertEquals(picked, pickedToCrop(a, picked).data)
    }

    @Test fun albumDenialOrEmptyAnswerToastsAndFinishes() {
        val sdk = Build.VERSION.SDK_INT
        // The album permission is only asked for below SDK 33, so the version is lowered for this
        // test and restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32) // asked for before 13 only
        try {
            // A denial and an empty answer must each end in a toast and finish, giving 2 toasts
            // over the two rounds.
            for (results in listOf(intArrayOf(PERMISSION_DENIED), intArrayOf())) {
                val a = start("openAlbum")
                assertEquals(273, shadowOf(a).lastRequestedPermission.requestCode)
                answer(a, *results)
                assertTrue(a.isFinishing)
                assertNull(next(a))
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test fun cancelledStepFinishes() {
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE)
        val a = start("takePhoto")
        // A cancelled camera step ends the flow: the activity finishes and starts no crop.
        shadowOf(a).receiveResult(next(a).intent, RESULT_CANCELED, null)
        assertTrue(a.isFinishing)
        assertNull(next(a))
    }

    @Test fun unreadableCropLeavesItOpen() {
        val a = start("openAlbum")
        val crop = pickedToCrop(a, Uri.parse("content://media/external/images/media/7"))
        cropped.delete() // the crop wrote nothing
        // With no crop output, nothing is shown or saved and the activity stays open.
        shadowOf(a).receiveResult(crop, RESULT_OK, null)
        assertFalse(a.isFinishing)
        assertNull(shown(a))
        assertFalse(saved.exists())
    }

    @Test fun noTypeShowsSavedPicture() {
        writePng(saved)
        assertEquals(40, shown(start(null)))
    }
}
