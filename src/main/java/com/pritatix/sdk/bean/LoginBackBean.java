/*
 * Collects the login result that is handed to the game as JSON. Callers fill it through setters
 * only, and objToStr serializes it with a new Gson instance, so each field name becomes a JSON
 * key.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * 回调给游戏的登录结果。
 */
public class LoginBackBean {
    private String status;
    private String memo;
    private String userId;
    private String channelNo;
    private String game;
    private String userName;
    private String statusCode;
    private String bind;
    private String token;
    private String timestamp;
    private String adult;
    private String age;
    private String registTime;
    /**
     * Every field is a String, so numeric values such as age and timestamp reach the game in
     * quotes.
     */
    private String isGuest;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    /**
     * By default Gson leaves out fields that are still null, so values that were never set are
     * absent from the string.
     */
    public String objToStr() {
        return new Gson().toJson(this);
    }
}
