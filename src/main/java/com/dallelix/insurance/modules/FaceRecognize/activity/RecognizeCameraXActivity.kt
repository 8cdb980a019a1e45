/*
 * Offers the same face-capture flow as RecognizeCameraActivity on the same layout. Here the
 * preview and capture are handled by a CameraFragment added into camera_preview, not by a
 * CameraPreview over an opened Camera. Switch and shutter taps are forwarded to the fragment. Each
 * photo path it reports is sent to RecognizeCameraResultActivity, along with the customer name
 * when one was given. The confirmation reply is handled as in the other screen: an "error" path
 * just closes this activity, and any other path is passed back to the caller as RESULT_OK.
 */
package com.dallelix.insurance.modules.FaceRecognize.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.dallelix.insurance.R
import com.dallelix.insurance.appbase.ActivityBase
import com.dallelix.insurance.modules.FaceRecognize.CameraFragment
import com.dallelix.insurance.modules.FaceRecognize.CameraPreview
import com.dallelix.insurance.modules.appmain.activity.fragment.HQWebViewFragment
import com.minofen.appbasemodule.utils.RxViewUtils
import kotlinx.android.synthetic.main.activity_recognize_camera.*

class RecognizeCameraXActivity : ActivityBase() {

    var name : String ?= null
    // Request code matched in onActivityResult to pick out the reply from
    // RecognizeCameraResultActivity.
    var CAMERAREQUEST = 100

    lateinit var cameraXFragment: CameraFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_recognize_camera)
        showActionBar(true)
        setLeftBackPanel()

        name = intent.getStringExtra(HQWebViewFragment.NAME)

        if (!name.isNullOrEmpty()) {
            tips_top.visibility = View.GONE
            tips.text = "请客户"+ name + "正脸对准取景框，" + '\n' + "然后点击屏幕下方拍照按钮，确保照片清晰完整"
            tips.layoutParams.let {
                it as FrameLayout.LayoutParams
                it.topMargin = 10
                tips.layoutParams = it
            }
        }

        cameraXFragment = CameraFragment()

        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        // The fragment is attached when the transaction runs, not at this line.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.camera_preview, cameraXFragment)
            .show(cameraXFragment)
            .commitAllowingStateLoss()


        iv_changeCamera.setOnClickListener {
            cameraXFragment.switchCamera()
        }

        // Each reported path opens the confirmation screen under CAMERAREQUEST, carrying the name
        // only when it is non-empty.
        cameraXFragment.setOnPhotoTakeListener(object : CameraPreview.OnPhotoTakeListener{
            override fun onPhotoTake(path: String) {
                val intent = Intent(this@RecognizeCameraXActivity, RecognizeCameraResultActivity::class.java)
                intent.putExtra("path", path)
                if (!name.isNullOrEmpty())
                    intent.putExtra(HQWebViewFragment.NAME, name)
                startActivityForResult(intent, CAMERAREQUEST)
            }
        })

        setActionBarTitle("录入人脸信息")
        // Shutter taps arrive through RxViewUtils.rxClick rather than a plain click listener, and
        // each emitted tap asks the fragment for a photo.
        RxViewUtils.rxClick(iv_takephoto)
            .subscribe {
                cameraXFragment.takePhoto()
            }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With no data there is no path to judge, so this screen is left open.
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
