/*
 * Provides an adapter that builds action-bar items (an icon, text or both) from one shared item
 * layout. It keeps one prebuilt view per item and hands those views out instead of recycling them.
 * Items are inflated eagerly in addPanelItem. Each item's pannel_base click area is wired through
 * RxViewUtils to the adapter's onClick, which reports the panel side, the adapter, the view and
 * the position to a single listener. The position travels only through the tag that getView puts
 * on pannel_base, so clicks carry a position only for items that have passed through getView.
 */
package com.minofen.appbasemodule.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minofen.appbasemodule.R;
import com.minofen.appbasemodule.utils.RxViewUtils;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class ActionBarPanel
{
    public enum PanelType
    {
        LEFT,RIGHT
    }
    /**
     * Serves one side of the bar. The side decides the margin of the first item and is passed back
     * with every click.
     */
    public static class BasePanelAdapter extends BaseAdapter
    implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            ZALog.d("pannel onclick = " + v);
            if(clickListener != null)
            {
                // Reads the position that getView stored on pannel_base, which is the view the
                // click subscription is attached to.
                Integer n = (Integer) v.getTag();
                clickListener.onItemClick(type,this, v, n);
            }

        }

        public interface onItemClickListener
        {
            void onItemClick(PanelType panelType,BasePanelAdapter adapter, View view, int position);
        }

        PanelType type;
        List<ViewGroup> itemViewList;
        LayoutInflater infalter;
        Context mContext;
        onItemClickListener clickListener;
        /**
         * A caller-owned slot, separate from any View tag. The adapter itself never reads it.
         */
        Object tag;
        public void setTag(Object tag){
            this.tag = tag;
        }

        public Object getTag(){
            return tag;
        }
        public BasePanelAdapter(Context context,PanelType t)
        {
            mContext = context;
            type = t;
            itemViewList = new ArrayList<>();
            infalter = LayoutInflater.from(mContext);
        }

        public void addPanelItem(Object src, String text, int textColor)
        {
            addPanelItemImpl(src, text, textColor);
        }

        public void addPanelItem(Object src, String text)
        {
            addPanelItem(src, text, Color.BLACK);
        }
        
        /**
         * Does nothing when both icon and text are null, so such an item never takes a position.
         */
        private void addPanelItemImpl(Object src, String text, int textColor)
        {
            if(src == null && text == null)
            {
                return;
            }
            // Inflated with no parent view. The cast below relies on pannel_base sitting inside a
            // RelativeLayout in actionbar_panel_item_layout.
            ViewGroup view = (ViewGroup) infalter.inflate(R.layout.actionbar_panel_item_layout, null);
            RelativeLayout pannelBase = view.findViewById(R.id.pannel_base);

            // getCount is still the count before this item is added. Only the first item of a LEFT
            // panel gets the margin from the parent's left edge, and every later or RIGHT item
            // gets the normal gap.
            if(getCount() == 0 && type == PanelType.LEFT) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pannelBase.getLayoutParams();
                lp.leftMargin = (int) mContext.getResources().getDimension(R.dimen.actionbar_left_panel_margin_parent_left);
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pannelBase.getLayoutParams();
                lp.leftMargin = (int) mContext.getResources().getDimension(R.dimen.actionbar_panel_normal_margin);
            }

            boolean hasText = false;

            // src may be a Drawable, a Bitmap or an Integer resource ID. Any other type leaves the
            // image unset but still makes the icon view visible.
            if(src != null)
            {
                ImageView img = view.findViewById(R.id.pannel_icon);
                if (src instanceof Drawable)
                {
                    img.setImageDrawable( (Drawable) src);
                } else if (src instanceof Bitmap)
                {
                    img.setImageBitmap((Bitmap) src);
                } else if ( src instanceof Integer)
                {
                    img.setImageResource((int)src);
                }

                img.setVisibility(View.VISIBLE);
            }
            if(text != null)
            {
                TextView tv = view.findViewById(R.id.pannel_text);
                tv.setText(text);
                tv.setVisibility(View.VISIBLE);
                tv.setTextColor(textColor);
                hasText = true;
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pannelBase.getLayoutParams();
            // With text, the click area wraps its content. Icon-only items keep the width given in
            // the layout file.
            if(hasText)
            {
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            }

            // Each click emission calls onClick with the clicked pannel_base view, which is the
            // view that holds the position tag.
            RxViewUtils.rxClick(pannelBase).subscribe(new Action1<View>()
            {
                @Override
                public void call(View view) {
                    onClick(view);
                }
            });
            itemViewList.add(view);
        }

        /**
         * Positions past the end are ignored, but a negative position is not checked and makes
         * getItem throw.
         */
        public void showItem(int position, boolean show)
        {
            if(position >= getCount()) {
                return;
            }
            // getItem returns the inflated root, so the whole item is hidden, and GONE also frees
            // its space in the bar.
            View v = (View)getItem(position);
            int state = show?View.VISIBLE:View.GONE;
            v.setVisibility(state);
        }

        public void setItemClickListener(onItemClickListener listener)
        {
            clickListener = listener;
        }

        public onItemClickListener getItemClickListener()
        {
            return clickListener;
        }

        @Override
        public int getCount()
        {
            return itemViewList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return itemViewList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position serves as the ID, which stays stable as long as items are only
            // appended.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Ignores convertView and returns the same stored view each time, and it refreshes the
            // position tag on every call. Both branches set the same tag.
            ViewGroup v = itemViewList.get(position);      
            if(type == PanelType.RIGHT)
            {
                v.findViewById(R.id.pannel_base).setTag(position);
            } else
            {
                v.findViewById(R.id.pannel_base).setTag(position);
            }
            return v;
        }
    }
}
