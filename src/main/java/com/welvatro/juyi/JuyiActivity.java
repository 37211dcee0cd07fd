/*
 * Base activity that plugs the app's own network worker into the Hema framework and narrows the
 * worker and application getters to the app's own types. When auto-login fails with the
 * invalid-login code, it finishes the activities tracked by XtomActivityManager and opens the
 * login screen. It also stores the chosen city name and id in shared preferences under fixed keys.
 * It creates one toast and one group-edit dialog on first use, and later calls reuse them.
 */
package com.welvatro.juyi;

import android.content.Intent;

import com.welvatro.hm_FrameWork.HemaActivity;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.activity.LoginActivity;
import com.welvatro.juyi.view.GroupEditDialog;
import com.welvatro.juyi.view.JuyiToast;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 基类Activity
 *
 */
public abstract class JuyiActivity extends HemaActivity {

    /**
     * Stays null until showGroupEditDialog first runs; it is public, so other code can reach the
     * same dialog instance.
     */
    public  GroupEditDialog groupEditDialog;
    @Override
    protected HemaNetWorker initNetWorker() {

        // The framework calls this to build the worker; the cast in getNetWorker depends on this
        // returning a JuyiNetWorker.
        return new JuyiNetWorker(mContext);
    }

    @Override
    public JuyiNetWorker getNetWorker() {

        return (JuyiNetWorker) super.getNetWorker();
    }

    @Override
    public JuyiApplication getApplicationContext() {

        return (JuyiApplication) super.getApplicationContext();
    }

    @Override
    public boolean onAutoLoginFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType, HemaBaseResult baseResult) {
        // Only failure type 0 is inspected, and within it only ERROR_LOGIN_INVALID; every other
        // combination falls through to return false.
        switch (failedType) {
            case 0:
                int error_code = baseResult.getError_code();
                switch (error_code) {
                    case HemaNetWorker.ERROR_LOGIN_INVALID:
                        // 登录失效，回到登录页
                        XtomActivityManager.finishAll();
                        Intent it = new Intent(mContext, LoginActivity.class);
                        // This is the only path that returns true, and it is reached after the
                        // login screen has been started.
                        startActivity(it);
                        return true;

                    default:
                        break;
                }

                break;

            default:
                break;
        }

        return false;
    }

    public void saveCityName(String cityName) {
        // Uses the key city_name, which getCityName reads back.
        XtomSharedPreferencesUtil.save(this, "city_name", cityName);
    }

    public String getCityName() {
        return XtomSharedPreferencesUtil.get(this, "city_name");
    }

    public void saveCityId(String cityId) {
        XtomSharedPreferencesUtil.save(this, "city_id", cityId);
    }

    public String getCityId() {
        return XtomSharedPreferencesUtil.get(this, "city_id");
    }

    private JuyiToast mToast;

    public void showJuyiToast(String msg) {
        // The toast is built on first use and then reused, so each later message replaces the text
        // on the same toast.
        if (mToast == null)
            mToast = new JuyiToast(mContext);
        mToast.setText(msg);
        mToast.show();
    }

    public void showGroupEditDialog(String hint,String textString, int type){
        // The dialog is created once and shown again with new hint, text and type on every later
        // call.
        if(groupEditDialog == null){
            groupEditDialog = new GroupEditDialog(mContext);
        }
        groupEditDialog.show(hint,textString,type);
    }


}
