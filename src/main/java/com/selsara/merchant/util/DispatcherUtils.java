/*
 * Picks the next screen to show from cached login, material and bank-account flags, and asks the
 * server when the cached material or account state cannot decide it. forwardSplash and forward
 * check the cached flags in a fixed order. Unresolved material goes to requestMemberDetail, which
 * stores the returned Member and checks again, and hands off to requestGetAccounts when only a
 * bank account is missing. Each route that is followed through starts one activity and finishes
 * the calling one. Request failures go to onErrorExit, which finishes the caller and can log out.
 * The Activity is held by the callbacks and used after each request returns.
 */
package com.selsara.merchant.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.selsara.merchant.MainActivity;
import com.selsara.merchant.WelcomeActivity;
import com.selsara.merchant.bean.Member;
import com.selsara.merchant.net.BaseResponse;
import com.selsara.merchant.net.Callback;
import com.selsara.merchant.net.NetRequest;
import com.selsara.merchant.net.response.AccountResponse;
import com.selsara.merchant.ui.base.InfoCompleteActivity;
import com.selsara.merchant.ui.base.LoginActivity;
import com.selsara.merchant.ui.base.MaterialAuditActivity;
import com.selsara.merchant.ui.manage.AccountManageActivity;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class DispatcherUtils {
    /** 启动页分发 */
    public static void forwardSplash(Activity activity) {
        Intent intent = new Intent();
        SpUtil sp = SpUtil.getInstance(activity);
        boolean isLogin = sp.isLogin();
        boolean isMaterialComplete = sp.isMaterialComplete();
        boolean isMaterialApproved = sp.isMaterialApproved();
        boolean isSetBank = sp.isSetAccount();
        // All flags are read once here, so the branches below use these values even if the
        // preferences change during the call.
        boolean isWelcomeShown = sp.isWelcomeShown();
        // The checks run in a fixed order: welcome, then login, then completeness and approval,
        // then bank account. The first failing check decides the target screen.
        if (!isWelcomeShown) {
            intent.setClass(activity, WelcomeActivity.class);
        } else if (!isLogin) {
            intent.setClass(activity, LoginActivity.class);
        } else if (!isMaterialComplete || !isMaterialApproved) {
            // Material state is settled by the server rather than the cache, so nothing starts
            // here; the request's callback later starts the next screen and finishes this
            // activity.
            requestMemberDetail(activity);
            return;
        } else if (!isSetBank) {
            requestGetAccounts(activity);
            return;
        } else {
            intent.setClass(activity, MainActivity.class);
        }
        // Finishing the splash removes it from the back stack, so Back from the target screen does
        // not return to it.
        activity.startActivity(intent);
        activity.finish();
    }

    /** 根据登录及资料状态分发 */
    public static void forward(Activity activity) {
        // Same routing as forwardSplash without the welcome check, and MainActivity is opened with
        // extra flags.
        Intent intent = new Intent();
        SpUtil sp = SpUtil.getInstance(activity);
        boolean isLogin = sp.isLogin();
        boolean isMaterialApproved = sp.isMaterialApproved();
        boolean isMaterialComplete = sp.isMaterialComplete();
        boolean isSetBank = sp.isSetAccount();
        if (!isLogin) {
            intent.setClass(activity, LoginActivity.class);
        } else if (!isMaterialComplete || !isMaterialApproved) {
            requestMemberDetail(activity);
            return;
        } else if (!isSetBank) {
            requestGetAccounts(activity);
            return;
        } else {
            intent.setClass(activity, MainActivity.class);
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running MainActivity to the front
            // instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 获取用户详情
     */
    public static void requestMemberDetail(final Activity activity) {
        // Held as a final local so the anonymous callback can read it; the token, by contrast, is
        // read when getParams builds the map.
        final long belongObjId = SpUtil.getInstance(activity).getBelongObjId();
        String tag = "tag_request_member_detail";
        NetRequest.getInstance(activity).post(new Callback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(BaseResponse response) {
                Member member = response.getResponse(new TypeToken<Member>() {
                });
                // A null member starts nothing and leaves this activity open.
                if (member != null) {
                    SpUtil sp = SpUtil.getInstance(activity);
                    sp.setMember(member);
                    Intent intent = new Intent();
                    // These flags are read after setMember, so they can reflect the fetched member
                    // rather than the values cached before the request.
                    boolean isMaterialComplete = sp.isMaterialComplete();
                    if (!isMaterialComplete) {
                        intent.setClass(activity, InfoCompleteActivity.class);
                    } else {
                        boolean isApproved = sp.isMaterialApproved();
                        if (!isApproved) {
                            intent.setClass(activity, MaterialAuditActivity.class);
                        } else {
                            boolean isSetAccount = sp.isSetAccount();
                            if (!isSetAccount) {
                                // Returns without finishing; the accounts request's callback
                                // starts the next screen and finishes the activity.
                                requestGetAccounts(activity);
                                return;
                            } else {
                                intent.setClass(activity, MainActivity.class);
                            }
                        }
                    }
                    activity.startActivity(intent);
                    activity.finish();
                }
            }

            @Override
            public void onFailed(String msg) {
                onErrorExit(activity, msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mtd", "com.guocui.tty.api.web.MemberControllor.getMemberDetail");
                // Every parameter is sent as a string, so numeric ids go through Long.toString.
                params.put("belongObjId", Long.toString(belongObjId));
                params.put("token", SpUtil.getInstance(activity).getToken());
                return params;
            }
        }, tag);
    }

    private static void requestGetAccounts(final Activity activity) {
        final long belongObjId = SpUtil.getInstance(activity).getBelongObjId();
        String tag = "tag_request_get_accounts";
        NetRequest.getInstance(activity).post(new Callback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(BaseResponse response) {
                Intent intent = new Intent();
                AccountResponse accountResponse = response.getResponse(new TypeToken<AccountResponse>() {
                });
                // A null response, null rows or zero rows all count as no bank card, which sends
                // the user to AccountManageActivity with isFirstSetAccount set to true.
                if (accountResponse == null || accountResponse.rows == null || accountResponse.rows.size() <= 0) {
                    intent.setClass(activity, AccountManageActivity.class);
                    intent.putExtra("isFirstSetAccount", true);
                } else {
                    // Caching true lets the next forward or forwardSplash call skip this request
                    // and open MainActivity directly.
                    SpUtil.getInstance(activity).setAccount(true);
                    intent.setClass(activity, MainActivity.class);
                }
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onFailed(String msg) {
                onErrorExit(activity, msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mtd", "com.guocui.tty.api.web.BankCardController.getBankCards");
                params.put("belongObjId", Long.toString(belongObjId));
                params.put("memberType", "MERCHANT");
                // Only the first page is asked for, because a single row is enough to decide that
                // an account exists.
                params.put("pageNo", "1");
                params.put("pageSize", NetRequest.PAGE_SIZE_S);
                params.put("token", SpUtil.getInstance(activity).getToken());
                return params;
            }
        }, tag);
    }

    private static void onErrorExit(Activity activity, String msg) {
        // Only a message starting with "(00" logs the user out; for a null, empty or other message
        // the cache stays as it was, so the next routing takes the same path.
        if (!TextUtils.isEmpty(msg) && msg.startsWith("(00")) {
            SpUtil.getInstance(activity).logout();
        }
        activity.finish();
    }
}
