// Stands in for the kotlinx.android.synthetic properties of layout activity_recognize_camera (the
// compiler plugin that made them no longer exists): one findViewById per id.
package kotlinx.android.synthetic.main.activity_recognize_camera

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dallelix.insurance.R

val Activity.tips: TextView get() = findViewById<TextView>(R.id.tips)!!
val Activity.tips_top: View get() = findViewById<View>(R.id.tips_top)!!
val Activity.camera_preview: FrameLayout get() = findViewById<FrameLayout>(R.id.camera_preview)!!
val Activity.iv_changeCamera: View get() = findViewById<View>(R.id.iv_changeCamera)!!
val Activity.iv_takephoto: View get() = findViewById<View>(R.id.iv_takephoto)!!
