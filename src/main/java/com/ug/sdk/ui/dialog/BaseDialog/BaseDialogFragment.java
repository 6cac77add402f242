/*
 * A base DialogFragment for SDK dialogs: a no-title style, a non-cancelable immersive window, and
 * one shared back-key policy. Each live instance is recorded on SDKManager.dialogFragmentStack.
 * The lifecycle runs onCreate (find the activity, set the style), then onCreateView (push, inflate
 * the base layout), then onActivityCreated (hide the system bars, set the cutout mode). Last comes
 * onViewCreated (the focus step, listeners, language), which ends by calling initView for
 * subclasses. The back-key handler acts on the top of the stack, not on this instance. Both show
 * overloads commit with state loss allowed.
 */
package com.ug.sdk.ui.dialog.BaseDialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.app.LanguageHelper;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ScreenUtil;
import com.ug.sdk.core.R;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;
import com.ug.sdk.ui.dialog.LoginV2Dialog;
import com.ug.sdk.ui.dialog.Protocol.ProtocolDialog;

import java.util.Objects;

public class BaseDialogFragment extends DialogFragment {

    private final static String TAG = "BaseDialogFragment";
    protected Activity _context;
    private View rootView;

    /**
     * Set in onActivityCreated; stays null before then, or when reading the dialog's window
     * throws.
     */
    protected Window mDialogWindow;

    public BaseDialogFragment(Activity context) {
        _context = context;
    }
    /**
     * The framework rebuilds fragments through a public no-argument constructor, so this one must
     * exist.
     */
    public BaseDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the framework recreates has no activity from a constructor.
        if (_context == null) {
            _context = getActivity();
        }
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BaseDialog);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view creation pushes this fragment; dismiss() and the view's destruction take it
        // off again.
        SDKManager.dialogFragmentStack.push(this);
        // Subclasses such as CommonTipsDialog call super here only for this push and throw away
        // the base view inflated below.
        View view = inflater.inflate(R.layout.ug_layout_base_dialogfragment,
                container, false);
        // Fails with NullPointerException when the fragment has no dialog. The window it returns
        // is not kept.
        Objects.requireNonNull(getDialog()).getWindow();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The two blocks are guarded apart, so a failure while hiding the bars does not skip the
        // cutout setup.
        try {
            mDialogWindow = getDialog().getWindow();

            ScreenUtil.hideBottomUIMenu(mDialogWindow.getDecorView());

            if (getShowsDialog()) {
                ScreenUtil.systemVisbleChange(mDialogWindow.getDecorView());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Throwable is caught, not only Exception, so errors as well as exceptions from the cutout
        // field are swallowed.
        try {
            if (getDialog() != null && getDialog().getWindow() != null) {
                WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getDialog().getWindow().setAttributes(lp);
            }
        }catch (Throwable e){

        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Same focus step as BaseDialog.doShow: the window is not focusable until the show
        // listener clears the flag and hides the bottom UI again.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                ScreenUtil.hideBottomUIMenu(view);
            }
        });

        // With outside touch and cancel both disabled, the key listener below is the only back-key
        // route.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key's release is acted on; the press falls through to the return false
                // below.
                if (event.getAction() == KeyEvent.ACTION_UP) {//拦截返回键
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        String isshowgoogle = GlobalConfig.getInstance().getLocalConfig("ug.google.recommendation");

                        // Only when the local config value is "1" does back close the top
                        // fragment, each type in its own way. Otherwise the key is still consumed,
                        // so back does nothing.
                        if (SDKManager.dialogFragmentStack != null && isshowgoogle.compareTo("1") == 0) {
                            if(!SDKManager.dialogFragmentStack.isEmpty()) {
                                // The most recently pushed fragment, which need not be the one
                                // that got the key.
                                BaseDialogFragment dialogfragment = SDKManager.dialogFragmentStack.lastElement();
                                if(dialogfragment != null) {
                                    Log.d("UGSDK", "关闭DialogFragment： " + dialogfragment.toString());
                                    if(dialogfragment instanceof  ProtocolDialog) {
                                        ((ProtocolDialog) dialogfragment).onCancel();
                                    } else if(dialogfragment instanceof  LoginV2Dialog) {
                                        ((LoginV2Dialog) dialogfragment).onCancel();
                                    } else if(dialogfragment instanceof  CommonTipsDialog) {
                                        ((CommonTipsDialog)dialogfragment).googlereCommendation();
                                    } else {
                                        dialogfragment.dismiss();
                                    }
                                }
                            }
                        }
                        // Back is consumed here whether or not anything was closed.
                        return true;
                    }
                }
                return false;
            }
        });
        // Skipped when no activity is known. It runs before initView.
        if (_context != null) {
            LanguageHelper.setLanguage(_context);
        }
        initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void dismiss() {
        // Takes this fragment's own entry off, wherever it is in the stack.
        // dismissAllowingStateLoss avoids an exception when closing after onSaveInstanceState.
        if(SDKManager.dialogFragmentStack.remove(this)) {
            Log.d("UGSDK", "关闭DialogFragment： " + this.toString());
        }
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // A view destroyed without dismiss(), as when the activity is recreated, leaves no entry.
        SDKManager.dialogFragmentStack.remove(this);
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // A commit after state is saved would throw; commitAllowingStateLoss avoids that. Any
            // remaining IllegalStateException is logged under the caller's tag and the dialog is
            // not shown. As in DialogFragment.show, no back stack entry is added, so dismiss()
            // leaves none behind.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d(tag, e.toString());
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            transaction.add(this, tag);
            return transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d(tag, e.toString());
        }
        // 0 means the commit failed. Otherwise the commit's result is returned: -1, as the
        // transaction is not on the back stack.
        return 0;
    }


    /**
     * Hook called at the end of onViewCreated with the view from onCreateView, after the listeners
     * and window flags are set.
     */
    protected void initView(View view) {
    }

}
