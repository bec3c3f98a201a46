/*
 * Shows a searchable list of phone area code entries and hands the chosen one back through a
 * static callback. onCreate loads every entry from string resources into allPhoneAreaCode, copies
 * it into curPhoneAreaCode, and binds the inner adapter, which always renders curPhoneAreaCode.
 * Each change in the search box rebuilds curPhoneAreaCode from allPhoneAreaCode and refreshes the
 * list. Tapping a row calls selectPhoneAreaCode, which saves the full entry under the
 * "phoneareacode" key, passes the "+" part to callBack and closes the page. setCallBack must have
 * been called before any row is tapped.
 */
package com.ta2.channel.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.tools.IdentifyUtil;
import com.ta2.channel.tools.LocalStorageHelper;

import java.util.ArrayList;
import java.util.List;

public class PhoneAreaCodeActivity extends Activity {

    /**
     * Rows currently shown; the search listener clears and refills this same list object in place,
     * so the adapter keeps reading it without being rebuilt.
     */
    List<String> curPhoneAreaCode;
    /**
     * Full set, loaded once in onCreate; the search filters against it and never modifies it.
     */
    List<String> allPhoneAreaCode;
    ListView listView;
    PhoneAreaCodeAdapter adapter;
    /**
     * Static so the opening activity can set it before this one exists; selectPhoneAreaCode calls
     * it directly, so it must be set before any row is tapped.
     */
    static Ta2Sdk.OnClickCallBack callBack;
    /**
     * Entry that gets the check image; getView compares it to each row by exact string equality.
     */
    String selectCode;

    public static void setCallBack(Ta2Sdk.OnClickCallBack cb) {
        callBack = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResources().getIdentifier("ta2_page_phone_area_code", "layout", this.getPackageName()));

        //获取所有国家区号表
        allPhoneAreaCode = new ArrayList<String>();
        String areacode;
        // Reads string resources phone_code0 through phone_code184 in order, so the list order
        // follows the resource numbering.
        for (int i = 0; i < 185; i++) {
            areacode = IdentifyUtil.getString(this, "phone_code" + i);
            allPhoneAreaCode.add(areacode);
        }

        //当前国家区号表
        curPhoneAreaCode = new ArrayList<String>();
        // Starts unfiltered, so every entry is shown until the search text changes.
        curPhoneAreaCode.addAll(allPhoneAreaCode);

        //已选择国家区号
        LocalStorageHelper helper = LocalStorageHelper.getInstance();
        selectCode = helper.getValue("phoneareacode");
        // With nothing stored yet, this default entry is the one marked; it only gets a check if
        // some list entry matches it exactly.
        if (selectCode.isEmpty()) {
            //默认是美国
            selectCode = "United States +1";
        }

        //设置列表
        listView = IdentifyUtil.getListView(this,"ta2_list_code");
        //去除listView的分割线
        listView.setDivider(null);
        adapter = new PhoneAreaCodeAdapter();
        listView.setAdapter(adapter);

        //关闭按钮
        ImageView closeImg = IdentifyUtil.getImageView(this, "ta2_text_close_pac_page");
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //搜索框
        final EditText et = IdentifyUtil.getEditText(this, "ta2_edit_find");
        et.setCursorVisible(true);
        et.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s)
            {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            // Reads the box's own text rather than s, trims and lowercases it, then keeps the
            // entries whose lowercased text contains it. For example, "united" keeps "United
            // States +1". An empty search matches every entry, because indexOf of an empty string
            // returns 0.
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                //从字符串中查找符合条件的内容
                String find_str = et.getText().toString().trim().toLowerCase();
                //清空数组，准备下次填充
                curPhoneAreaCode.clear();
                //查询
                String str;
                for (int j = 0; j < allPhoneAreaCode.size(); j++) {
                    str = allPhoneAreaCode.get(j);
                    //找到
                    if (str.toLowerCase().indexOf(find_str) >= 0)
                        curPhoneAreaCode.add(str);
                }
                // Must come after the refill so that getCount and getView see the new list size.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes without calling callBack, so the caller's area code is left as it was.
        finish();
    }

    ////////////////////////////////////////////////////////////////////////
    //设置选择的区号
    ////////////////////////////////////////////////////////////////////////
    public void selectPhoneAreaCode(String str) {
    	// Stores the full entry so the next opening marks it. The callback gets only the part from
    	// the "+" on: "United States +1" gives "+1", and an entry without "+" gives an empty
    	// string.
    	LocalStorageHelper helper = LocalStorageHelper.getInstance();
    	helper.setValue("phoneareacode", str);
    	int pos = str.indexOf("+");
    	if (pos >= 0) {
	    	str = str.substring(pos);
    	} else {
    		str = "";
    	}
		callBack.OnClick(str);
        finish();
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the lookups; inside this
     * activity this nested class is the one used, not the top-level class of the same name.
     */
    class PhoneAreaCodeViewHolder {
        TextView textView;
        ImageView imageView;
        ImageView imageInterval;
    }

    /**
     * Serves rows by position from curPhoneAreaCode only; getItem and getItemId return fixed
     * values, so nothing should depend on them.
     */
    class PhoneAreaCodeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return curPhoneAreaCode.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PhoneAreaCodeViewHolder holder;
            // A null view means no recycled row is available: inflate one, resolve its children by
            // resource name, set the two fixed images once, and keep the holder in the tag.
            if (view == null) {
                int resource = getResources().getIdentifier("ta2_phone_area_code_list_item", "layout", getPackageName());
                view = View.inflate(getApplicationContext(), resource, null);
                holder = new PhoneAreaCodeViewHolder();

                int pac_text=IdentifyUtil.getResourceId(view.getContext(), "ta2_pac_text");
                int pac_img_select=IdentifyUtil.getResourceId(view.getContext(), "ta2_pac_img_select");
                int pac_img_interval=IdentifyUtil.getResourceId(view.getContext(), "ta2_pac_interval");

                holder.textView = view.findViewById(pac_text);

                Drawable drawable = IdentifyUtil.getDrawable(view.getContext(),"ta2_select_hook");
                holder.imageView = view.findViewById(pac_img_select);
                holder.imageView.setImageDrawable(drawable);

                Drawable drawable2 = IdentifyUtil.getDrawable(view.getContext(),"ta2_select_interval");
                holder.imageInterval = view.findViewById(pac_img_interval);
                holder.imageInterval.setImageDrawable(drawable2);

                view.setTag(holder);
            } else {
                holder = (PhoneAreaCodeViewHolder)view.getTag();
            }
            // Runs for new and recycled rows alike, so text, check visibility and click target are
            // reset on every bind; INVISIBLE hides the check but keeps its space in the row.
            final String code = curPhoneAreaCode.get(i);
            holder.textView.setText(code);
            if (code.equals(selectCode)) {
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.INVISIBLE);
            }
            // Replaced on each bind because a recycled row may now show a different entry.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPhoneAreaCode(code);
                }
            });
            return view;
        }
    }
}
