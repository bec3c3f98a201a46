package com.norlalia.core;

public final class R
{
private R () {}

public static final class string
{
	private string () {}

	public static final int app_name = 2131623964;
	public static final int tsdk_gongzonghao2_txt = 2131624333;
	public static final int tsdk_gongzonghao_txt = 2131624334;
	public static final int tsdk_pagetitle_paycenter = 2131624335;
	public static final int tsdk_pay_ali = 2131624336;
	public static final int tsdk_pay_ali_desc = 2131624337;
	public static final int tsdk_pay_wechat = 2131624338;
	public static final int tsdk_pay_wechat_desc = 2131624339;
}

public static final class drawable
{
	private drawable () {}

	public static final int ta2_back_img = 2131165331;
	public static final int ta2_bg_login_waikuang = 2131165336;
	public static final int ta2_pay_titlebg = 2131165375;
	public static final int ta2_pay_titlebg2 = 2131165376;
	public static final int ta_pay_go_img = 2131165407;
	public static final int wechat_logo = 2131165411;
	public static final int alipay_logo = 2131165263;
}

public static final class id
{
	private id () {}
	public static final int ta2_btn_close_pay = 2131230970;
	public static final int imageView6 = 2131230858;
	public static final int ta2_paycenter_label_title = 2131231034;
	public static final int ta2_paycenter_orderinfo_desc = 2131231035;
	public static final int ta2_paycenter_orderinfo_price = 2131231036;
	public static final int tapay_wechat = 2131231066;
	public static final int tapay_ali = 2131231065;
	public static final int textView = 2131231071;
}

public static final class layout { private layout() {}

        public static final int page_paycenter = 2131427379;
}

public static final class color
{
        private color () {}

        public static final int tsdk_bg_nonopaque = 2131034244;
        public static final int tsdk_black = 2131034245;
        public static final int tsdk_btn_color = 2131034246;
        public static final int tsdk_gray = 2131034247;
        public static final int tsdk_orange = 2131034248;
        public static final int tsdk_white = 2131034249;
}

}
