/*
 * Shows a screen for linking and unlinking social accounts on the current user. Each pair of
 * buttons asks the UGBindingManager singleton to bind or unbind with a fixed numeric type, and
 * passes this fragment as the listener for the result. Results come back through the four listener
 * methods, which log and show a toast. Only a successful bind is forwarded to the host through
 * IBindingFlowCallback, which also receives the request to switch to the change-login screen.
 */
package com.ug.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.binding.IBindingResultListener;
import com.ug.sdk.service.binding.IUnBindingResultListener;
import com.ug.sdk.service.binding.UGBindingManager;
import com.ug.sdk.ui.base.BaseFragment;

public class BindingFragment extends BaseFragment implements IBindingResultListener,IUnBindingResultListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("FHY","onCreate2");
        // Layout and view ids are resolved by name at runtime through ResourceUtils, so these
        // names have to exist among the app's resources.
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_binding"), container, false);


        btnChange = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_btn_binding_change");
        btnOff = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_btn_binding_off");
        // Index 0 of each pair holds the bind button and index 1 the unbind button; the click
        // handlers below depend on this order.
        btnGoogle[0] = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_btn_google_into");
        btnGoogle[1] = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_btn_google_out");
        btnFacebook[0] = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_btn_fb_into");
        btnFacebook[1] = (Button) ResourceUtils.getViewByParent(rootView, "R.id.ug_btn_fb_out");
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called without a null check, so setFlowCallback must run before this button can
                // be pressed.
                flowCallback.onSocailBindingToChangeLogin();
            }
        });

        btnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole host activity, not just this fragment.
                activity.finish();
            }
        });

        btnGoogle[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.e("FHY","点击响应绑定");
                // The fragment itself is the listener, so the outcome arrives in onBindingSuccess
                // or onBindingFailed; the matching unbind button below passes the same type value.
                UGBindingManager.getInstance().binding(activity,3,BindingFragment.this);

            }
        });

        btnGoogle[1].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UGBindingManager.getInstance().unbinding(activity,3,BindingFragment.this);
            }
        });

        btnFacebook[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("FHY","点击响应绑定");
                // Same flow as the other bind button, but with the type value 4, which its unbind
                // button also uses.
                UGBindingManager.getInstance().binding(activity,4,BindingFragment.this);
            }
        });

        btnFacebook[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("FHY","点击响应绑定");
                UGBindingManager.getInstance().unbinding(activity,4,BindingFragment.this);

            }
        });


        return rootView;
    }

    @Override
    public void onBindingSuccess(UGUser ugUser) {
        // The callback is optional here, but the toast is shown whether or not a host is
        // listening.
        if (flowCallback != null) {
            flowCallback.onSocailBindingSuccess(ugUser);
        }
        Toast.makeText(activity,"绑定 成功",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBindingFailed(int type, int code, String msg) {
        // Only logs and toasts; the host is not told, so the screen stays as it is.
        Log.e("FHY_Binding","绑定失败"+code+":"+msg);
        Toast.makeText(activity,"binding failed",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUnBindingSuccess(UGUser ugUser) {
        // Unbind results are never forwarded to flowCallback; the user sees only the toast.
        Log.e("FHY_Binding","解绑成功");
        Toast.makeText(activity,"解绑成功",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUnBindingFailed(int type, int code, String msg) {
        Log.e("FHY_Binding","解绑失败");
        Toast.makeText(activity,"解绑失败",Toast.LENGTH_SHORT).show();
    }

    /**
     * Implemented by the host to react to a finished bind or to move the user to the change-login
     * screen.
     */
    public interface IBindingFlowCallback {
        void onSocailBindingSuccess(UGUser ugUser);
        void onSocailBindingToChangeLogin();
    }
    Button[] btnGoogle=new Button[2];
    Button btnChange;
    Button btnOff;
    Button[] btnFacebook=new Button[2];
    Button[] btnPhone=new Button[2];
    Button[] btnEmail=new Button[2];
    Button[] btnLMD=new Button[4];

    /**
     * Null until setFlowCallback is called.
     */
    private IBindingFlowCallback flowCallback;

    public void setFlowCallback(IBindingFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

}
