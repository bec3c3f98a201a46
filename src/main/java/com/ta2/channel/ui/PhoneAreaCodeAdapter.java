/*
 * Adapter that lists every phone area code entry and reports a tapped entry to the callback given
 * in init. init must run before the list asks for rows, because it sets the activity used for
 * inflation and fills allPhoneAreaCode from string resources phone_code0 through phone_code184.
 * getView inflates a row layout, caches its text view in a PhoneAreaCodeViewHolder tag, and
 * rebinds the text and click target on each call.
 */
package com.ta2.channel.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.tools.IdentifyUtil;

import java.util.ArrayList;
import java.util.List;

class PhoneAreaCodeAdapter extends BaseAdapter {

    Activity activity;
    Ta2Sdk.OnClickCallBack callBack;
    List<String> allPhoneAreaCode;

    public void init(Activity activity, Ta2Sdk.OnClickCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
        allPhoneAreaCode = new ArrayList<>();
        for (int i=0; i<185; i++) {
            String areacode = IdentifyUtil.getString(this.activity, "phone_code"+i);
            allPhoneAreaCode.add(areacode);
        }
    }

    @Override
    public int getCount() {
        return allPhoneAreaCode.size();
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
        PhoneAreaCodeViewHolder holder;
        if(convertView==null){
            int resource = activity.getResources().getIdentifier("ta2_account_list_item", "layout", activity.getPackageName());
            convertView = View.inflate(activity.getApplicationContext(), resource, null);

            holder = new PhoneAreaCodeViewHolder();

            int accRid = IdentifyUtil.getResourceId(convertView.getContext(), "account_id");

            holder.tv_msgTextView = convertView.findViewById(accRid);

            convertView.setTag(holder);
        }else{
            holder = (PhoneAreaCodeViewHolder)convertView.getTag();
        }
        final String code = allPhoneAreaCode.get(position);

        holder.tv_msgTextView.setText(code);

        // Passes the full entry text, not just the "+" part that the activity's own selection path
        // passes on. The listener is replaced on every bind, so a recycled row reports its current
        // entry.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.OnClick(code);
            }
        });

        return convertView;
    }
}
