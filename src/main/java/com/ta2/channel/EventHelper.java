/*
 * Sends one analytics event to a fixed endpoint. It builds a query-style string from the event
 * fields: the event name with a prefix, the URL-encoded value, the user sign, the batch number and
 * the current time in milliseconds. It then parses that string into RequestParams and posts it
 * asynchronously, logging only whether the post succeeded.
 */
package com.ta2.channel;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.ta2.channel.inf.ISdkHttpResponse;
import com.ta2.channel.support.NetworkSupport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EventHelper {

  public static void logTouTiaoEvent(String userSign,String eventName,String eventValue,String batchNum){
    eventName="TouTiao"+eventName;

    try {
      // Encoding keeps characters such as & and = inside the value from being read as separators
      // in the query-style string; the other fields are added unencoded.
      eventValue= URLEncoder.encode(eventValue,"UTF-8");
    } catch (UnsupportedEncodingException e) {
    }

   // An empty userSign is replaced by batchNum, so userSign "" with batchNum "B7" sends
   // user_sign=B7; a null userSign is not replaced.
   userSign="".equals(userSign)?batchNum:userSign;
    String url="app_id=10000&list_id=9002";
    url+="&user_sign="+userSign;
    url+="&event_name="+eventName;
    url+="&event_value="+eventValue;
    url+="&batch_num="+batchNum;
    url+="&client_at="+System.currentTimeMillis();


    Log.d("ta2event",url);

    RequestParams params = new RequestParams();
    NetworkSupport.parseParamString(params, url);

    NetworkSupport.httpPost("https://mkt.gamestudio.example/api/uenvent/store", params, new ISdkHttpResponse() {
      @Override
      public void onSuccess(int statusCode, String responseString) {
        Log.d("ta2event","log success");
      }

      @Override
      public void onFailure(int statusCode, String response) {
        Log.d("ta2event","log failed");
      }
    });
  }



}
