/*
 * Hosts a CameraPreview in a FrameLayout, built in a posted callback and sized to the container;
 * it opens the front camera, or camera 0 when none faces front. The photo listener is kept here
 * and passed to the preview whenever one exists, so setOnPhotoTakeListener works before or after
 * the preview is created.
 */
package com.dallelix.insurance.modules.FaceRecognize

import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * The camera screen as a fragment: a CameraPreview of the front camera filling the container.
 */
class CameraFragment : Fragment() {

    private var preview: CameraPreview? = null
    private var listener: CameraPreview.OnPhotoTakeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(requireContext())
        // the size is known after the first layout
        root.post {
            // isAdded skips a post that runs after the fragment has been removed.
            if (isAdded && preview == null) {
                val id = CameraPreview.findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)
                preview = CameraPreview(requireContext(), Camera.open(maxOf(id, 0)), root.width, root.height).also {
                    it.setOnPhotoTakeListener(listener)
                    root.addView(it)
                }
            }
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Later switchCamera and takePhoto calls do nothing; the preview releases the camera
        // itself when its surface is destroyed.
        preview = null
    }

    fun setOnPhotoTakeListener(listener: CameraPreview.OnPhotoTakeListener) {
        this.listener = listener
        preview?.setOnPhotoTakeListener(listener)
    }

    fun switchCamera() {
        preview?.changeCamera()
    }

    fun takePhoto() {
        preview?.takephoto()
    }
}
