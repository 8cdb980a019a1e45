/*
 * Lets a caller supply the content and dialog set-up of a dialog fragment without subclassing.
 * onCreateView and onCreateDialog pass the work to the installed interface and fall back to
 * DialogFragment's defaults while none is set. The interface lives in a plain field, so it must be
 * set before the fragment builds its dialog and view, and a fragment recreated by the system
 * starts without it.
 */
package com.minofen.appbasemodule.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * A DialogFragment whose view and dialog set-up are handed to a ZADiaogFragmentInterface.
 */
public class ZADialogFragment extends DialogFragment {
    public interface ZADiaogFragmentInterface {
        View onCreateView(ZADialogFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState);

        void onCreateDialog(Dialog dialog, Bundle savedInstanceState);
    }

    ZADiaogFragmentInterface fragmentInterface;

    public void setZADialogFragmentInterface(ZADiaogFragmentInterface fragmentInterface) {
        this.fragmentInterface = fragmentInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (fragmentInterface == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // The fragment itself is passed in, so the interface's view can, for example, dismiss it.
        return fragmentInterface.onCreateView(this, inflater, container, savedInstanceState);
    }

    /**
     * The interface sees the dialog before its content is set, so it may still request window
     * features.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (fragmentInterface != null) {
            fragmentInterface.onCreateDialog(dialog, savedInstanceState);
        }
        return dialog;
    }
}
