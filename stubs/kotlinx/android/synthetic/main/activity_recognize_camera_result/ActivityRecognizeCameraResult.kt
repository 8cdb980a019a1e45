// Stands in for the kotlinx.android.synthetic properties of layout activity_recognize_camera_result
// (the compiler plugin that made them no longer exists): one findViewById per id.
package kotlinx.android.synthetic.main.activity_recognize_camera_result

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dallelix.insurance.R
import com.facebook.drawee.view.SimpleDraweeView

val Activity.tips: TextView get() = findViewById<TextView>(R.id.tips)!!
val Activity.tips_top: View get() = findViewById<View>(R.id.tips_top)!!
val Activity.siv_photo: SimpleDraweeView get() = findViewById<SimpleDraweeView>(R.id.siv_photo)!!
val Activity.iv_photo_confirm: View get() = findViewById<View>(R.id.iv_photo_confirm)!!
val Activity.iv_photo_cancel: View get() = findViewById<View>(R.id.iv_photo_cancel)!!
