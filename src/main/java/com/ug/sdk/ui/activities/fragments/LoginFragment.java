/*
 * The first sign-in screen. Each enabled button starts a Google, Facebook or visitor login through
 * the UGLoginManager singleton with this fragment as listener, and a link switches to email login.
 * GlobalConfig decides visibility: every entry point whose login type is closed is hidden after
 * its handler is attached. A successful login is forwarded to ILoginFlowCallback with the user;
 * failures only show a toast and keep the user here.
 */
package com.ug.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ApkHelper;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.login.ILoginResultListener;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.ui.base.BaseFragment;

public class LoginFragment extends BaseFragment implements ILoginResultListener {

    public interface ILoginFlowCallback {
        void onSocailLoginSuccess(UGUser ugUser);
        void onSocailLoginGotoEmail();
    }

    /**
     * Optional; every call through it is null-checked.
     */
    private ILoginFlowCallback flowCallback;

    public void setFlowCallback(ILoginFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_login"), container, false);

        Button btnGoogle = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_btn_google");
        Button btnFacebook  = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_btn_fb");
        Button btnVisitor = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_btn_visitor");
        TextView tvGotoEmail = (TextView) ResourceUtils.getViewByParent(rootView, "R.id.ug_tv_goto_email");
        // Lets the text view take clicks like a button.
        tvGotoEmail.setClickable(true);

        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UGLoginManager.getInstance().login(activity, Constants.LoginType.Google, LoginFragment.this);
            }
        });
        if (!GlobalConfig.getInstance().isGoogleLoginOpen()) {
            btnGoogle.setVisibility(View.GONE);
        }

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If ApkHelper reports the app missing for these package names, a tip is shown and
                // the login never starts.
                if (!ApkHelper.checkAppInstalled(activity, "com.facebook.katana", "com.facebook.lite", "com.facebook.android", "com.example.facebook")) {
                    ResourceUtils.showTip(activity, "R.string.ug_110012");
                    Log.e("UGSDK", "facebook login failed. the facebook app is not installed.");
                    return;
                }
                UGLoginManager.getInstance().login(activity, Constants.LoginType.Facebook, LoginFragment.this);
            }
        });
        if (!GlobalConfig.getInstance().isFacebookLoginOpen()) {
            btnFacebook.setVisibility(View.GONE);
        }

        btnVisitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Visitor login has no installed-app pre-check like the Facebook button above.
                UGLoginManager.getInstance().login(activity, Constants.LoginType.Visitor, LoginFragment.this);
            }
        });
        if (!GlobalConfig.getInstance().isVisitorLoginOpen()) {
            btnVisitor.setVisibility(View.GONE);
        }

        tvGotoEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onSocailLoginGotoEmail();
                }
            }
        });
        // Hidden by the same rule as the buttons, so with every type closed the screen shows no
        // entry point.
        if (!GlobalConfig.getInstance().isEmailLoginOpen()) {
            tvGotoEmail.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onLoginSuccess(UGUser ugUser) {
        // Only success is forwarded; moving away from this screen is left to the host.
        if (flowCallback != null) {
            flowCallback.onSocailLoginSuccess(ugUser);
        }
    }

    @Override
    public void onLoginFailed(int code, String msg) {
        // The failure code and message are dropped, and the same fixed toast is shown for every
        // cause.
        Toast.makeText(activity, "login failed", Toast.LENGTH_SHORT).show();
    }

}
