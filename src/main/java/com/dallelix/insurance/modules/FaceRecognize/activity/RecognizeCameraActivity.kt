/*
 * Runs a face-capture screen on the legacy android.hardware.Camera API. It opens the front camera
 * when one is found, puts a CameraPreview inside camera_preview, and sends each photo's path to
 * RecognizeCameraResultActivity for confirmation. When a customer name arrives in the intent, the
 * tip text is rewritten to address that customer. The confirmation screen answers through
 * onActivityResult: an "error" path closes this screen with no result, and any other path is
 * passed back to this activity's caller as RESULT_OK.
 */
package com.dallelix.insurance.modules.FaceRecognize.activity

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.dallelix.insurance.R
import com.dallelix.insurance.appbase.ActivityBase
import com.dallelix.insurance.modules.FaceRecognize.CameraPreview
import com.dallelix.insurance.modules.appmain.activity.fragment.HQWebViewFragment
import kotlinx.android.synthetic.main.activity_recognize_camera.*

class RecognizeCameraActivity : ActivityBase(){

    lateinit var camera : Camera

    lateinit var mPreview: CameraPreview

    var name : String ?= null

    // Request code that onActivityResult uses to pick out the reply from
    // RecognizeCameraResultActivity.
    var CAMERAREQUEST = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_recognize_camera)
        showActionBar(true)
        setLeftBackPanel()

        // If findCamera reports no front camera with a negative index such as -1, maxOf turns it
        // into 0, so the first camera is opened instead.
        camera = Camera.open(maxOf(CameraPreview.findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT), 0))
        name = intent.getStringExtra(HQWebViewFragment.NAME)

        if (!name.isNullOrEmpty()) {
            tips_top.visibility = View.GONE
            tips.text = "请客户"+ name + "正脸对准取景框，" + '\n' + "然后点击屏幕下方拍照按钮，确保照片清晰完整"
            tips.layoutParams.let {
                // The cast assumes tips sits in a FrameLayout and throws otherwise; the topMargin
                // of 10 is in pixels.
                it as FrameLayout.LayoutParams
                it.topMargin = 10
                tips.layoutParams = it
            }
        }

        // Posted so the preview is built after camera_preview has been laid out, letting its width
        // and height reflect the measured size.
        camera_preview.post {
            iv_changeCamera.setOnClickListener {
                mPreview.changeCamera()
            }
            mPreview = CameraPreview(
                this,
                camera,
                camera_preview.width,
                camera_preview.height
            )
            camera_preview.addView(mPreview)

            mPreview.setOnPhotoTakeListener(object : CameraPreview.OnPhotoTakeListener{
                override fun onPhotoTake(path: String) {
                    val intent = Intent(this@RecognizeCameraActivity, RecognizeCameraResultActivity::class.java)
                    intent.putExtra("path", path)
                    if (!name.isNullOrEmpty())
                        intent.putExtra(HQWebViewFragment.NAME, name)
                    startActivityForResult(intent, CAMERAREQUEST)
                }

            })

        }

        setActionBarTitle("录入人脸信息")
        iv_takephoto.setOnClickListener {
            mPreview.takephoto()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With no data this screen stays open, because there is no path to judge.
        if (data == null)
            return
        if (requestCode == CAMERAREQUEST) {
            // "error" marks a photo that was rejected or cancelled
            if(data.getStringExtra("path").equals("error"))
                finish()
            else{
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }


}
