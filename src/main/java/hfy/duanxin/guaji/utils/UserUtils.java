/*
 * Signs users in, re-validates a stored token, registers new accounts and signs out, each by
 * posting form parameters with OkGo and reading a JSON reply with Success, Msg and Data fields.
 * Successful sign-in and registration copy the returned account fields into the shared UserInfo
 * object, and sign-in also stores default templates through setTemplate and marks HfyApplication
 * as logged in. Screen changes run from the OkGo callbacks, so they happen only after the reply
 * arrives. defaultLogin relies on a token that an earlier login or register call has saved in
 * UserInfo, and loginOut sends that same token.
 */
package hfy.duanxin.guaji.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import hfy.duanxin.guaji.Login;
import hfy.duanxin.guaji.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class UserUtils {
    private String loginUrl = "https://service.example/GuaJiApi/UserMsg/Login";
    private String registerUrl = "https://service.example/GuaJiApi/UserMsg/Register";
    private String loginOutUrl = "https://service.example/GuaJiApi/UserMsg/LoginOut";
    /**
     * Sent as the appId parameter and included in every request signature, so the value sent and
     * the value signed always match.
     */
    private String appId = "YOUR_APP_ID";
    /**
     * Used for dialogs and for starting activities. login and register cast it to Activity to hide
     * the keyboard, so callers of those two methods must pass an Activity or the cast throws
     * ClassCastException.
     */
    private Context context;
    /**
     * Holds the same object as HfyApplication.userInfo at construction time, so setLoginInfo and
     * the template setters called here change the application-wide state.
     */
    public UserInfo userInfo;
    public UserUtils(Context context){
        this.context = context;
        userInfo = HfyApplication.userInfo;
    }

    /**
     * Checks the input locally, then posts the credentials. Only a reply with Success true changes
     * state or navigates; any other reply shows the server's Msg in an alert.
     */
    public void login(String username, String password){
        HfyApplication.hideKeyboard((Activity) context);
        if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
            // A non-empty username that fails the phone-number check stops here with an alert,
            // before any request is sent.
            if (!CommentUtil.isPhoneNumber(username)) {
                CustomDialog.showAlterDialog(context, "请填写正确的手机号码", null);
                return;
            }
            // Formatted once and reused, because the same string must appear both in the time
            // parameter and inside the signature; with second precision, two separate calls could
            // differ.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // The signed text is each sent parameter name followed by its value, in alphabetical
            // key order (appId, password, time, username), then the fixed salt. It is hashed with
            // MD5Util and uppercased, so adding or renaming a parameter means changing this string
            // in the same order.
            String loginSign = MD5Util.getMD5("appId"+appId+"password"+password+"time"+date+"username"+username+"YOUR_SIGN_SALT", 32).toUpperCase();
            OkGo.<String>post(loginUrl)
                    .params("appId", appId)
                    .params("username", username)
                    .params("password", password)
                    .params("time", date)
                    .params("sign", loginSign)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            com.alibaba.fastjson.JSONObject json = JSON.parseObject(new String(body));
                            boolean Success = json.getBoolean("Success");
                            String Msg = json.getString("Msg");
                            String Data = json.getString("Data");
                            if(Success){
                                org.json.JSONObject jsonObject = null;
                                try {
                                    // All fields are read before setLoginInfo, so a missing field
                                    // throws JSONException here and leaves UserInfo unchanged. The
                                    // stored password comes from the method argument, because the
                                    // reply's fields don't include one.
                                    jsonObject = new org.json.JSONObject(new String(Data));
                                    String username = jsonObject.getString("username");
                                    String token = jsonObject.getString("token");
                                    String userid = jsonObject.getString("userid");
                                    String isUsedPoint = jsonObject.getString("isusedpoint");
                                    String remainPoint = jsonObject.getString("remainpoint");
                                    String isQFCationPassed = jsonObject.getString("isQFCationPassed");
                                    String userNature = jsonObject.getString("userNature");
                                    String rejectReason = jsonObject.getString("rejectreason");
                                    userInfo.setLoginInfo(username, password, token, userid, remainPoint, isUsedPoint, isQFCationPassed, userNature, rejectReason);
                                    // Runs after setLoginInfo, so a reply without defaultTemplate
                                    // still updates the account fields but skips the isLogin flag,
                                    // the screen change and keepLive.
                                    JSONArray jsonArray = jsonObject.getJSONArray("defaultTemplate");
                                    setTemplate(jsonArray);
                                    HfyApplication.isLogin = true;
                                    Intent intent = new Intent();
                                    // NEW_TASK with CLEAR_TASK makes MainActivity the only
                                    // activity in a fresh task, so Back can't return to the login
                                    // screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.setClass(context, MainActivity.class);
                                    context.startActivity(intent);
                                    // Called after isLogin is set to true, so that flag already
                                    // reads true by the time keepLive runs.
                                    HfyApplication.keepLive(context);
                                } catch (JSONException e) {
                                    // A malformed Data payload is only logged; the user sees no
                                    // dialog and stays on the current screen.
                                    e.printStackTrace();
                                }
                            }else{
                                CustomDialog.showAlterDialog(context, Msg, null);
                            }
                        }
                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // Covers transport failures and non-success HTTP responses; the
                            // server's Msg is not available on this path.
                            CustomDialog.showAlterDialog(context, "网络错误", null);
                        }
                    });
        }else{
            CustomDialog.showAlterDialog(context, "用户名和密码不能为空", null);
        }
    }

    /**
     * Re-authenticates silently with the token and username saved in UserInfo. With an empty token
     * it sends nothing and does nothing. isJump decides whether a successful check also opens
     * MainActivity.
     */
    public void defaultLogin(final boolean isJump){
        final String username = userInfo.getUsername();
        String token = userInfo.getToken();
        final String password = userInfo.getPassword();
        if(!TextUtils.isEmpty(token)){
            //去服务器校验登录
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // Collects the signed parameters in a map so the signature can be built by sorting
            // keys instead of writing out the order by hand.
            Map<String, String> param = new HashMap<>();
            param.put("appId", appId);
            // An empty password is both signed and sent, so the token alone identifies the
            // session.
            param.put("password", "");
            param.put("username", username);
            param.put("token", token);
            param.put("time", date);
            // sign over the parameters sorted by key
            Object[] keys = param.keySet().toArray();
            // The keys are Strings, so natural ordering gives appId, password, time, token,
            // username. For example, loginStr becomes "appId" + appId + "password" + "time" + date
            // + "token" + token + "username" + username; the empty password adds only its key.
            Arrays.sort(keys);
            String loginStr = "";
            for (Object key : keys) {
                loginStr = loginStr + key + param.get(key);
            }
            String loginSign = MD5Util.getMD5(loginStr + "YOUR_SIGN_SALT", 32).toUpperCase();
            // Posts the same parameters that went into the map. The request is tagged with this
            // instance, unlike the one in login.
            OkGo.<String>post(loginUrl)
                    .tag(this)
                    .params("appId", appId)
                    .params("username", username)
                    .params("password", "")
                    .params("time", date)
                    .params("sign", loginSign)
                    .params("token", token)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            com.alibaba.fastjson.JSONObject json = JSON.parseObject(new String(body));
                            boolean Success = json.getBoolean("Success");
                            String Msg = json.getString("Msg");
                            String Data = json.getString("Data");
                            if(Success){
                                try {
                                    org.json.JSONObject jsonObject = new org.json.JSONObject(new String(Data));
                                    String username = jsonObject.getString("username");
                                    String token = jsonObject.getString("token");
                                    String userid = jsonObject.getString("userid");
                                    String remainPoint = jsonObject.getString("remainpoint");
                                    String isUsedPoint = jsonObject.getString("isusedpoint");
                                    String isQFCationPassed = jsonObject.getString("isQFCationPassed");
                                    String userNature = jsonObject.getString("userNature");
                                    String rejectReason = jsonObject.getString("rejectreason");
                                    // password is the value captured from UserInfo before the
                                    // request, so the locally saved password carries over into the
                                    // refreshed record.
                                    userInfo.setLoginInfo(username, password, token, userid, remainPoint, isUsedPoint, isQFCationPassed, userNature, rejectReason);
                                    JSONArray jsonArray = jsonObject.getJSONArray("defaultTemplate");
                                    setTemplate(jsonArray);
                                    HfyApplication.isLogin = true;
                                    // Starts MainActivity without task flags, so it is pushed on
                                    // top of the caller's stack; this relies on context being an
                                    // Activity.
                                    if(isJump){
                                        Intent intent = new Intent();
                                        intent.setClass(context, MainActivity.class);
                                        context.startActivity(intent);
                                    }
                                    HfyApplication.keepLive(context);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                // Any reply with Success false sends the user to the Login screen
                                // in a cleared task, discarding every open screen.
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.setClass(context, Login.class);
                                context.startActivity(intent);
                            }
                        }
                        @Override
                        public void onError(Response<String> response) {
                            // Network errors are ignored, so the user stays where they are and
                            // isLogin is not changed.
                            super.onError(response);
                        }
                    });
        }
    }

    /**
     * Checks that all three fields are present, that the username is a phone number and that the
     * password has at least 6 characters. Only then does it post the signed registration.
     */
    public void register(final String username, final String code, final String password){
        HfyApplication.hideKeyboard((Activity) context);
        if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(password)){
            if (!CommentUtil.isPhoneNumber(username)) {
                CustomDialog.showAlterDialog(context, "请填写正确的手机号码", null);
                return;
            }else if(password.length() < 6){
                CustomDialog.showAlterDialog(context, "您输入的密码长度不能少于6位", null);
                return;
            }
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // Signed in alphabetical key order (appId, code, password, time, username) followed by
            // the salt, matching the login signing scheme with code added.
            String registSign = MD5Util.getMD5("appId"+appId+"code"+code+"password"+password+"time"+date+"username"+username+"YOUR_SIGN_SALT", 32).toUpperCase();
            OkGo.<String>post(registerUrl)
                    .tag(this)
                    .params("appId", appId)
                    .params("time", date)
                    .params("username", username)
                    .params("code", code)
                    .params("password", password)
                    .params("sign", registSign)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            com.alibaba.fastjson.JSONObject json = JSON.parseObject(new String(body));
                            boolean Success = json.getBoolean("Success");
                            String Msg = json.getString("Msg");
                            String Data = json.getString("Data");
                            if(Success){
                                org.json.JSONObject jsonObject = null;
                                try {
                                    jsonObject = new org.json.JSONObject(new String(Data));
                                    String username = jsonObject.getString("username");
                                    String token = jsonObject.getString("token");
                                    String userid = jsonObject.getString("userid");
                                    String remainPoint = jsonObject.getString("remainpoint");
                                    String isUsedPoint = jsonObject.getString("isusedpoint");
                                    String isQFCationPassed = jsonObject.getString("isQFCationPassed");
                                    String userNature = jsonObject.getString("userNature");
                                    String rejectReason = jsonObject.getString("rejectreason");
                                    // Saves the new account like a login does, but unlike login it
                                    // doesn't call setTemplate, doesn't set HfyApplication.isLogin
                                    // and doesn't call keepLive.
                                    userInfo.setLoginInfo(username, password, token, userid, remainPoint, isUsedPoint, isQFCationPassed, userNature, rejectReason);
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.setClass(context, MainActivity.class);
                                    context.startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                CustomDialog.showAlterDialog(context, Msg, null);
                            }
                        }
                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            CustomDialog.showAlterDialog(context, "网络错误", null);
                        }
                    });
        }else{
            CustomDialog.showAlterDialog(context, "请将信息填写完整", null);
        }
    }

    /**
     * Posts the saved token and username without a timestamp or signature. UserInfo is not cleared
     * here, so the stored token stays in place after sign-out.
     */
    public void loginOut(){
        OkGo.<String>post(loginOutUrl)
                .tag(this)
                .params("token", userInfo.getToken())
                .params("username", userInfo.getUsername())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        com.alibaba.fastjson.JSONObject json = JSON.parseObject(new String(body));
                        boolean Success = json.getBoolean("Success");
                        String Msg = json.getString("Msg");
                        if(Success){
                            Toast.makeText(context, "退出登录成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            // Opens Login without task flags, so earlier activities remain on the
                            // back stack under it.
                            intent.setClass(context, Login.class);
                            context.startActivity(intent);
                        }else{
                            // Only a failure message that starts with this prefix clears the task
                            // and forces the Login screen; other failures leave the user where
                            // they are with no message.
                            if(Msg.startsWith("Token失效")){
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.setClass(context, Login.class);
                                context.startActivity(intent);
                            }
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Saves each default template entry under its type: 1, 2 and 3 go to the three UserInfo
     * setters, and other types are skipped. A null or empty array does nothing.
     */
    public void setTemplate(JSONArray jsonArray){
        if(jsonArray != null && jsonArray.length() > 0){
            try{
                for(int i = 0; i < jsonArray.length(); i++){
                    org.json.JSONObject object = jsonArray.getJSONObject(i);
                    int templateType = object.getInt("templatetype");
                    String signId = object.getString("signid");
                    String sign = object.getString("sign");
                    String templateId = object.getString("templateid");
                    String tmpContent = object.getString("tmpContent");
                    // A template id of "0" is stored as an empty string.
                    if(templateId.equals("0")){
                        templateId = "";
                    }
                    if(templateType == 1){
                        // The last two arguments are always passed as empty strings for all three
                        // template types.
                        userInfo.setCallToTemplateInfo(signId, sign, templateId, tmpContent, "", "");
                    }else if(templateType == 2){
                        userInfo.setCallTemplateInfo(signId, sign, templateId, tmpContent, "", "");
                    }else if(templateType == 3){
                        userInfo.setNoCallTemplateInfo(signId, sign, templateId, tmpContent, "", "");
                    }
                }
            }catch (Exception e){}
        }
    }

}
