/*
 * Takes single screenshots of the device screen through the Android media-projection API.
 * getPermission records the real display size and launches the screen-capture consent screen. The
 * host activity must pass its onActivityResult here; on approval, that starts and binds
 * ScreenRecorderService, and serviceConnection then takes the MediaProjection from the service.
 * screenshot builds a one-shot virtual display backed by an ImageReader and turns a captured frame
 * into a bitmap for the callback. onDestroy stops the projection and sends the service a stop
 * request.
 */
package cyou.joiplay.commons.models

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.IBinder
import android.view.WindowManager
import android.widget.Toast
import cyou.joiplay.commons.R
import cyou.joiplay.commons.services.ScreenRecorderService

class ScreenRecorder(val activity: Activity) {
    private var projectionManager: MediaProjectionManager? = null
    private var mediaProjection: MediaProjection? = null
    private var recorderService: ScreenRecorderService? = null

    private var size = Point()
    /**
     * onActivityResult checks this value so that results for other requests made by the same
     * activity are ignored.
     */
    private val REQUEST_CODE = 29632
    val vdFlags = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY or DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC

    fun getPermission() {
        // The size is taken here because screenshot sizes both the ImageReader and the virtual
        // display from it.
        setSize()
        projectionManager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        activity.startActivityForResult(projectionManager?.createScreenCaptureIntent(), REQUEST_CODE)
    }

    fun setSize() {
        val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        @Suppress("DEPRECATION")
        windowManager.getDefaultDisplay().getRealSize(size)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        if (resultCode == Activity.RESULT_OK) {
            val intent = Intent(activity, ScreenRecorderService::class.java)
            // The result code and consent data go to the service as extras. Binding afterwards is
            // what lets serviceConnection obtain the projection.
            intent.putExtra("code", resultCode)
            intent.putExtra("data", data)
            activity.startForegroundService(intent)
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } else {
            Toast.makeText(activity, R.string.screen_recorder_media_projection_permission_warning, Toast.LENGTH_LONG).show()
        }
    }

    fun screenshot(callback: (Bitmap?) -> Unit) {
        // Until the service connection has supplied a projection, callers get null at once.
        if (mediaProjection == null) {
            callback.invoke(null)
            return
        }
        // A single-element array lets the listener lambda record that a frame has already been
        // used.
        val available = booleanArrayOf(false)
        val density = activity.getResources().getDisplayMetrics().densityDpi
        val imageReader = ImageReader.newInstance(
                size.x, size.y, PixelFormat.RGBA_8888, 2)
        val handler = Handler()

        val vd = mediaProjection!!.createVirtualDisplay("Screen Recorder", size.x, size.y, density,
                vdFlags, imageReader.surface, null, handler)
        imageReader.setOnImageAvailableListener({ reader ->
            var image: Image? = null
            try {
                image = reader.acquireLatestImage()
                // Only the first frame is delivered
                if (image != null && !available[0]) {
                    available[0] = true
                    val width = image.width
                    val height = image.height
                    val planes = image.planes
                    val buffer = planes[0].buffer
                    val pixelStride = planes[0].pixelStride
                    // Rows can be padded. With width 1080, pixelStride 4 and rowStride 4352,
                    // rowPadding is 32 bytes, so the temporary bitmap is 1088 pixels wide before
                    // it is cropped back to 1080.
                    val rowPadding = planes[0].rowStride - pixelStride * width
                    val bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height,
                            Bitmap.Config.ARGB_8888)
                    bitmap.copyPixelsFromBuffer(buffer)
                    val croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height)
                    bitmap.recycle()
                    callback.invoke(croppedBitmap)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (image != null) {
                    image.close()
                }
                // This runs in finally, so the first listener call always tears down the display
                // and reader, whether or not it produced a bitmap.
                vd.release()
                imageReader.close()
            }
        }, handler)
    }

    /**
     * Stops the projection, sends the service the "STOP" action, then unbinds from it.
     */
    fun onDestroy() {
        mediaProjection?.stop()
        val intent = Intent(activity, ScreenRecorderService::class.java)
        intent.action = "STOP"
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        activity.startService(intent)
        // Unbinding happens only once onServiceConnected has set recorderService.
        if (recorderService != null) activity.unbindService(serviceConnection)
        recorderService = null
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder) {
            // The cast requires the service to return its own binder type; any other IBinder
            // throws ClassCastException.
            val binder = iBinder as ScreenRecorderService.ScreenRecorderServiceBinder
            recorderService = binder.instance
            mediaProjection = recorderService?.getMediaProjection()
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            recorderService = null
        }
    }
}
