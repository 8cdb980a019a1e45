/*
 * Shows the photo taken on a camera screen and lets the user keep or reject it. The image comes
 * from the "path" extra as a local file, and an optional customer name rewrites the tip text as on
 * the camera screen. Every exit sets RESULT_OK with a "path" extra. That extra holds the real path
 * on confirm, or "error" on cancel, on system back and on the left action-bar item. The calling
 * screen therefore decides only by that extra.
 */
package com.dallelix.insurance.modules.FaceRecognize.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.dallelix.insurance.R
import com.dallelix.insurance.appbase.ActivityBase
import com.dallelix.insurance.modules.appmain.activity.fragment.HQWebViewFragment
import com.minofen.appbasemodule.ui.ActionBarPanel
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.activity_recognize_camera_result.*

class RecognizeCameraResultActivity : ActivityBase() {

    var path : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_recognize_camera_result)
        showActionBar(true)
        setLeftBackPanel()

        setActionBarTitle("录入人脸信息")
        // The "path" extra must be present, since path is a non-null String.
        path = intent.getStringExtra("path")
        val name = intent.getStringExtra(HQWebViewFragment.NAME)

        if (!name.isNullOrEmpty()) {
            tips.text = "请客户"+ name + "正脸对准取景框，" + '\n' + "然后点击屏幕下方拍照按钮，确保照片清晰完整"
            tips_top.visibility = View.GONE
            tips.layoutParams.let {
                it as FrameLayout.LayoutParams
                it.topMargin = 10
                tips.layoutParams = it
            }
        }

        // The stored path is treated as a filesystem path and turned into a file URI for display.
        siv_photo.setImageURI(Uri.parse("file:///"+ path))


        iv_photo_confirm.setOnClickListener {
            val intent = Intent()
            intent.putExtra("path", path)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        iv_photo_cancel.setOnClickListener {
            val intent = Intent()
            intent.putExtra("path", "error")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    // Replaces the inherited back panel so the left item routes through onBackPressed; the right
    // panel is created with no items.
    override fun setLeftBackPanel() {
        leftPanel = ActionBarPanel.BasePanelAdapter(this, ActionBarPanel.PanelType.LEFT)
        rightPanel = ActionBarPanel.BasePanelAdapter(this, ActionBarPanel.PanelType.RIGHT)

        leftPanel.addPanelItem(resources.getDrawable(R.mipmap.icon_back_gray), "返回")
        setActionBarPanel(leftPanel, rightPanel, object : ActionBarPanel.BasePanelAdapter.onItemClickListener {
            override fun onItemClick(panelType: ActionBarPanel.PanelType, adapter: ActionBarPanel.BasePanelAdapter, view: View, position: Int) {
                if (panelType == ActionBarPanel.PanelType.LEFT)
                    onBackPressed()
            }
        })
    }

    // Overridden so that leaving by back still sends a result Intent. The default would finish
    // with no data, which both camera screens ignore, leaving them open.
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("path", "error")
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
