/*
 * Robolectric tests of ScreenRecorder's permission flow. A granted result must start
 * ScreenRecorderService in the foreground with its notification and bind to it, and onDestroy must
 * send a STOP start that makes the service stop itself. A refused result only shows a warning
 * toast, and results for other request codes are ignored.
 */
package cyou.joiplay.commons.models

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Looper
import cyou.joiplay.commons.R
import cyou.joiplay.commons.services.ScreenRecorderService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreenRecorderTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val recorder = ScreenRecorder(activity)
    /**
     * The request code ScreenRecorder must use for the capture intent; onActivityResult reacts
     * only to it.
     */
    private val requestCode = 29632

    @Test
    fun grantedCaptureStartsAndBindsTheServiceUntilStop() {
        // getPermission must start the platform's screen-capture intent for a result.
        recorder.getPermission()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(requestCode, request.requestCode)
        val manager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        assertTrue(manager.createScreenCaptureIntent().filterEquals(request.intent))

        val data = Intent()
        val component = ComponentName(activity, ScreenRecorderService::class.java)
        // The service is built by hand with the code and data extras and registered as the binder
        // for that intent, so the recorder's bindService connects to this instance.
        val started = Intent(activity, ScreenRecorderService::class.java).putExtra("code", Activity.RESULT_OK).putExtra("data", data)
        val service = Robolectric.buildService(ScreenRecorderService::class.java, started).create().startCommand(0, 1).get()
        shadowOf(activity.application).setComponentNameAndServiceForBindServiceForIntent(started, component, service.onBind(started))

        recorder.onActivityResult(requestCode, Activity.RESULT_OK, data)
        // Idling delivers the service connection posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(component, shadowOf(activity).nextStartedService.component)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(activity.getString(R.string.screen_recorder), shadowOf(notification).contentTitle)
        assertEquals(activity.getString(R.string.screen_recorder_notification_content), shadowOf(notification).contentText)
        assertEquals(1, shadowOf(activity.application).boundServiceConnections.size)

        // shot starts as a non-null marker, so the assertion proves the callback ran and passed
        // null, since no real capture happens here.
        var shot: Any? = "none"
        recorder.screenshot { shot = it }
        assertNull(shot)

        // Earlier starts are cleared so the next started service read is the STOP intent from
        // onDestroy.
        shadowOf(activity).clearStartedServices()
        recorder.onDestroy()
        val stop = shadowOf(activity).nextStartedService
        assertEquals("STOP", stop.action)
        service.onStartCommand(stop, 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun refusalToastsAndOtherRequestsAreIgnored() {
        // Another request code starts nothing and shows no toast, even with RESULT_OK.
        recorder.onActivityResult(1, Activity.RESULT_OK, Intent())
        assertNull(shadowOf(activity).nextStartedService)
        assertNull(ShadowToast.getLatestToast())

        // A cancelled result with null data must not throw and must show the permission warning.
        recorder.onActivityResult(requestCode, Activity.RESULT_CANCELED, null)
        assertEquals(activity.getString(R.string.screen_recorder_media_projection_permission_warning), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedService)
    }
}
