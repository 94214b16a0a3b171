/*
 * Paged subject list with pull-to-refresh: a pull from the top reloads page 0 and a pull from the
 * bottom loads the next page. Each fetch runs on a new thread, parses the JSON into the shared
 * temp list, then posts a message. The handler, on the main thread, replaces or appends the shown
 * list from temp and clears temp. Each row shows a name, date, count and up to six icons, and
 * tapping it opens the album detail screen for that subject.
 */
package com.belvitro.assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belvitro.assistant.R;
import com.belvitro.assistant.config.Constant;
import com.belvitro.assistant.config.JSONConfig;
import com.belvitro.assistant.model.Subject;
import com.belvitro.assistant.util.HttpUtil;
import com.belvitro.assistant.util.ImageUtil;
import com.belvitro.assistant.util.SizeUtil;
import com.belvitro.assistant.view.PullToRefreshView;
import com.belvitro.assistant.view.SildingFinishView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//专题
public class SubjectActivity extends Activity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * URL template whose "$" is replaced by the page number; TextUtils.isEmpty treats a null
     * lookup result the same as an empty string.
     */
    private String subjectUrl = "";

    private List<Subject> subjects;

    /**
     * Staging list filled by the worker threads and drained by the handler; items reach the
     * adapter's list only through handleMessage.
     */
    private List<Subject> temp;

    /**
     * Number of the last page requested; 0 is the first page.
     */
    private int index;

    private PullToRefreshView refreshView;

    private ListView listView;

    private MyAdaper myAdaper;

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there. Message 0 replaces the list and message 1 appends to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 下拉刷新
                    subjects.clear();
                    subjects.addAll(temp);
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    refreshView.onHeaderRefreshComplete();
                    break;
                case 1:// 上拉加载
                    subjects.addAll(temp);
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    refreshView.onFooterRefreshComplete();
                    break;
                default:
                    break;
            }
            // temp is emptied after every message, so the next fetch starts with an empty staging
            // list.
            temp.clear();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);
        /**
         * 专题
         */
        // 初始页数
        index = 0;
        subjectUrl = JSONConfig.MAP_URLS.get("ztzj");
        subjects = new ArrayList<Subject>();
        temp = new ArrayList<Subject>();
        listView = (ListView) findViewById(R.id.lv_boutique_list);
        refreshView = (PullToRefreshView) findViewById(R.id.boutique);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        myAdaper = new MyAdaper();
        listView.setAdapter(myAdaper);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        SildingFinishView llDetails = (SildingFinishView) findViewById(R.id.outter);
        llDetails.setOnSildingFinishListener(new SildingFinishView.OnSildingFinishListener() {

            @Override
            public void onSildingFinish() {
                finish();
            }
        });
        // Starts a header refresh as soon as the screen opens.
        refreshView.headerRefreshing();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(subjectUrl)) {
                    // Pre-increment requests the page after the last one: with index 0 loaded,
                    // this asks for page 1 and index becomes 1.
                    String res = HttpUtil.getResponse(JSONConfig._instance.root + subjectUrl.replace("$", String.valueOf(++index)), "");
                    appendData(res);
                    // 没有取到新数据时页数回退
                    if (temp.size() == 0) {
                        index
                                -= 1;
                    }
                }
                // Sent even when there is no URL, so the footer refresh still completes.
                handler.obtainMessage(1).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resets paging, so a later footer pull continues from page 1.
                index = 0;
                String url = "";
                if (!TextUtils.isEmpty(subjectUrl)) {
                    url = JSONConfig._instance.root + subjectUrl.replace("$", "0");
                }
                String res = HttpUtil.getResponse(url, "/assistant/json/subject.list");
                appendData(res);
                handler.obtainMessage(0).sendToTarget();
            }
        }).start();
    }

    /**
     * Parses a JSON array of subjects into temp. A JSONException stops the loop, but subjects
     * added before the bad item stay in temp. An empty string adds nothing.
     */
    private void appendData(String res) {
        if (!"".equals(res)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(res);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                    Subject subject = new Subject();
                    subject.setId(jsonObject.getInt("id"));
                    subject.setNum(jsonObject.getInt("num"));
                    subject.setName(jsonObject.getString("name"));
                    subject.setCreateTime(jsonObject.getString("createTime"));
                    String gameImgString = jsonObject.getString("imgs");
                    // "imgs" holds a JSON array encoded as a string, so it is parsed a second
                    // time.
                    JSONArray gameImgJsonArray = new JSONArray(gameImgString);
                    // Images are ordered by their "index" field, not by array position:
                    // [{index:1,ico:b},{index:0,ico:a}] gives [a, b]. An index missing from 0..n-1
                    // leaves a null at that spot.
                    Map<Integer, String> map = new HashMap<Integer, String>();
                    for (int j = 0; j < gameImgJsonArray.length(); j++) {
                        JSONObject gameImgJsonObject = (JSONObject) gameImgJsonArray.opt(j);
                        map.put(gameImgJsonObject.getInt("index"), gameImgJsonObject.getString("ico"));
                    }
                    List<String> gameImg = new ArrayList<String>();
                    for (int k = 0; k < gameImgJsonArray.length(); k++) {
                        gameImg.add(map.get(k));
                    }
                    subject.setImgs(gameImg);
                    temp.add(subject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private class MyAdaper extends BaseAdapter {

        @Override
        public int getCount() {
            return subjects.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(SubjectActivity.this, R.layout.subject_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.subject_tittle);
                holder.time = (TextView) convertView.findViewById(R.id.subject_time);
                holder.num = (TextView) convertView.findViewById(R.id.subject_num);
                // 专题图标
                int[] ids = new int[]{R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5, R.id.icon6};
                holder.icons = new ArrayList<ImageView>();
                // The screen width less 15 is split across the six icons. With a width of 735,
                // iconWidth is 120 and the values passed are 600, 480, 360, 240, 120 and 0, one
                // step smaller per position.
                int iconWidth = (Constant.screenWidth - 15) / ids.length;
                for (int i = 0; i < ids.length; i++) {
                    ImageView icon = (ImageView) convertView.findViewById(ids[i]);
                    SizeUtil.setSubjectIconSize(getResources(), icon, R.drawable.app_icon_def, iconWidth * (ids.length - 1 - i));
                    holder.icons.add(icon);
                }
                // The holder rides on the view, so a recycled row skips the inflate and the
                // lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Subject subject = subjects.get(position);
            holder.title.setText(subject.getName());
            holder.time.setText(subject.getCreateTime());
            holder.num.setText(subject.getNum() + "款");
            // Images are loaded into the icons by position, first image into icon1; images past the
            // six icons are not shown.
            for (int j = 0; j < subject.getImgs().size() && j < holder.icons.size(); j++) {
                ImageView iv = holder.icons.get(j);
                ImageUtil.syncLoaderImage(JSONConfig._instance.root + subject.getImgs().get(j), iv, 2);
            }
            // The listener is replaced on every bind, so a recycled row opens the subject it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SubjectActivity.this, AlbumDetailActivity.class);
                    intent.putExtra("typeId", subject.getId());
                    intent.putExtra("title", subject.getName());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds one row's views, found once when the row is inflated.
     */
    static class ViewHolder {
        TextView title;
        TextView time;
        TextView num;
        List<ImageView> icons;
        ViewGroup.LayoutParams layoutParams;
    }
}
