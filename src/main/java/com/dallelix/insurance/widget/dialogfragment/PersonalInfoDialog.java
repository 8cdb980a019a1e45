/*
 * Shows a dialog fragment that loads a personal-information page into a web view and asks the user
 * to agree or disagree. The constructor registers the fragment as its own ZADialogFragment
 * callback. Through that callback, onCreateView builds the content and loads the page, and
 * onCreateDialog strips the window decoration and sizes the window to nearly the full screen
 * width. setUrl must be called before the view is created, because the URL is read only once. The
 * listener is read when a button is pressed. Both buttons dismiss the fragment.
 */
package com.dallelix.insurance.widget.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dallelix.insurance.R;
import com.dallelix.insurance.webview.ZAWebView;
import com.minofen.appbasemodule.ui.fragment.ZADialogFragment;
import com.minofen.appbasemodule.utils.Utils;

public class PersonalInfoDialog extends ZADialogFragment implements ZADialogFragment.ZADiaogFragmentInterface {


    ZAWebView content;
    PersonalInfoListener personalInfoListener;
    String url;
    public PersonalInfoDialog() {
        setStyle(STYLE_NORMAL, R.style.dialog_normal);
        // Cancelling is turned off so that only the two buttons can close the dialog.
        setCancelable(false);
        setZADialogFragmentInterface(this);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPersonalInfoListener(PersonalInfoListener personalInfoListener) {
        this.personalInfoListener = personalInfoListener;
    }

    @Override
    public View onCreateView(final ZADialogFragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_personal_info, container, false);
        view.findViewById(R.id.dialog_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told of agreement, while
                // disagreement below is reported before dismissal.
                fragment.dismiss();
                if (personalInfoListener != null) {
                    personalInfoListener.onAgreeClick();
                }
            }
        });

        view.findViewById(R.id.dialog_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personalInfoListener != null) {
                    personalInfoListener.onDisAgreeClick();
                }
                fragment.dismiss();
            }
        });
        content = view.findViewById(R.id.webview);
        // The page loads once here, so calling setUrl after the view exists does not change the
        // content.
        content.loadUrl(url);

        return view;
    }

    @Override
    public void onCreateDialog(Dialog dialog, Bundle savedInstanceState) {
        //利用Window方法去掉系统默认的一些效果
        Window win = dialog.getWindow();
        // Android requires requestFeature to run before any content is added to the window.
        win.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        win.setBackgroundDrawable(null);//取消白色边框
        win.setGravity(Gravity.CENTER);//设置居中
        win.getDecorView().setPadding(0, 0, 0, 0);//设置边距为0

        //获得窗口的布局参数
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams lp = win.getAttributes();
        // The width is the screen width minus Utils.dip2px(getActivity(), 40) pixels. For example,
        // if that call returns 120 on a 1080-pixel-wide screen, the dialog is 960 pixels wide.
        lp.width = screenWidth - Utils.dip2px(getActivity(), 40);//宽高可设置具体大小
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // This only delegates to the base class.
        super.dismiss();
    }

    public interface PersonalInfoListener {
        void onAgreeClick();

        void onDisAgreeClick();
    }
}
