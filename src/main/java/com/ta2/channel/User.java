/*
 * Holds the login state and credentials of the current player: `onLogin` marks the user logged in
 * with its tokens and id, and `clear` resets fields to empty values.
 */
package com.ta2.channel;

public final class User {
    private boolean bLogin;
    private boolean bTemp;
    public String username;
    public String googleIdToken;
    private String account;
    private String password;
    private String user_id;
    private String access_token;
    private String api_token;
    private String phone;
    private String nick;
    private boolean bindphone;


    public User() {
        // Starts from the cleared state, so every getter covered by `clear` returns "" rather than
        // null.
        clear();
    }

    public boolean isLogin() {
        return bLogin;
    }

    public boolean isTemp(){return bTemp;}

    /**
     * Resets login, temp flag and credentials, but leaves `username`, `googleIdToken` and
     * `bindphone` unchanged.
     */
    public void clear() {
        bLogin = false;
        bTemp = false;
        account = "";
        password = "";
        user_id = "";
        access_token = "";
        api_token = "";
        phone = "";
        nick = "";
    }

    /**
     * Only drops the login flag; the tokens and user id stay readable until `clear` or the next
     * `onLogin`.
     */
    public void logout() {
        bLogin = false;
    }

    public void updateInfo(String account, String phone){
        this.account = account;
        this.phone = phone;
    }

    public void setAccount (String account, String password){
        this.account = account;
        this.password = password;
    }
    public String getUserAccount(){ return account;}
    public String getPhoneNumber(){return phone;}
    public void setPhoneNumber(String phone){
        this.phone = phone;
    }

    /**
     * Sets the login flag together with the tokens and id, so `isLogin` and the getters agree
     * after this call.
     */
    public void onLogin(String token, String apiToken, String userId) {

        bLogin = true;

        access_token = token;
        api_token = apiToken;
        user_id = userId;
    }

    public String getUserId() {
        return user_id;
    }
    public String getAccessToken() {
        return access_token;
    }
    public String getApiToken() {
        return api_token;
    }
    public String getNickName() {
        return nick;
    }

    public String getPassword() {
        return password;
    }

    public boolean isBindphone(){
        return bindphone;
    }

    public void setBindphone(boolean isbindphone){
        this.bindphone = isbindphone;
    }
}
