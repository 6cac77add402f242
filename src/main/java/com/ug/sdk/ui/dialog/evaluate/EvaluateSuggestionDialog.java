/*
 * Collects written feedback for a rating below five stars and submits it, with the star count,
 * through EvaluateManager.EvluateComment with flag 0. A text watcher keeps _dec and a character
 * counter in step with the input. The close button returns to EvaluateDialog with the same uri and
 * callback. The submit button is disabled while the request is in flight. Success reports 0 and
 * closes the dialog from a tip; failure re-enables submit and shows a different tip.
 */
package com.ug.sdk.ui.dialog.evaluate;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.service.evaluate.EvaluateManager;
import com.ug.sdk.service.evaluate.IEvaluateResultCallback;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;

public class EvaluateSuggestionDialog extends BaseDialogFragment {
    /**
     * Star count passed from EvaluateDialog; 0 when built by the no-arg constructor.
     */
    private final int _starNum;
    private final String _uir;
    private final IEvaluateResultCallback _callback;
    private TextView txtNum;
    /**
     * Current suggestion text, updated on each edit. It stays null until the first change, so an
     * untouched box submits null.
     */
    private String _dec;
    private Button btncommon;

    public EvaluateSuggestionDialog(Activity context, int starNum, String uri, IEvaluateResultCallback callback) {
        super(context);
        _starNum = starNum;
        _uir = uri;
        _callback = callback;
    }

    /**
     * Fills the fields with defaults so they can stay final; the callback is null here.
     */
    public EvaluateSuggestionDialog() {
        _starNum = 0;
        _uir = "";
        _callback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_evluate_suggestion, container, false);
    }



    public static void ShowDiolog(Activity context, int starnum, String uri, IEvaluateResultCallback callback) {
        EvaluateSuggestionDialog dialog = new EvaluateSuggestionDialog(context, starnum, uri, callback);
        FragmentTransaction ft = context.getFragmentManager().beginTransaction();
        dialog.show(ft, "EvaluateSuggestionDialog");
    }

    @Override
    protected void initView(View v) {
        txtNum = v.findViewById(R.id.publish_text_num);
        EditText edit_suggestion = v.findViewById(R.id.edit_suggestion);
        edit_suggestion.addTextChangedListener(new TextWatcher() {
            // The sequence passed to beforeTextChanged, whose length the counter shows.
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                _dec = edit_suggestion.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The count is shown against a limit of 250, for example "12/250".
                txtNum.setText(temp.length() + "/250");
            }
        });
        ImageButton button = v.findViewById(R.id.ug_btn_off);
        button.setOnClickListener(view -> {
            // Closing goes back to the rating dialog rather than ending the flow.
            dismiss();
            EvaluateDialog.ShowDialog(_context, _uir, _callback);

        });

        btncommon = v.findViewById(R.id.btn_common);
        btncommon.setOnClickListener(view -> {
            // Disabling first blocks a second submission while the request is pending; only the
            // failure path enables it again.
            btncommon.setEnabled(false);

            EvaluateManager.getIntance().EvluateComment(_context, _starNum, 0, _dec, new IApiListener<String>() {
                @Override
                public void onSuccess(String data) {
                    // The callback hears success before the tip appears, and this dialog closes
                    // only when the tip's button is pressed.
                    _callback.onEvaluateResult(0, "success");
                    _context.runOnUiThread(() -> {
                        CommonTipsDialog.ResultCallBack callBack = () -> {
                            dismiss();
                        };

                        String Title = ResourceUtils.getString(_context, "R.string.ug_10304");
                        String message = ResourceUtils.getString(_context, "R.string.ug_10404");
                        String Btntxt = ResourceUtils.getString(_context, "R.string.ug_10013");

                        CommonTipsDialog.showDialog(_context, Title, message, callBack, Btntxt);
                    });
                }

                @Override
                public void onFailed(int code, String message) {
                    _context.runOnUiThread(() -> {
                        // Enabled again on the UI thread so the user can retry; the tip's button
                        // only closes the tip.
                        btncommon.setEnabled(true);
                        CommonTipsDialog.ResultCallBack callBack = () -> {
                        };

                        String Title = ResourceUtils.getString(_context, "R.string.ug_10304");
                        String detail = ResourceUtils.getString(_context, "R.string.ug_10405");
                        String Btntxt = ResourceUtils.getString(_context, "R.string.ug_10013");

                        CommonTipsDialog.showDialog(_context, Title, detail, callBack, Btntxt);
                    });
                }
            });
        });
    }
}
