package com.ug.sdk.service.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ug.sdk.data.UGOrder;

/**
 * @ClassName IPayComponent
 * @Describe 支付服务接口
 */
public interface IPayComponent {
    /**
     * 初始化
     * @param context
     */
    void init(Context context);

    /**
     * 支付
     * @param activity
     * @param data
     */
    void pay(Activity activity, UGOrder data);

    /**
     * 资源释放
     * @param context
     */
    void destroy(Context context);

    /**
     * Activity回调
     * @param activity
     */
    void onResume(Activity activity);

    /**
     * 检查订单
     * @param activity
     */
    void checkOrders(Activity activity);

    /**
     * 获取详细货币单位
     * @param code
     */
    void getDetailCurrencyCode(String code);

    /**
     * Activity回调使用
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * UGPayManager.pay() rejects a new payment while this returns true, together with its own
     * order-creating flag.
     */
    boolean isPaying();
}
