/*
 * Connects an optional camera to a preview surface and keeps one projection matrix in step with
 * the view's size. The surface callbacks start and stop the preview. setCamera reads the camera's
 * field of view and starts the preview at once. Its requestLayout then leads to onLayout, which
 * rebuilds the matrix in place from the stored angle and the view's aspect ratio. Callers that
 * hold the array from getProjectionMatrix see each update without asking again.
 */
package app.ar

import android.content.Context
import android.hardware.Camera
import android.opengl.Matrix
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup

/**
 * Shows the camera preview on the given SurfaceView and gives the projection matrix of the
 * camera's vertical field of view for the AR overlay. Without a camera device the preview stays
 * empty and the matrix uses a 60 degree field of view; camera errors are only logged.
 */
class CameraPreview(context: Context, private val surfaceView: SurfaceView?) : ViewGroup(context), SurfaceHolder.Callback {
    private var camera: Camera? = null
    private val projectionMatrix = FloatArray(16)
    /**
     * Read from the camera in setCamera. It stays at 60 until a camera is set, and keeps its old
     * value if reading the parameters throws.
     */
    private var verticalViewAngle = 60f

    init {
        surfaceView?.holder?.addCallback(this)
        // Fills the matrix with a square aspect ratio, so it can be used before the first layout.
        updateProjection(1, 1)
    }

    fun setCamera(camera: Camera?) {
        this.camera = camera
        try {
            if (camera != null) {
                verticalViewAngle = camera.parameters.verticalViewAngle
                // Rotates the preview 90 degrees clockwise.
                camera.setDisplayOrientation(90)
                startPreview(surfaceView?.holder)
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        // Runs even when the camera is null or setup threw, so the next onLayout rebuilds the
        // matrix with whatever angle is now stored.
        requestLayout()
    }

    /**
     * Returns the live array, not a copy: updateProjection overwrites it on each layout.
     */
    fun getProjectionMatrix(): FloatArray = projectionMatrix

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        updateProjection(r - l, b - t)
    }

    private fun updateProjection(width: Int, height: Int) {
        // A zero-sized layout leaves the previous matrix untouched. The near and far planes are
        // 0.5 and 10000, and a 1080 by 1920 view gives an aspect of 0.5625. Indices 2, 6, 10 and
        // 14 are the third row in OpenGL's column-major order.
        if (width > 0 && height > 0) {
            Matrix.perspectiveM(projectionMatrix, 0, verticalViewAngle, width.toFloat() / height, 0.5f, 10000f)
            // ArOverlayView draws a point when its projected z is below 0, so points in front of
            // the camera must get a negative z: the z row is negated.
            for (i in 2..14 step 4) projectionMatrix[i] = -projectionMatrix[i]
        }
    }

    private fun startPreview(holder: SurfaceHolder?) {
        try {
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) = startPreview(holder)

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = startPreview(holder)

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        try {
            camera?.stopPreview()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }
}
