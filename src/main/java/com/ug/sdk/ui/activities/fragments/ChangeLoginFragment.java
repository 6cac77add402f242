/*
 * Offers sign-in with another social account from within the binding flow. The Google and Facebook
 * buttons start a login through the UGLoginManager singleton with this fragment as listener, and
 * each button is hidden when GlobalConfig reports that login type as closed. A successful login is
 * handed to IChanegLoginFlowCallback, and the off button uses the same callback to return to the
 * binding screen. Failures only show a toast.
 */
package com.ug.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class ChangeLoginFragment extends BaseFragment implements ILoginResultListener {

    public interface IChanegLoginFlowCallback {
        void onSocailChangeLoginSuccess(UGUser ugUser);
        void onSocailChangeLogonToBinding();
    }

    /**
     * Optional; each use is null-checked, so an unset callback just drops the event.
     */
    private IChanegLoginFlowCallback flowCallback;

    public void setFlowCallback(IChanegLoginFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_change_login"), container, false);

        Button btnGoogle = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_btn_google4");
        Button btnFacebook  = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_btn_fb4");
        Button btnPhone = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_btn_phone4");
        Button btnMail = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_btn_email4");
        Button btnOff = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_btn_off");

        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result comes back through onLoginSuccess or onLoginFailed of this fragment.
                UGLoginManager.getInstance().login(activity, Constants.LoginType.Google, ChangeLoginFragment.this);
            }
        });
        // The listener is attached before the check, so hiding only changes visibility; a GONE
        // view takes no space and cannot be clicked.
        if (!GlobalConfig.getInstance().isGoogleLoginOpen()) {
            btnGoogle.setVisibility(View.GONE);
        }

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If ApkHelper reports the app missing for these package names, a tip is shown and
                // the login manager is never called.
                if (!ApkHelper.checkAppInstalled(activity, "com.facebook.katana", "com.facebook.lite", "com.facebook.android", "com.example.facebook")) {
                    ResourceUtils.showTip(activity, "R.string.ug_110012");
                    Log.e("UGSDK", "facebook login failed. the facebook app is not installed.");
                    return;
                }
                UGLoginManager.getInstance().login(activity, Constants.LoginType.Facebook, ChangeLoginFragment.this);
            }
        });
        if (!GlobalConfig.getInstance().isFacebookLoginOpen()) {
            btnFacebook.setVisibility(View.GONE);
        }

        btnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    // Goes back to the binding screen rather than finishing the activity, unlike
                    // the off button on the binding screen.
                    flowCallback.onSocailChangeLogonToBinding();
                }
            }
        });


        return rootView;
    }

    @Override
    public void onLoginSuccess(UGUser ugUser) {
        if (flowCallback != null) {
            flowCallback.onSocailChangeLoginSuccess(ugUser);
        }
    }

    @Override
    public void onLoginFailed(int code, String msg) {
        // The code and message are ignored; the user sees a fixed toast and stays on this screen.
        Toast.makeText(activity,"change login failed",Toast.LENGTH_SHORT).show();
    }

}
