/*
 * Runs a two-step rating dialog: the user picks stars and confirms, then either goes to a store
 * page for a five-star rating or moves to EvaluateSuggestionDialog for any other rating. The
 * dialog switches between a tips panel and a button panel. barNum and isfiveStar carry the choice
 * from the rating bar to the later buttons. Close records a chosen rating, and cancel records the
 * rating even when barNum is 0; both use flag 0 through EvaluateManager before dismissing. Results
 * reach the caller through IEvaluateResultCallback, with 0 for success and 1 otherwise.
 */
package com.ug.sdk.ui.dialog.evaluate;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.service.evaluate.EvaluateManager;
import com.ug.sdk.service.evaluate.IEvaluateResultCallback;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;

public class EvaluateDialog extends BaseDialogFragment {
    /**
     * Static, so every instance shares the last uri passed to the public constructor. An instance
     * rebuilt through the no-arg constructor still sees that value.
     */
    private static String _uri = "";
    private RatingBar bar;
    /**
     * Star count from the user's last change, cast to int; 0 means no rating has been chosen.
     */
    private int barNum = 0;
    /**
     * Set only when the user confirms, and true only for exactly 5 stars.
     */
    private boolean isfiveStar = false;
    private final IEvaluateResultCallback _callback;
    private ImageView image_sore;
    private TextView txt_Tips;
    private Button btn_ensure;
    private Button btn_jump;
    private TextView txt_like;

    private RelativeLayout relativeLayout;
    private LinearLayout linearlayout_tips;

    /**
     * Framework recreation uses this; the caller's callback is gone then, so results reach no one.
     */
    public EvaluateDialog() {
        _callback = (msgId, msg) -> { };
    }

    public EvaluateDialog(Activity context, String uri, IEvaluateResultCallback callback) {
        super(context);
        _uri = uri;
        _callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_evluate_dialog, container, false);
    }


    public static void ShowDialog(Activity context, String uri, IEvaluateResultCallback callback) {
        EvaluateDialog dialog = new EvaluateDialog(context, uri, callback);
        FragmentTransaction ft = context.getFragmentManager().beginTransaction();
        dialog.show(ft, "EvaluateDialog");

    }

    @Override
    protected void initView(View v) {

        relativeLayout = v.findViewById(R.id.relative_btn);
        linearlayout_tips = v.findViewById(R.id.linearlayout_tips);
        // Starts on the tips panel; the button panel appears once a rating is confirmed.
        relativeLayout.setVisibility(View.GONE);
        linearlayout_tips.setVisibility(View.VISIBLE);
        image_sore = v.findViewById(R.id.ug_iamge_store);

        ImageButton button = v.findViewById(R.id.ug_btn_off);
        button.setOnClickListener(view -> {
            // Failure is reported before anything is recorded, so the callback fires even if the
            // request never completes.
            _callback.onEvaluateResult(1, "failed");
            //取消评价，记录用户是否取消
            if (barNum != 0) {
                EvaluateManager.getIntance().EvluateComment(_context, barNum, 0, "", new IApiListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        dismiss();
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        dismiss();
                    }
                });
            } else {
                dismiss();
            }
        });

        txt_like = v.findViewById(R.id.txt_like);
        txt_like.setText(String.format(ResourceUtils.getString(_context, "R.string.ug_10412"), ResourceUtils.getString(_context, "R.string.app_name")));
        bar = v.findViewById(R.id.ratingbar);
        // btn_ensure and txt_Tips are assigned later in initView. This works only because the
        // listener reacts to user input, which comes after initView has returned; programmatic
        // changes are ignored.
        bar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (fromUser) {
                // The cast truncates, so 4.5 stars becomes 4.
                barNum = (int) rating;
                btn_ensure.setVisibility(View.VISIBLE);
                txt_Tips.setVisibility(View.GONE);
            }

        });

        txt_Tips = v.findViewById(R.id.txt_tips);
        txt_Tips.setText(ResourceUtils.getString(_context, "R.string.ug_10411"));
        txt_Tips.setVisibility(View.VISIBLE);

        btn_ensure = v.findViewById(R.id.btn_sure);
        btn_ensure.setOnClickListener(view -> {
            linearlayout_tips.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);
            // Locks the bar so the confirmed rating cannot change during the next step.
            bar.setIsIndicator(true);
            isfiveStar = barNum == 5;
            if (isfiveStar) {
                image_sore.setVisibility(View.VISIBLE);
                btn_jump.setText(ResourceUtils.getString(_context, "R.string.ug_10410"));
                txt_like.setText(ResourceUtils.getString(_context, "R.string.ug_10413"));
            } else {
                image_sore.setVisibility(View.GONE);
                btn_jump.setText(ResourceUtils.getString(_context, "R.string.ug_10409"));
                txt_like.setText(ResourceUtils.getString(_context, "R.string.ug_10407"));
            }
        });
        // Hidden until the user picks a rating, which makes it visible.
        btn_ensure.setVisibility(View.GONE);


        Button btn_cancel = v.findViewById(R.id.btn_cancel);
        // Records the rating with flag 0, then reports 1 and closes whether recording succeeds or
        // fails.
        btn_cancel.setOnClickListener(view -> EvaluateManager.getIntance().EvluateComment(_context, barNum, 0, "", new IApiListener<String>() {
            @Override
            public void onSuccess(String data) {
                _callback.onEvaluateResult(1, "failed");
                dismiss();
            }

            @Override
            public void onFailed(int code, String message) {
                _callback.onEvaluateResult(1, "failed");
                dismiss();
            }
        }));

        btn_jump = v.findViewById(R.id.btn_jump);
        btn_jump.setOnClickListener(view -> {

            // isfiveStar is fixed by the confirm button, which must be pressed before this
            // button's panel is shown.
            if (isfiveStar) {
                EvaluateManager.getIntance().gotoEvaluate(_context, _uri, new EvaluateManager.IGotoStoreListener() {
                    @Override
                    public void onSuccess() {
                        // Success is reported once the store opens. The rating is then recorded
                        // with flag 1, and the dialog closes whatever the recording result.
                        _callback.onEvaluateResult(0, "success");
                        EvaluateManager.getIntance().EvluateComment(_context, barNum, 1, "", new IApiListener<String>() {
                            @Override
                            public void onSuccess(String data) {
                                dismiss();
                            }

                            @Override
                            public void onFailed(int code, String message) {
                                dismiss();
                            }
                        });


                    }

                    @Override
                    public void onFailed() {
                        // On failure the dialog stays open, so the user can retry or close it.
                        Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10414"), Toast.LENGTH_SHORT).show();
                        _callback.onEvaluateResult(1, "failed");
                    }
                });
            } else {

                // barNum, the uri and the same callback pass to the suggestion dialog, which
                // reports the final result.
                dismiss();
                EvaluateSuggestionDialog.ShowDiolog(_context, barNum, _uri, _callback);
            }


        });
    }
}
