package com.dallelix.insurance.modules.appmain.activity.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dallelix.insurance.R
import com.dallelix.insurance.modulebase.CommonViewHolder
import com.dallelix.insurance.modules.appmain.jsonbean.Product
import kotlinx.android.synthetic.main.product_item.view.*

class ProductAdapter : RecyclerView.Adapter<CommonViewHolder>() {

  val TYPE_NORMAL = 0
  val TYPE_BOTTOM = 1



  // Defaults to a no-op, so clicks before assignment do nothing.
  var onItemClickListener: ((Product) -> Unit) = {}
  var onProductDataClickListener: ((Product) -> Unit) = {}

  // Assign a new list to refresh; the setter redraws every row.
  var data: List<Product> = mutableListOf()
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.product_item, parent, false)
    val viewHolder = CommonViewHolder(view)
    // Set once per holder; the position is read at click time, so it stays correct after the
    // holder is rebound. A row tapped while the list is being replaced has no position yet.
    viewHolder.itemView.setOnClickListener {
      val position = viewHolder.adapterPosition
      if (position != RecyclerView.NO_POSITION) onItemClickListener(data[position])
    }
    return viewHolder
  }

  override fun getItemCount() = data.size

  override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
    holder.itemView.run {
      //产品icon
      img_p.setImageURI(Uri.parse(data[position].topicPic))
      //产品名字
      ins_name.text = data[position].topicName
      // 产品介绍
      ins_ad.text = data[position].topicDes
    }
  }
}
