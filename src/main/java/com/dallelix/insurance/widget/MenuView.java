/*
 * Shows one menu item as an icon above a label, inflated from view_menu_layout into this
 * ConstraintLayout. Every constructor runs init, which inflates the layout and looks up the icon
 * and text views before any other method can use them. setEntry stores a MenuEntry and redraws at
 * once: the icon comes from a bundled drawable or is loaded through Fresco from a URI, and the
 * label comes from the entry's menuBtnName. A text color, given as a string, can be applied on its
 * own at any time.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry;
import com.dallelix.insurance.util.ResourceUtils;

public class MenuView extends ConstraintLayout {
    private static String TAG = MenuView.class.getSimpleName();
    SimpleDraweeView  menuIconView;
    TextView textView;
    private MenuEntry entry;

    public MenuView(Context context) {
        super(context);
        init(context);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException for a string it cannot parse.
     */
    public void setTextColor(String color){
        textView.setTextColor(Color.parseColor(color));
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Inflating with this as the root attaches the layout's views to this view, so the
     * findViewById calls below only work after the inflate.
     */
    private void init(Context context){
        inflate(context, R.layout.view_menu_layout, this);
        menuIconView = this.findViewById(R.id.menu_icon);
        textView = this.findViewById(R.id.menu_text);
    }


    public MenuEntry getEntry() {
        return entry;
    }

    /**
     * The icon and label are redrawn on every call, even when the same entry is passed again.
     */
    public void setEntry(MenuEntry entry) {
        this.entry = entry;
        updateIcon();
    }

    /**
     * "native" entries name a bundled drawable resolved by ResourceUtils. Any other type is loaded
     * as a URI through Fresco. An empty URL loads no icon, and the label is set either way.
     */
    private void updateIcon() {
        // A null entry is still stored, but the icon and label keep whatever the previous entry
        // showed.
        if (null == entry) return;
        // Calling equals on the constant keeps a null iconType from throwing, and such an entry
        // falls through to the URL branch.
        if ("native".equals(entry.iconType)){
            int drawableResId = ResourceUtils.getDrawableResId(entry.iconUrl);
            menuIconView.setActualImageResource(drawableResId);
        }else if (!TextUtils.isEmpty(entry.getIconUrl())) {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(entry.getIconUrl()))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(menuIconView.getController())
                    .setControllerListener(new ControllerListener())
                    .setImageRequest(imageRequest)
                    .build();
            menuIconView.setController(controller);
        }
        textView.setText(entry.menuBtnName);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Both callbacks are empty, so a finished or failed load changes nothing in this view.
     */
    public static class ControllerListener extends BaseControllerListener<ImageInfo> {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
        }
    }
}
