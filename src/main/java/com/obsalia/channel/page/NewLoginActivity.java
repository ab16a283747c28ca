/*
 * Handles the result of a login screen that is reached by a route path, and decides where the user
 * goes after a successful login. In onCreate the activity stores the "from_page" source tag and an
 * optional PayProduct from the intent extras, and logs page-view analytics. When the login result
 * arrives, the session and lesson data are updated first. The stored source tag then selects one
 * branch: return a result code, finish, or open a pay screen. The other listener methods forward
 * tracking and page timing to AnalyticsManager.
 */
package com.obsalia.channel.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.seldetec.app.R;
import com.seldetec.common.db.LessonOnlineHelper;
import com.seldetec.common.utils.LoginManager;
import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.page.BaseActivity;
import com.seldetec.common.page.LoginResultListener;
import com.seldetec.up.stat.AnalyticsManager;
import com.obsalia.channel.model.PayProduct;

import org.json.JSONObject;

@Route(path = "/user/login")
public class NewLoginActivity extends BaseActivity implements LoginResultListener {

    /**
     * Source tag from the "from_page" extra; it stays null if the extra is absent, and then login
     * falls through to the payment-status check in onLoginResult.
     */
    private String fromPage;
    /**
     * Pay model carried in from the launching screen and passed on unchanged only in the branch
     * that opens RealPayActivity.
     */
    private PayProduct payModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageBackground(R.drawable.weixin_login_bg);

        Intent intent = getIntent();
        if (intent != null){
            fromPage = intent.getStringExtra("from_page");
            payModel = intent.getParcelableExtra("OBJ_PAY_MODEL");
            // The source event is sent only for a non-empty tag, but the plain page event below is
            // sent on every create.
            if (!TextUtils.isEmpty(fromPage)) {
                AnalyticsManager.getInstance().sendEvent("LOGIN_PAGE_WITH_SOURCE", fromPage);
            }
        }
        AnalyticsManager.getInstance().onEvent("PAGE_LOGIN");
    }



    @Override
    public void onLoginResult(JSONObject result) {
        // Login type, session fields and lesson sync are all updated before any branch runs, so
        // every destination screen already sees the logged-in state.
        LoginManager.getInstance().setLoginType("01");
        UserSession.updateFromLoginJson(this, result);
        LessonOnlineHelper.syncOnLogin(this);
        //根据来源页面处理登录结果
        if (String.valueOf(774).equals(fromPage)) {
            // Each comparison is written as String.valueOf(n).equals(fromPage), so a null fromPage
            // fails every source test instead of throwing. For example, a tag of "774" ends here
            // with result code 769.
            setResult(769);
            finish();
        } else if (String.valueOf(517).equals(fromPage)) {
            finish();
        } else if (String.valueOf(516).equals(fromPage)) {
            // Here and in the final else branch, the pay screen is opened without finishing, so
            // this activity stays on the back stack. The "from_login_page" extra tells the pay
            // screen which of the two flows launched it.
            Intent intent = new Intent(NewLoginActivity.this,PayPackageActivity.class);
            intent.putExtra("from_login_page", "tips_page");
            startActivityForResult(intent, 800);
            AnalyticsManager.getInstance().sendEvent("wechat_login_succeed", "tips");

        } else if (String.valueOf(518).equals(fromPage)) {
            setResult(770);
            finish();
        } else if (String.valueOf(519).equals(fromPage)) {
            setResult(771);
            finish();
        } else if (String.valueOf(776).equals(fromPage)) {
            // Unlike the 516 branch, this one uses the "FROM_PAGE" extra key and closes the login
            // screen right after starting the pay screen.
            Intent intent = new Intent(NewLoginActivity.this, PayPackageActivity.class);
            intent.putExtra("FROM_PAGE","back_dialog");
            startActivityForResult(intent, 800);
            finish();
        } else if (String.valueOf(775).equals(fromPage)) {
            // This is the only branch that forwards payModel, under the same "OBJ_PAY_MODEL" key
            // it was read from.
            Intent intent = new Intent(NewLoginActivity.this, RealPayActivity.class);
            intent.putExtra("FROM_PAGE","back_dialog");
            intent.putExtra("OBJ_PAY_MODEL",payModel);
            startActivityForResult(intent, 800);
            finish();
        } else if (UserSession.isPayed(this)){ // 登录成功之后判断是否订购
            Toast.makeText(this, R.string.migu_login_success, Toast.LENGTH_SHORT).show();
            setResult(769);
            finish();
            AnalyticsManager.getInstance().sendEvent("wechat_login_succeed", "pay");
        } else {
            Intent intent = new Intent(NewLoginActivity.this, PayPackageActivity.class);
            intent.putExtra("from_login_page", "login_page");
            startActivityForResult(intent, 800);
            AnalyticsManager.getInstance().sendEvent("wechat_login_succeed", "no_pay");
        }
    }

    /**
     * Forwards tracking and page timing from the login flow straight to AnalyticsManager, with
     * this activity as the page context.
     */
    @Override
    public void onTrackEvent(String event, String params) {
        AnalyticsManager.getInstance().sendEvent(event, params);
    }

    @Override
    public void onPageStart(String pageName) {
        AnalyticsManager.getInstance().onPageStart(this, pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        AnalyticsManager.getInstance().onPageEnd(this, pageName);
    }
}
