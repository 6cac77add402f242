/*
 * A Timer runs run on a background thread, so run posts the dialog to the activity's UI thread. It
 * then cancels the Timer passed to the constructor, so the task fires at most once even if
 * scheduled to repeat.
 */
package com.ug.sdk.service.certification;

import android.app.Activity;

import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时任务：弹出提示框，点击确认后关闭activity并退出游戏，随后取消计时器。
 */
public class CertificationTask extends TimerTask {
    private  Activity _context;
    private Timer timer;
    public CertificationTask(Timer _timer, Activity activity)
    {
        this.timer= _timer;
        this._context = activity;
    }
    /**
     * Leaves the timer and activity null, so run would throw; scheduling needs the two-argument
     * constructor.
     */
    public CertificationTask()
    {
    }
    @Override
    public void run() {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = ResourceUtils.getString(_context, "R.string.ug_10304");
                String content = ResourceUtils.getString(_context, "R.string.ug_10210");
                String ok = ResourceUtils.getString(_context, "R.string.ug_10013");

                CommonTipsDialog.ResultCallBack okBtnClick = new CommonTipsDialog.ResultCallBack() {
                    @Override
                    public void clickcallback() {

                        _context.finish();
                        // System.exit(0) ends the whole process after finish.
                        System.exit(0);
                        // 关闭退出游戏
                    }
                };
                CommonTipsDialog.showDialog(_context, title, content, okBtnClick, null, ok, "");
            }
        });

        // Runs right after the dialog is posted, before it is shown, and stops any later runs of
        // this timer.
        timer.cancel();
    }
}
