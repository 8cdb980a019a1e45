// Stands in for the kotlinx.android.synthetic properties of layout product_item, read on a view
// inflated from it (the compiler plugin that made them no longer exists): one findViewById per id.
package kotlinx.android.synthetic.main.product_item.view

import android.view.View
import android.widget.TextView
import com.dallelix.insurance.R
import com.facebook.drawee.view.SimpleDraweeView

val View.img_p: SimpleDraweeView get() = findViewById<SimpleDraweeView>(R.id.img_p)!!
val View.ins_name: TextView get() = findViewById<TextView>(R.id.ins_name)!!
val View.ins_ad: TextView get() = findViewById<TextView>(R.id.ins_ad)!!
