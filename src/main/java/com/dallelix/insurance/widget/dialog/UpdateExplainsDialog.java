/*
 * Shows a version-update dialog with a version name, scrollable release notes, an update button
 * and an optional update-later button. Callers set the notes, version, button label and
 * isForceUpdate before the dialog is shown, because onCreate copies those fields into the views
 * once. Each button reports its choice through the nested OnClickListener as UPDATENOW or
 * UPDATELATE. Only the later button closes the dialog itself, and only when a listener is set.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dallelix.insurance.R;

public class UpdateExplainsDialog extends Dialog {

    /**
     * Values passed to OnClickListener.onclick: 0 means the update button was pressed, 1 means the
     * later button.
     */
    public static int UPDATENOW = 0,UPDATELATE = 1;

    Context context;
    private TextView explainsText;
    private TextView versionText;
    private TextView btn_update;
    private TextView btn_updateLate;
    private String explains;
    private String versionStr;
    private String text;
    /**
     * Defaults to true, which hides the later button; set it to false before the dialog is created
     * to offer that button.
     */
    public boolean isForceUpdate = true;


    private OnClickListener onClickListener;

    public UpdateExplainsDialog(Context context) {
        super(context);
        this.context = context;
    }

    public UpdateExplainsDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // Only this constructor blocks closing by back press and outside touch; the one-argument
        // constructor keeps the Dialog defaults.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_versionupdate);
        explainsText = findViewById(R.id.explains);
        versionText = findViewById(R.id.version_name);
        btn_update = findViewById(R.id.btn_update);
        btn_updateLate = findViewById(R.id.btn_update_late);
        versionText.setText(versionStr);
        explainsText.setText(explains);
        btn_updateLate.setVisibility(isForceUpdate?View.GONE:View.VISIBLE);

        // Lets long release notes scroll inside the text view instead of stretching the dialog.
        explainsText.setMovementMethod(ScrollingMovementMethod.getInstance());
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener!=null){
                    onClickListener.onclick(UPDATENOW);
                }
            }
        });

        // The layout's own label stays unless a non-empty text was passed with the listener.
        if (!TextUtils.isEmpty(text)) {
            btn_update.setText(text);
        }
        btn_updateLate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener!=null){
                    onClickListener.onclick(UPDATELATE);
                    // Without a listener this button does nothing, so the dialog stays open.
                    dismiss();
                }
            }
        });
    }





    public void setExplains(String explains) {
        // Null is stored as an empty string.
        this.explains = explains==null?"":explains;
    }

    public void setVersion(String versionStr){
        this.versionStr = versionStr==null?"":versionStr;
    }

    /**
     * The listener is read at click time, but the label is read only in onCreate, so the label
     * must be set before the dialog is first shown.
     */
    public void setOnClickListener(String text, OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        this.text = text;
    }

    public interface OnClickListener {
        void onclick(int index);
    }
}
