package com.dallelix.insurance.modules.FaceRecognize

import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import java.io.File
import java.io.IOException

/**
 * Live camera picture in portrait, starting with the given camera (taken as the front one). It owns
 * the camera: releases it when the surface goes and reopens it when the surface comes back.
 * takephoto() saves a JPEG in the cache dir and reports its path.
 */
class CameraPreview(context: Context, private var camera: Camera?, width: Int, height: Int) :
    SurfaceView(context), SurfaceHolder.Callback {

    interface OnPhotoTakeListener {
        fun onPhotoTake(path: String)
    }

    companion object {
        /** Index of the first camera facing [facing], or -1. */
        fun findCamera(facing: Int): Int {
            val info = Camera.CameraInfo()
            for (i in 0 until Camera.getNumberOfCameras()) {
                Camera.getCameraInfo(i, info)
                if (info.facing == facing) return i
            }
            return -1
        }
    }

    private var facing = Camera.CameraInfo.CAMERA_FACING_FRONT
    private var cameraId = findCamera(facing)
    private var listener: OnPhotoTakeListener? = null

    init {
        layoutParams = ViewGroup.LayoutParams(width, height)
        holder.addCallback(this)
    }

    fun setOnPhotoTakeListener(listener: OnPhotoTakeListener?) {
        this.listener = listener
    }

    /** Switches between the front and the back camera. */
    fun changeCamera() {
        val other = if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) Camera.CameraInfo.CAMERA_FACING_BACK
        else Camera.CameraInfo.CAMERA_FACING_FRONT
        val id = findCamera(other)
        if (id < 0) return
        releaseCamera()
        facing = other
        cameraId = id
        startPreview()
    }

    fun takephoto() {
        val c = camera ?: return
        orientation()?.let { o -> c.parameters = c.parameters.apply { setRotation(o) } }
        c.takePicture(null, null) { data, cam ->
            val file = File(context.cacheDir, "face_" + System.currentTimeMillis() + ".jpg")
            file.writeBytes(data)
            cam.startPreview()
            listener?.onPhotoTake(file.absolutePath)
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) = startPreview()

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) = releaseCamera()

    private fun startPreview() {
        if (camera == null && cameraId >= 0) camera = Camera.open(cameraId)
        val c = camera ?: return
        try {
            // portrait: the front picture is mirrored, so its rotation is counted the other way
            orientation()?.let { c.setDisplayOrientation(if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) (360 - it) % 360 else it) }
            c.setPreviewDisplay(holder)
            c.startPreview()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /** The sensor's mounting angle, which is the picture rotation in portrait. */
    private fun orientation(): Int? {
        if (cameraId < 0) return null
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        return info.orientation
    }

    private fun releaseCamera() {
        camera?.run {
            stopPreview()
            release()
        }
        camera = null
    }
}
