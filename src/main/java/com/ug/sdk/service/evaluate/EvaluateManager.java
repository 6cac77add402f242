/*
 * Sends a player's rating comment to the server and sends players to the store, either by opening
 * a given URI in the store app or by starting the Play Core in-app rating flow. Access goes
 * through one lazily created instance.
 */
package com.ug.sdk.service.evaluate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;

public class EvaluateManager {
    private static EvaluateManager instance;

    public static EvaluateManager getIntance() {
        if (instance == null)
        {
            instance = new EvaluateManager();
        }
        return instance;
    }


    public void EvluateComment(Activity context, int _play_time, int _right_level, String _content,
                               IApiListener<String> _listener) {

        UGUser user = SDKManager.getInstance().getLoginedUser();
        // Without a logged-in user the request is never sent, and the listener gets -2 and an
        // empty message at once.
        if (user == null) {
            _listener.onFailed(-2, "");
        } else {
            UserApi.EvluateComment(context, user.getUid(), _play_time, _right_level, _content, _listener);
        }
    }



    public void gotoEvaluate(final Activity context, final String _uri, final IGotoStoreListener listener) {
        // The intent is started on the UI thread, so the listener is also called on that thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse(_uri);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Limits the intent to the com.android.vending app. If no activity can handle
                    // it, startActivity throws and the catch reports onFailed.
                    intent.setPackage("com.android.vending");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e("ugsdk", "gotoevaluate" + e.toString());
                    listener.onFailed();
                    // Returning here stops onSuccess from also firing after a failure. Success
                    // only means the activity was started.
                    return;
                }

                listener.onSuccess();
            }
        });
    }

    /**
     * Starts the Play Core rating flow with no result sent to the caller. If requesting the flow
     * info fails, nothing is launched and nothing is logged.
     */
    public void gotoEvaluate(final Activity context){
        ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(context,reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                   if(flowTask.isSuccessful()){}
                });
            }
        });
    }

    public interface IGotoStoreListener{
        void onSuccess();

        void onFailed();
    }
}
