/*
 * Holds the signed-in account's login, points and identity-check fields, plus three parallel
 * groups (call, callTo, noCall) of sign, template, status and reject reason. Each field is
 * mirrored into LocalStorage under a key equal to its name. Every setter writes the field and the
 * stored copy together, init reads the stored copies back, and getPoint and getIsFirstOpen re-read
 * storage on every call. Setters pass the context field to LocalStorage, and the no-argument
 * constructor leaves that field null. loginOut blanks most fields and then clears storage.
 */
package hfy.duanxin.guaji.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class UserInfo {
    private String userid;
    private String username;
    private String password;
    private String token;
    private String qiandaoDate;
    private String userNature; //用户性质
    private String rejectReason; //原因,当前身份认证被驳回原因

    private String point;   //当前积分
    private String isusedpoint;
    private String isQFCationPassed;


    /**
     * The sign and template fields start as empty strings, so their getters and isHavePassTemp see
     * non-null values before init or a setter runs. The status and reject-reason fields start as
     * null instead.
     */
    private String callSignId = "";
    private String callSign = "";
    private String callToSignId = "";
    private String callToSign = "";
    private String noCallSignId = "";
    private String noCallSign = "";

    private String callTemplateId = "";
    private String callToTemplateId = "";
    private String noCallTemplateId = "";
    private String callTemplateCon = "";
    private String callToTemplateCon = "";
    private String noCallTemplateCon = "";

    private String callStatus;
    private String callRejectreason;

    private String callToStatus;
    private String callToRejectreason;

    private String noCallStatus;
    private String noCallRejectreason;

    /**
     * Kept as text and read back with "true" when the stored key is absent.
     */
    private String isFirstOpen; //判断是否第一次打开程序


    /**
     * Every setter, and also getPoint, getIsFirstOpen and amount, reach LocalStorage through this
     * field.
     */
    private Context context;

    /**
     * Leaves context null, so only getters that return plain fields avoid passing a null context
     * to LocalStorage.
     */
    public UserInfo() {}

    //构造函数1
    public UserInfo(Context context) {
        // The context is assigned before init, so later setters persist through the same context.
        this.context = context;
        init(context);
    }

    //构造函数2
    public UserInfo(Context context, String username, String password, String token, String userid, String point,
                    String isusedpoint, String isQFCationPassed, String userNature, String rejectReason,
                    String callSignId, String callToSignId, String noCallSignId,
                    String callTemplateId, String callToTemplateId, String noCallTemplateId,
                    String callSign, String callToSign, String noCallSign,
                    String callTemplateCon, String callToTemplateCon, String noCallTemplateCon,
                    String callStatus, String callToStatus, String noCallStatus,
                    String callRejectreason, String callToRejectreason, String noCallRejectreason,
                    String isFirstOpen) {
        // The context must be assigned first because each group setter below writes to
        // LocalStorage through it. Building with this constructor therefore overwrites the stored
        // values of all four groups and isFirstOpen.
        this.context = context;
        setLoginInfo(username, password, token, userid, point, isusedpoint, isQFCationPassed, userNature, rejectReason);
        setCallTemplateInfo(callSignId, callSign, callTemplateId, callTemplateCon, callStatus, callRejectreason);
        setCallToTemplateInfo(callToSignId, callToSign, callToTemplateId, callToTemplateCon, callToStatus, callToRejectreason);
        setNoCallTemplateInfo(noCallSignId, noCallSign, noCallTemplateId, noCallTemplateCon, noCallStatus, noCallRejectreason);

        setIsFirstOpen(isFirstOpen);
    }

    //检测是否有签名和模板
    public boolean isHavePassTemp(){
        // Returns true if any of the three groups has template content. TextUtils.isEmpty counts
        // null as empty, so null content counts as absent.
        return !TextUtils.isEmpty(callTemplateCon) || !TextUtils.isEmpty(callToTemplateCon) || !TextUtils.isEmpty(noCallTemplateCon);
    }


    // 各种get
    public String getUsername() {
        return username;
    }
    public String getPassword() {
        return password;
    }
    public String getToken() {
        return token == null ? "" : token;
    }
    public String getUserid() {
        return userid;
    }
    public String getPoint() {
        // Re-reads storage on every call and overwrites the field, so values written by amount or
        // setPoint are seen here. A missing key and a stored empty string both return "0".
        point = LocalStorage.get(context, "point", "0").toString();
        if (point.length()<1) point = "0";
        return point;
    }
    public String getQiandaoDate() {
        return qiandaoDate;
    }

    public String getIsusedpoint() {
        return isusedpoint;
    }
    public String getIsQFCationPassed() {
        return isQFCationPassed;
    }
    public String getUserNature() {
        return userNature;
    }
    public String getRejectReason() {
        return rejectReason;
    }

    public String getCallSignId() {
        // The sign and template-id getters turn null into "". The template-content and
        // reject-reason getters return the field as is, which may be null.
        return callSignId == null ? "" : callSignId;
    }
    public String getCallToSignId() {
        return callToSignId == null ? "" : callToSignId;
    }
    public String getNoCallSignId() {
        return noCallSignId == null ? "" : noCallSignId;
    }
    public String getCallSign() {
        return callSign == null ? "" : callSign;
    }
    public String getCallToSign() {
        return callToSign == null ? "" : callToSign;
    }
    public String getNoCallSign() {
        return noCallSign == null ? "" : noCallSign;
    }
    public String getCallTemplateId() {
        return callTemplateId == null ? "" : callTemplateId;
    }
    public String getCallToTemplateId() {
        return callToTemplateId == null ? "" : callToTemplateId;
    }
    public String getNoCallTemplateId() {
        return noCallTemplateId == null ? "" : noCallTemplateId;
    }
    public String getCallTemplateCon() {
        return callTemplateCon;
    }
    public String getCallToTemplateCon() {
        return callToTemplateCon;
    }
    public String getNoCallTemplateCon() {
        return noCallTemplateCon;
    }
    public String getCallStatus() {
        // The status getters turn a null field into "0". After init, a missing stored status is ""
        // rather than null, so "" is returned in that case.
        return callStatus == null ? "0" : callStatus;
    }
    public String getCallToStatus() {
        return callToStatus == null ? "0" : callToStatus;
    }
    public String getNoCallStatus() {
        return noCallStatus == null ? "0" : noCallStatus;
    }
    public String getCallRejectreason() {
        return callRejectreason;
    }
    public String getCallToRejectreason() {
        return callToRejectreason;
    }
    public String getNoCallRejectreason() {
        return noCallRejectreason;
    }

    public String getIsFirstOpen() {
        // Reads storage on every call, using "true" as the default when the key is missing.
        isFirstOpen = LocalStorage.get(context, "isFirstOpen", "true").toString();
        return isFirstOpen;
    }


    //从缓存中重新配置对象
    public void init(Context context) {
        // Nothing else is loaded unless a non-empty username is stored. With no saved login, the
        // other fields keep their initial values, null or "".
        username = LocalStorage.get(context, "username", "").toString();
        if (!username.equals("")) {
            password = LocalStorage.get(context, "password", "").toString();
            token = LocalStorage.get(context, "token", "").toString();
            userid = LocalStorage.get(context, "userid", "").toString();
            // point defaults to "" here. getPoint, pointMinus1 and amount all treat that as 0.
            point = LocalStorage.get(context, "point", "").toString();
            isusedpoint = LocalStorage.get(context, "isusedpoint", "").toString();
            isQFCationPassed = LocalStorage.get(context, "isQFCationPassed", "").toString();
            userNature = LocalStorage.get(context, "userNature", "").toString();
            rejectReason = LocalStorage.get(context, "rejectReason", "").toString();
            qiandaoDate = LocalStorage.get(context, "qiandaoDate", "").toString();

            callSignId = LocalStorage.get(context, "callSignId", "").toString();
            callSign = LocalStorage.get(context, "callSign", "").toString();
            callTemplateId = LocalStorage.get(context, "callTemplateId", "").toString();
            callTemplateCon = LocalStorage.get(context, "callTemplateCon", "").toString();
            callStatus = LocalStorage.get(context, "callStatus", "").toString();
            callRejectreason = LocalStorage.get(context, "callRejectreason", "").toString();

            callToSignId = LocalStorage.get(context, "callToSignId", "").toString();
            callToSign = LocalStorage.get(context, "callToSign", "").toString();
            callToTemplateId = LocalStorage.get(context, "callToTemplateId", "").toString();
            callToTemplateCon = LocalStorage.get(context, "callToTemplateCon", "").toString();
            callToStatus = LocalStorage.get(context, "callToStatus", "").toString();
            callToRejectreason = LocalStorage.get(context, "callToRejectreason", "").toString();

            noCallSignId = LocalStorage.get(context, "noCallSignId", "").toString();
            noCallSign = LocalStorage.get(context, "noCallSign", "").toString();
            noCallTemplateId = LocalStorage.get(context, "noCallTemplateId", "").toString();
            noCallTemplateCon = LocalStorage.get(context, "noCallTemplateCon", "").toString();
            noCallStatus = LocalStorage.get(context, "noCallStatus", "").toString();
            noCallRejectreason = LocalStorage.get(context, "noCallRejectreason", "").toString();

            isFirstOpen = LocalStorage.get(context, "isFirstOpen", "true").toString();
        }
    }

    //登录、注册
    public void setLoginInfo(String username, String password, String token, String userid, String point,
                             String isusedpoint, String isQFCationPassed, String userNature, String rejectReason) {
        // Delegates using this object's context field.
        setLoginInfo(context, username, password, token, userid, point, isusedpoint, isQFCationPassed, userNature, rejectReason);
    }
    /**
     * This overload writes to storage through the given context but updates this object's fields.
     * It sets nine values and leaves qiandaoDate, the template groups and isFirstOpen alone.
     */
    public void setLoginInfo(Context context, String username, String password, String token, String userid, String point,
                             String isusedpoint, String isQFCationPassed, String userNature, String rejectReason) {
        this.username = username;
        this.password = password;
        this.token = token;
        this.userid = userid;
        this.point = point;
        this.isusedpoint = isusedpoint;
        this.isQFCationPassed = isQFCationPassed;
        this.userNature = userNature;
        this.rejectReason = rejectReason;
        LocalStorage.put(context, "username", username);
        LocalStorage.put(context, "password", password);
        LocalStorage.put(context, "token", token);
        LocalStorage.put(context, "userid", userid);
        LocalStorage.put(context, "point", point);
        LocalStorage.put(context, "isusedpoint", isusedpoint);
        LocalStorage.put(context, "isQFCationPassed", isQFCationPassed);
        LocalStorage.put(context, "userNature", userNature);
        LocalStorage.put(context, "rejectReason", rejectReason);
    }


    /**
     * Updates the verification result, user nature and rejection reason together, so the three
     * stored keys change as one.
     */
    public void setIsQFCationPassed(String isQFCationPassed, String userNature, String rejectReason) {
        this.isQFCationPassed = isQFCationPassed;
        this.userNature = userNature;
        this.rejectReason = rejectReason;
        LocalStorage.put(context, "isQFCationPassed", isQFCationPassed);
        LocalStorage.put(context, "userNature", userNature);
        LocalStorage.put(context, "rejectReason", rejectReason);
    }

    /**
     * Each template-group setter replaces all six values of its group, in memory and in storage.
     * The three groups use distinct key prefixes, so setting one leaves the other two untouched.
     */
    public void setCallTemplateInfo(String callSignId, String callSign,
                                    String callTemplateId, String callTemplateCon,
                                    String callStatus, String callRejectreason) {
        this.callSignId = callSignId;
        this.callSign = callSign;
        this.callTemplateId = callTemplateId;
        this.callTemplateCon = callTemplateCon;
        this.callStatus = callStatus;
        this.callRejectreason = callRejectreason;
        LocalStorage.put(context, "callSignId", callSignId);
        LocalStorage.put(context, "callSign", callSign);
        LocalStorage.put(context, "callTemplateId", callTemplateId);
        LocalStorage.put(context, "callTemplateCon", callTemplateCon);
        LocalStorage.put(context, "callStatus", callStatus);
        LocalStorage.put(context, "callRejectreason", callRejectreason);
    }
    public void setCallToTemplateInfo(String callToSignId, String callToSign,
                                        String callToTemplateId, String callToTemplateCon,
                                        String callToStatus, String callToRejectreason) {
        this.callToSignId = callToSignId;
        this.callToSign = callToSign;

        this.callToTemplateId = callToTemplateId;
        this.callToTemplateCon = callToTemplateCon;
        this.callToStatus = callToStatus;
        this.callToRejectreason = callToRejectreason;
        LocalStorage.put(context, "callToSignId", callToSignId);
        LocalStorage.put(context, "callToSign", callToSign);
        LocalStorage.put(context, "callToTemplateId", callToTemplateId);
        LocalStorage.put(context, "callToTemplateCon", callToTemplateCon);
        LocalStorage.put(context, "callToStatus", callToStatus);
        LocalStorage.put(context, "callToRejectreason", callToRejectreason);
    }
    public void setNoCallTemplateInfo(String noCallSignId, String noCallSign,
                                      String noCallTemplateId, String noCallTemplateCon,
                                      String noCallStatus, String noCallRejectreason) {
        this.noCallSignId = noCallSignId;
        this.noCallSign = noCallSign;

        this.noCallTemplateId = noCallTemplateId;
        this.noCallTemplateCon = noCallTemplateCon;
        this.noCallStatus = noCallStatus;
        this.noCallRejectreason = noCallRejectreason;
        LocalStorage.put(context, "noCallSignId", noCallSignId);
        LocalStorage.put(context, "noCallSign", noCallSign);
        LocalStorage.put(context, "noCallTemplateId", noCallTemplateId);
        LocalStorage.put(context, "noCallTemplateCon", noCallTemplateCon);
        LocalStorage.put(context, "noCallStatus", noCallStatus);
        LocalStorage.put(context, "noCallRejectreason", noCallRejectreason);
    }

    //修改用户积分
    public void setPoint(String point) {
        // Stores the text without checking that it is numeric. pointMinus1 and amount later parse
        // it with Integer.parseInt.
        this.point = point;
        LocalStorage.put(context, "point", point);
    }
    //使用/扣除一次积分（没有积分时按0）
    public void pointMinus1() {
        // Works from the in-memory field, not from storage as getPoint and amount do. Non-numeric
        // text throws NumberFormatException.
        int point_n = TextUtils.isEmpty(point) ? 0 : Integer.parseInt(point);
        // The count never goes below zero. "3" becomes "2", while "0" or an empty value leaves
        // both the field and storage unchanged.
        if (point_n > 0) {
            point = String.valueOf(point_n - 1);
            LocalStorage.put(context, "point", point);
        }
    }
    /**
     * qiandaoDate is written only here and read back only by init. setLoginInfo and loginOut do
     * not touch the field.
     */
    public void setQiandaoDate(String qiandaoDate) {
        this.qiandaoDate = qiandaoDate;
        LocalStorage.put(context, "qiandaoDate", qiandaoDate);
    }

    public void setIsFirstOpen(String isFirstOpen) {
        this.isFirstOpen = isFirstOpen;
        LocalStorage.put(context, "isFirstOpen", isFirstOpen);
    }

    //按编号增加积分，未列出的编号不增加（没有积分时按0）
    public void amount(Integer key) {
        // Starts from the stored value rather than the field, and treats a missing or empty value
        // as 0.
        String temp = LocalStorage.get(context, "point", "0").toString();

        Integer point = TextUtils.isEmpty(temp) ? 0 : Integer.parseInt(temp);

        // key must be non-null because the switch unboxes it. For example, a stored "100" with key
        // 31 becomes "600". An unlisted key adds nothing but still rewrites storage below, so a
        // stored "" becomes "0".
        switch (key) {
            case 0:
                point += 11;
                break;
            case 31:
                point += 500;
                break;
            case 32:
                point += 2000;
                break;
            case 33:
                point += 5000;
                break;
            case 34:
                point += 10000;
                break;
            case 45:
                point += 18888;
                break;
            case 46:
                point += 46888;
                break;
        }

        // Storage and field receive the same text, so getPoint and pointMinus1 agree afterwards.
        LocalStorage.put(context, "point", point.toString());
        this.point = point.toString();
        Log.d("guaji", String.valueOf(point));
    }

    //登出
    public void loginOut() {
        // These fields keep their in-memory values: username, rejectReason, qiandaoDate, the three
        // status and reject-reason pairs, and isFirstOpen. Only their stored copies are affected,
        // through LocalStorage.clear below.
        this.password = "";
        this.token = "";
        this.userid = "";
        this.point = "";
        this.isusedpoint = "";
        this.isQFCationPassed = "";
        this.userNature = "";

        this.callSignId = "";
        this.callToSignId = "";
        this.noCallSignId = "";

        this.callSign = "";
        this.callToSign = "";
        this.noCallSign = "";

        this.callTemplateId = "";
        this.callToTemplateId = "";
        this.noCallTemplateId = "";

        this.callTemplateCon = "";
        this.callToTemplateCon = "";
        this.noCallTemplateCon = "";

        LocalStorage.clear(context);
    }

}
