package animations

import android.graphics.Camera
import android.view.animation.Animation
import android.view.animation.Transformation
import com.server.auditor.ssh.client.fragments.hostngroups.DisplaySide

/**
 * A half turn about the vertical axis through the view's middle; once the view stands edge-on,
 * it shows the given side.
 */
private class SwivelAnimation(
    private val halfWidth: () -> Float,
    private val side: DisplaySide,
    private val onSideChanged: (DisplaySide) -> Unit
) : Animation() {
    private val camera = Camera()

    init {
        duration = 300
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        if (interpolatedTime >= 0.5f) {
            onSideChanged(side)
        }
        camera.save()
        camera.rotateY(if (interpolatedTime < 0.5f) interpolatedTime * 180f else (interpolatedTime - 1f) * 180f)
        camera.getMatrix(t.matrix)
        camera.restore()
        t.matrix.preTranslate(-halfWidth(), 0f)
        t.matrix.postTranslate(halfWidth(), 0f)
    }
}

fun createShowBackAnimation(halfWidth: () -> Float, onSideChanged: (DisplaySide) -> Unit): Animation =
    SwivelAnimation(halfWidth, DisplaySide.BACK, onSideChanged)

fun createShowFrontAnimation(halfWidth: () -> Float, onSideChanged: (DisplaySide) -> Unit): Animation =
    SwivelAnimation(halfWidth, DisplaySide.FRONT, onSideChanged)
