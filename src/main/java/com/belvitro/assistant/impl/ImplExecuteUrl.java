/*
 * Fetches a URL on a new thread and reports through IExecuteUrl whether the JSON reply's mark
 * field equals "1". The caller's position is passed back unchanged.
 */
package com.belvitro.assistant.impl;

import com.belvitro.assistant.util.HttpUtil;

import org.json.JSONObject;

public class ImplExecuteUrl {
    /**
     * isSuccess runs on the worker thread, not the caller's, so an implementation that touches
     * views has to move back to the UI thread itself.
     */
    public void callExecuteBack(final String Url, final IExecuteUrl ieu,final int position){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = HttpUtil.getResponse(Url, null);
                // An empty reply gives no callback. A reply that is not JSON or has no mark throws
                // into the catch below, which also gives no callback.
                if(!"".equals(res)){
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        if(jsonObject.getString("mark").equals("1")){
                            ieu.isSuccess("success",position);
                        }else{
                            ieu.isSuccess("fail",position);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
