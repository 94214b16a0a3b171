/*
 * Fetches praise and collect states on worker threads and relays them through IPraiseAndCollect.
 * Every method follows the same steps: request the URL, skip an empty reply, parse the JSON, and
 * call back only when mark is "1". Parse errors or missing fields are printed and produce no
 * callback. Callbacks run on the worker thread.
 */
package com.belvitro.assistant.impl;

import com.belvitro.assistant.util.HttpUtil;

import org.json.JSONObject;

public class ImplPraiseAndCollect {

    /**
     * A favorite of "1" maps to collect(1) and any other string to collect(0). If favorite is
     * absent, getString throws and no callback follows.
     */
    public void callBackCollect(final String Url, final IPraiseAndCollect ipac){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = HttpUtil.getResponse(Url, null);
                if(!"".equals(res)){
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        if(jsonObject.getString("mark").equals("1")){
                            if(jsonObject.getString("favorite").equals("1")){
                                ipac.collect(1);
                            }else{
                                ipac.collect(0);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void callBackCollect(final String Url, final IPraiseAndCollect ipac, final int position){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = HttpUtil.getResponse(Url, null);
                if(!"".equals(res)){
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        if(jsonObject.getString("mark").equals("1")){
                            // Whenever mark is "1", collect(5, position) is sent before the state,
                            // so the callback is called twice per reply. For example,
                            // {"mark":"1","favorite":"1"} yields collect(5, p) and then collect(1,
                            // p).
                            ipac.collect(5,position);
                            // isNull is true both for a missing key and for a JSON null, so both
                            // map to 0 here instead of throwing as in the one-argument overload.
                            if(jsonObject.isNull("favorite")){
                                ipac.collect(0, position);
                            }else{
                                if(jsonObject.getString("favorite").equals("1")){
                                    ipac.collect(1,position);
                                }else{
                                    ipac.collect(0,position);
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void callBackPraise(final String Url, final IPraiseAndCollect ipac){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = HttpUtil.getResponse(Url, null);
                if(!"".equals(res)){
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        if(jsonObject.getString("mark").equals("1")){
                            // getInt accepts a number or a numeric string. Anything else throws,
                            // and the callback is skipped.
                            int praise = jsonObject.getInt("praise");
                            ipac.praise(praise);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
