/*
 * Holds the user record parsed from the server, where a field is filled only when its name matches
 * a JSON key exactly. Some fields have setters so SDK code can adjust the record after parsing.
 * objToStr writes the whole object back to JSON with a new Gson. Flags are a mix of strings and
 * ints, so each must be compared in its own type.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * 登录用户信息（服务端返回的用户 JSON，字段名即 JSON 名）。
 */
public class UserBean {
    private String status;
    /**
     * An int, so a missing isRegister reads as 0 rather than null.
     */
    private int isRegister;
    private String username;
    private String userpwd;
    private String isFast;
    private String realNameAuth;
    private String reAuthTip;
    private int isSetPwd;
    private int loginType;
    private String game;
    private String channelNo;
    private String url;
    private String sid;
    private String uid;
    private String userId;
    private String token;
    private String bind;
    private String timestamp;
    private String adult;
    /**
     * age is an int here but a String in LoginBackBean, so copying it across needs a conversion.
     */
    private int age;
    private String registTime;
    private String showProtocol;
    private String noticeId;
    private String warnEndDate;
    /**
     * An Integer, unlike the int counters, so a missing value stays null and getUsableTime can
     * return null; unboxing it without a check would throw.
     */
    private Integer usableTime;
    private String destroyTip;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getIsFast() {
        return isFast;
    }

    public void setIsFast(String isFast) {
        this.isFast = isFast;
    }

    public String getRealNameAuth() {
        return realNameAuth;
    }

    public String getReAuthTip() {
        return reAuthTip;
    }

    public int getIsSetPwd() {
        return isSetPwd;
    }

    public void setIsSetPwd(int isSetPwd) {
        this.isSetPwd = isSetPwd;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSid() {
        return sid;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getBind() {
        return bind;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getAdult() {
        return adult;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getRegistTime() {
        return registTime;
    }

    public String getShowProtocol() {
        return showProtocol;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getWarnEndDate() {
        return warnEndDate;
    }

    public Integer getUsableTime() {
        return usableTime;
    }

    public String getDestroyTip() {
        return destroyTip;
    }

    /**
     * Serializes every non-null field, including channelNo and url, which have no getter.
     */
    public String objToStr() {
        return new Gson().toJson(this);
    }
}
