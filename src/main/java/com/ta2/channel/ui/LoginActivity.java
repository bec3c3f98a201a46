/*
 * Drives the SDK login screen. It fills the account and password fields from the first stored user
 * and lets the player pick another stored account from a dropdown, show or hide the password, tick
 * the privacy-policy box, and start Facebook, Google, guest or account login. Every login path and
 * the register link first check that strSelect is "true" and show a privacy tip otherwise. Google,
 * guest and account login also treat an open LoginHelper progress dialog as a busy flag.
 * Third-party results come back through onActivityResult, and a static reference set in onCreate
 * lets other code reach the current screen.
 */
package com.ta2.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ta2.channel.LoginHelper;
import com.ta2.channel.StoreEventEnum;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.login.Facebook;
import com.ta2.channel.login.Google;
import com.ta2.channel.support.TipsManager;
import com.ta2.channel.tools.DTMessage;
import com.ta2.channel.tools.IdentifyUtil;
import com.ta2.channel.tools.LocalStorageHelper;
import com.ta2.channel.tools.TextCheck;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoginActivity extends Activity {
    /**
     * Set in onCreate and never cleared in this class, so it holds the most recently created
     * instance, or null before any onCreate has run.
     */
    private static LoginActivity loginActivity;
    public static LoginActivity getInstance() {
        return loginActivity;
    }
    /**
     * Checkbox images for the privacy-policy tick, loaded once in onCreate and swapped by the
     * policy handler.
     */
    Drawable dSelect = null;
    Drawable dUnselect = null;
    /**
     * The privacy-policy state is kept as the string "true" or "false" and compared with equals
     * everywhere; onCreate overwrites this default with the stored value.
     */
    String strSelect = "false"; //默认不勾选
    /**
     * Accounts shown in the dropdown. updateAllUsers rebuilds it, and MyListAdapter reads it both
     * for the row count and when a row is tapped.
     */
    List<LocalStorageHelper.MiniUser> allusers;
    /**
     * Takes all stored users and drops any with an empty account or the account equal to name, so
     * the dropdown lists only the other accounts. An empty name stands for the first stored
     * account, which onCreate puts into the field. Example: stored "abc123", "", "xyz789", with
     * name "" and first account "abc123", leaves only "xyz789".
     */
    public void updateAllUsers(String name){
        if(name.isEmpty()) name= LocalStorageHelper.getInstance().getFirstUserAccount();
        // Entries are removed from this new ArrayList, not from the collection returned by
        // getAllUsers.
        allusers =  new ArrayList<>(LocalStorageHelper.getInstance().getAllUsers());
        // Iterator.remove is used because removing through the list inside a for-each loop would
        // throw ConcurrentModificationException.
        Iterator<LocalStorageHelper.MiniUser> iter = allusers.iterator();
        while (iter.hasNext())
        {
            LocalStorageHelper.MiniUser user = iter.next();
            if(user.account.isEmpty() || user.account.equals(name))
            {
                iter.remove();
            }
        }
    }

    Button btnPrivacyPolicy;
    EditText  userPasswordEdit;
    EditText  userAccountEdit;
    ImageView imgprivacyPolicy;
    Button showAccountListBtn;
    /**
     * The row holding the account field. Its on-screen width and height set the dropdown's size
     * and position in showAccountList.
     */
    View layoutaccount;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loginActivity = this;
        // Layouts, views and drawables are looked up by name at run time through getIdentifier and
        // IdentifyUtil, so the named resources must exist in the app's resources. A misspelled
        // name does not fail at compile time.
        setContentView(getResources().getIdentifier("ta2_page_login", "layout", getPackageName()));

        // An empty stored value means the policy was never set. It is then stored as "true" so the
        // box starts ticked. Any stored value other than "true" makes the box start unticked.
        strSelect =  LocalStorageHelper.getInstance().getValue("privacyPolicy");
        if(strSelect.isEmpty())
        {
            LocalStorageHelper.getInstance().setValue("privacyPolicy","true");
            strSelect =  "true"; //默认勾选
        }


        dSelect = IdentifyUtil.getDrawable(this,"ta2_privacy_policy_select");
        dUnselect = IdentifyUtil.getDrawable(this,"ta2_privacy_policy_unselect");

        layoutaccount = IdentifyUtil.getView(this, "layoutaccount") ;
        btnPrivacyPolicy = IdentifyUtil.getButton(this,"ta2_btn_privacy_policy_agree");
        userAccountEdit = IdentifyUtil.getEditText(this,"ta2_edit_account_login");
        userPasswordEdit = IdentifyUtil.getEditText(this,"ta2_edit_password_login");
        showAccountListBtn = IdentifyUtil.getButton(this,"ta2_btn_clearAccount_login");

        Button showPasswordBtn = IdentifyUtil.getButton(this,"ta2_btn_clearPassword_login");
        // These two buttons open the account list and toggle password visibility. They start with
        // the closed-list and hidden-password images.
        showAccountListBtn.setVisibility(View.VISIBLE);
        showPasswordBtn.setVisibility(View.VISIBLE);

        showAccountListBtn.setBackground(IdentifyUtil.getDrawable(this,"ta2_accountlist"));
        showPasswordBtn.setBackground(IdentifyUtil.getDrawable(this,"ta2_pwdhide"));


        imgprivacyPolicy = IdentifyUtil.getImageView(this, "ta2_img_ys_select");
        if(strSelect.equals("true"))
            imgprivacyPolicy.setImageDrawable(dSelect);
        else
            imgprivacyPolicy.setImageDrawable(dUnselect);



        userAccountEdit.setCursorVisible(true);
        // Prefills the field with the first stored account. updateAllUsers("") below then leaves
        // that same account out of the dropdown.
        userAccountEdit.setText(LocalStorageHelper.getInstance().getFirstUserAccount());


        updateAllUsers("");
        // Toggles the dropdown. If a popup is showing it is dismissed; otherwise a new one is
        // built. The button image follows the open or closed state, and the popup's own dismiss
        // listener also resets the image when an outside touch closes it.
        View.OnClickListener clearAccountListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(popupWindow!=null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                    showAccountListBtn.setBackground(IdentifyUtil.getDrawable(LoginActivity.this,"ta2_accountlist"));
                }else {
                    showAccountList();
                    showAccountListBtn.setBackground(IdentifyUtil.getDrawable(LoginActivity.this,"ta2_accountlist_2"));
                }
            }};

        // Taps on the surrounding row and taps on the button reach the same handler.
        LinearLayout accountListLayout = IdentifyUtil.getLinearLayout(this, "ta2_layout_clearAccount_login");
        accountListLayout.setOnClickListener(clearAccountListener);
        showAccountListBtn.setOnClickListener(clearAccountListener);


        userPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
        userPasswordEdit.setCursorVisible(true);
        // Prefilled with the first stored user's password, to match the account set above.
        userPasswordEdit.setText(LocalStorageHelper.getInstance().getFirstUserPassword());

        // The handler below switches to the visible-password variation. It compares against this
        // hidden-password type to pick the direction, so these values must stay in step.
        userPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The default typeface is set again after each setInputType call. This keeps hidden and
        // shown text in the same font instead of the monospace font Android applies to password
        // input.
        userPasswordEdit.setTypeface(Typeface.DEFAULT);

        View.OnClickListener clearPasswordListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact hidden-password type counts as hidden. Any other type, including
                // the visible one set here, switches back to hidden.
                if (userPasswordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) { // password
                    showPasswordBtn.setBackground(IdentifyUtil.getDrawable(LoginActivity.this,"ta2_pwdshow"));
                    userPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    userPasswordEdit.setTypeface(Typeface.DEFAULT);

                } else {
                    showPasswordBtn.setBackground(IdentifyUtil.getDrawable(LoginActivity.this,"ta2_pwdhide"));
                    userPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    userPasswordEdit.setTypeface(Typeface.DEFAULT);
                }
            }
        };




        showPasswordBtn.setOnClickListener(clearPasswordListener);


        // The password row uses the same toggle as the button, so a tap anywhere in it flips
        // visibility.
        LinearLayout layoutPwd = IdentifyUtil.getLinearLayout(this, "ta2_layout_clearPassword_login");
        layoutPwd.setOnClickListener(clearPasswordListener);



        //切换隐私政策勾选状态
        View.OnClickListener  checkPolicy  = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticking stores "true" and logs CHOOSE_PRIVATE_POLICY. Unticking changes only
                // strSelect and the image, writes nothing to storage, and logs
                // CANCEL_PRIVATE_POLICY.
                if (strSelect.equals("true"))
                {
                    strSelect = "false";
                    imgprivacyPolicy.setImageDrawable(dUnselect);

                    Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.CANCEL_PRIVATE_POLICY);
                }
                else
                {
                    strSelect = "true";
                    imgprivacyPolicy.setImageDrawable(dSelect);
                    LocalStorageHelper.getInstance().setValue("privacyPolicy","true");

                    Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.CHOOSE_PRIVATE_POLICY);
                }
            }};

        // The row and the image itself both toggle the tick.
        LinearLayout privacyPolicyLayout = IdentifyUtil.getLinearLayout(this, "ta2_layout_ys_select");
        privacyPolicyLayout.setOnClickListener(checkPolicy);

        imgprivacyPolicy.setOnClickListener(checkPolicy);


        ImageView facebookImg = IdentifyUtil.getImageView(this,"ta2_img_facebook");
        facebookImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (strSelect.equals("true"))
                {
                    // The decor view is used here only for its Context, to load the localized tip
                    // text.
                    View overView = getWindow().getDecorView();
                    LoginHelper.getInstance().showProgressDialog(LoginActivity.this, "", IdentifyUtil.getString(overView.getContext(), "ta2_sutologin_tips"));

                    // Facebook.doLogin starts the third-party flow. Its result returns through
                    // onActivityResult below.
                    Facebook.doLogin(LoginActivity.this);
                    Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.FACEBOOK_LOGIN_START);
                }
                else
                {
                    TipsManager.showTips(LoginActivity.this, DTMessage.PrivacyPolicyLoginTips);
                }
            }
        });

        ImageView googleImg = IdentifyUtil.getImageView(this,"ta2_img_goole");
        googleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // An open progress dialog means a login is already under way, so repeat taps are
                // ignored.
                if (LoginHelper.getInstance().isShowProgressDialog()) {
                    return;
                }
                if (strSelect.equals("true"))
                {
                    View overView = getWindow().getDecorView();
                    LoginHelper.getInstance().showProgressDialog(LoginActivity.this, "", IdentifyUtil.getString(overView.getContext(), "ta2_sutologin_tips"));

                    // As with Facebook, the Google result comes back through onActivityResult.
                    Google.doLogin(LoginActivity.this);
                    Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.GOOLGE_LOGIN_START);
                }
                else
                {
                    TipsManager.showTips(LoginActivity.this, DTMessage.PrivacyPolicyLoginTips);
                }
            }
        });

//click guest button.
        ImageView guestImg = IdentifyUtil.getImageView(this,"ta2_img_guest");
        guestImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (LoginHelper.getInstance().isShowProgressDialog()) {
                    return;
                }
                if (strSelect.equals("true"))
                {
                    View overView = getWindow().getDecorView();
                    LoginHelper.getInstance().showProgressDialog(LoginActivity.this, "", IdentifyUtil.getString(overView.getContext(), "ta2_account_tips"));

                    Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.GUEST_LOGIN_START);
                    // quickRegister receives both edit fields and the decor view along with the
                    // callback. Either outcome closes the dialog, but only success logs
                    // GUEST_LOGIN_SUCCESS.
                    LoginHelper.getInstance().quickRegister(LoginActivity.this,userAccountEdit,userPasswordEdit,overView,new Ta2Sdk.CallBack(){
                        @Override
                        public void onSuccess()
                        {
                            LoginHelper.getInstance().hideProgressDialog();
                            Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.GUEST_LOGIN_SUCCESS);
                        }

                        @Override
                        public void onError(int code, String msg)
                        {
                            LoginHelper.getInstance().hideProgressDialog();
                        }
                    });
                }
                else
                {
                    TipsManager.showTips(LoginActivity.this, DTMessage.PrivacyPolicyLoginTips);
                }
            }
        });


        Button btnEnterGame = IdentifyUtil.getButton(this, "ta2_btn_entergame_login");
        btnEnterGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (LoginHelper.getInstance().isShowProgressDialog()) {
                    return;
                }
                if (strSelect.equals("true")) {
                    // The configured app id is sent with the account login request.
                    String gamId = Ta2Sdk.getInstance().getConfig().getAppId();
                    final String account = userAccountEdit.getText().toString().trim();
                    final String password = userPasswordEdit.getText().toString().trim();


                    // Checks run in order and stop at the first failure, so only one tip is shown.
                    // Both values are trimmed and must be 6 to 20 characters long, inclusive.
                    // Example: "  ab12  " trims to "ab12", which has length 4 and gets
                    // AccountLengthError. Only the account also goes through
                    // TextCheck.checkAccount.
                    if(TextUtils.isEmpty(account)){
                        TipsManager.showTips(LoginActivity.this, DTMessage.AccountEmpty);
                    }
                    else if(account.length() < 6 || account.length() > 20) {
                        TipsManager.showTips(LoginActivity.this, DTMessage.AccountLengthError);
                    }
                    else if(!TextCheck.checkAccount(account)) {
                        TipsManager.showTips(LoginActivity.this, DTMessage.AccountFormatError);
                    }
                    else if(TextUtils.isEmpty(password)){
                        TipsManager.showTips(LoginActivity.this, DTMessage.PasswordEmpty);
                    }
                    else if(password.length() <6 || password.length() >20){
                        TipsManager.showTips(LoginActivity.this, DTMessage.PasswordLengthError);
                    }
                    else {
                        Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.USER_LOGIN_START);

                        // The trailing "account" argument tells newLogin which kind of login this
                        // is.
                        LoginHelper.getInstance().newLogin(gamId, account, password, new Ta2Sdk.CallBack()
                        {

                            @Override
                            public void onSuccess() {
                                // LoginSuccessActivity starts first. If the current user has no
                                // bound phone, BindPhoneNewActivity then starts above it. After
                                // that this screen finishes and the dialog closes.
                                startActivity(new Intent(LoginActivity.this, LoginSuccessActivity.class));
                                //是否绑定了手机号
                                if(Ta2Sdk.getInstance().getCurrentUser().isBindphone() == false)
                                {
                                    startActivity(new Intent(LoginActivity.this,BindPhoneNewActivity.class));
                                }

                                LoginActivity.this.finish();
                                LoginHelper.getInstance().hideProgressDialog();

                                Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.USER_LOGIN_SUCCESS);
                            }

                            @Override
                            public void onSuccessWithCode(int code) {
                                // Only code 1 shows the no-such-user tip. Other codes do nothing
                                // here.
                                if(code == 1){
                                    TipsManager.showTips(LoginActivity.this, DTMessage.NoUserDirectRegisterTips);
                                }
                            }
                            @Override
                            public void onError(int code, String msg) {
                                TipsManager.showTips(LoginActivity.this, msg);
                                LoginHelper.getInstance().hideProgressDialog();
                            }
                        },"account");

                        // The dialog opens right after newLogin is called. While it shows, the
                        // isShowProgressDialog check at the top ignores repeat taps.
                        View overView = getWindow().getDecorView();
                        LoginHelper.getInstance().showProgressDialog(LoginActivity.this, "", IdentifyUtil.getString(overView.getContext(), "ta2_sutologin_tips"));
                    }
                } else {
                    TipsManager.showTips(LoginActivity.this, DTMessage.PrivacyPolicyLoginTips);
                }
            }
        });

        TextView txtRegister =IdentifyUtil.getTextView(this, "ta2_text_register");
        txtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (strSelect.equals("true"))
                {
                    // Registration replaces this screen: it finishes right after RegisterActivity
                    // starts.
                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                    LoginActivity.this.finish();

                    Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.PRESS_REGISTER);
                }
                else
                {
                    TipsManager.showTips(LoginActivity.this, DTMessage.PrivacyPolicyRegisterTips);
                }
            }
        });

        TextView txtfp =IdentifyUtil.getTextView(this, "ta2_text_fp");
        txtfp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The forget-password and privacy-policy pages open on top without finishing this
                // screen, and neither needs the policy tick.
                startActivity(new Intent(LoginActivity.this,ForgetPasswordActivity.class));
                Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.PRESS_FORGET_PASSWORD);
            }
        });
        TextView txtpp =IdentifyUtil.getTextView(this, "ta2_text_pp");
        txtpp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(LoginActivity.this,PrivacyPolicyActivity.class));
            }
        });
    }

    /**
     * Replaces only the password text. The account field and the dropdown list are left unchanged.
     */
    public void updatePassword(String password) {
        userPasswordEdit.setText(password);
    }

    /**
     * The last popup built by showAccountList. It is null until the list is first opened; the
     * toggle handler and row taps dismiss it.
     */
    PopupWindow popupWindow;
    /**
     * Builds a new ListView and PopupWindow on every open. The width is the account row's width
     * minus 12.8 percent, shifted right by half that amount so it sits centred under the row; the
     * height is twice the row's height. Example: a 1000px row gives offset 128, width 872 and an x
     * shift of 64. Sizes are read at call time, so the row must already be laid out.
     */
    public void showAccountList(){
        initListView();
        popupWindow = new PopupWindow(this);

        int offset = Math.round(layoutaccount.getWidth() * 0.128f);

        popupWindow.setWidth(layoutaccount.getWidth()-offset);
        popupWindow.setHeight(layoutaccount.getHeight() * 2);
        popupWindow.setContentView(listView);
        int color = getResources().getColor(android.R.color.transparent);
        ColorDrawable dr = new ColorDrawable(color);
        popupWindow.setBackgroundDrawable(dr);
        // Focusable plus outside-touchable lets a tap outside the popup close it, which fires the
        // dismiss listener below.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(layoutaccount, offset/2, 5);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                showAccountListBtn.setBackground(IdentifyUtil.getDrawable(LoginActivity.this,"ta2_accountlist"));
            }
        });
    }
    ListView listView;
    /**
     * The adapter reads allusers live, so the list shows whatever updateAllUsers last built.
     */
    public void initListView(){
        listView= new ListView(this);
        listView.setBackground(IdentifyUtil.getDrawable(this,"ta2_list_bg"));
        listView.setDivider(null);
        listView.setAdapter(new MyListAdapter());
    }


    /**
     * Called when a row is tapped. It fills both fields, then rebuilds allusers without the chosen
     * account so the next popup lists the rest.
     */
    public void selectAccount(String name, String password) {
        userAccountEdit.setText(name);
        userPasswordEdit.setText(password);
        updateAllUsers(name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Google request codes are checked first. A code matching neither login is ignored after
        // the super call.
        if(Google.isGoogleRequestCode(requestCode))
        {
            Google.activityOnActivityResult(this,  requestCode,  resultCode,  data);
        }
        else if(Facebook.isFacebookRequestCode(requestCode))
        {
            Facebook.activityOnActivityResult(  requestCode,  resultCode,  data);
        }
    }

    /**
     * getItem and getItemId return placeholders because each row view has its own click listener,
     * which reads allusers by position.
     */
    private class MyListAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return allusers.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // A row is inflated from ta2_account_list_item only when no recycled view is passed
            // in. The ViewHolder stored as the tag skips the findViewById on reuse.
            if(convertView == null)
            {
                int resId = getResources().getIdentifier("ta2_account_list_item", "layout", getPackageName());
                convertView = View.inflate(getApplicationContext(), resId, null);
                holder = new ViewHolder();

                holder.tv_msgTextView= convertView.findViewById(IdentifyUtil.getResourceId(convertView.getContext(), "account_id"));
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_msgTextView.setText(allusers.get(position).account);
            // A new listener replaces the old one on every bind, so a recycled row acts on its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalStorageHelper.MiniUser u = allusers.get(position);
                    selectAccount(u.account,u.password);
                    // Dismissing fires the popup's dismiss listener, which resets the list button
                    // image.
                    popupWindow.dismiss();
                }

            });
            return convertView;
        }
    }
    private class ViewHolder {
        TextView tv_msgTextView;
    }

    /**
     * Super is not called, so the back key never finishes this screen. Within this class it closes
     * only after a successful account login or on opening registration.
     */
    @Override
    public void onBackPressed() {
        //不能点击回退
    }

}
