/*
 * Manual checks for ChatRecondService using an AndroidTestCase context. Each method builds a fresh
 * service, calls one query or save, and prints the outcome to standard output instead of
 * asserting. Some methods follow a save with a query, so the printed list shows what was just
 * written. All user ids are fixed strings.
 */
package com.belvitro.assistant.junitTest;

import android.test.AndroidTestCase;

import com.google.gson.Gson;
import com.belvitro.assistant.download.sqllite.ChatRecondService;
import com.belvitro.assistant.model.ChatInfo;
import com.belvitro.assistant.model.ChatListInfo;
import com.belvitro.assistant.model.GsonChatListInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JunitTest extends AndroidTestCase {
    public void queryAll(){
        ChatRecondService cs = new ChatRecondService(getContext());
        // Prints the time and content of each ChatInfo that queryChatInfos returns for these
        // literal arguments.
        List<ChatInfo> info = cs.queryChatInfos("1061","1063",2,5);
        for(ChatInfo chatInfo:info){
            System.out.println(chatInfo.getTime()+"content ===="+chatInfo.getContent());
        }
    }

    public void addChat(){
        ChatRecondService cs = new ChatRecondService(getContext());
        // Passes the literal "2014" in the position where addLetter passes a formatted current
        // timestamp.
        String result = cs.saveSendLetter("1063","1061","xu2","2014");
        System.out.println("result ===="+result);
    }

    public void querySendId(){
        ChatRecondService cs = new ChatRecondService(getContext());
        boolean info = cs.findSendId("1061","1063");
        System.out.println("========="+info);
    }

    public void queryAllList(){
        ChatRecondService cs = new ChatRecondService(getContext());
        // Prints sender id, nickname, head URL, content and time of each entry of the chat list
        // returned for "1063".
        List<ChatListInfo> info = cs.getChatList("1063",0,10);
        for(ChatListInfo chatListInfo:info){
            System.out.println(chatListInfo.getSendId() + " : "+chatListInfo.getNameNick()+" : "+
                    chatListInfo.getHeadUrl()+" : "+chatListInfo.getContent()+" : "+chatListInfo.getTime());
        }
    }

    /**
     * Parses a fixed reply holding one user and three chats into GsonChatListInfo with Gson. It
     * wraps the result in a list, because saveFromLetter takes a list, saves it under "1061", and
     * then prints the chat list of "1063".
     */
    public void save() {
        String result = "{\"user\":{\"fromHead\":\"http://203.0.113.10:1888/android/user/initface/user_init_face_20@2x.png\",\"fromUserId\":1063,\"fromNickName\":\"tester2\"},\"chats\":[{\"content\":\"f004f003f008\",\"id\":1440,\"createTime\":\"2014-07-02 15:25:09\"},{\"content\":\"f010f011f009\",\"id\":1441,\"createTime\":\"2014-07-02 17:59:27\"},{\"content\":\"f009f010f009added\",\"id\":1442,\"createTime\":\"2014-07-02 17:59:44\"}]}";
        result = result.trim();
        Gson gson = new Gson();
        GsonChatListInfo info = gson.fromJson(result,GsonChatListInfo.class);
        ChatRecondService cs = new ChatRecondService(getContext());
        List<GsonChatListInfo> infos = new ArrayList<GsonChatListInfo>();
        infos.add(info);
        cs.saveFromLetter("1061",infos);
        queryAllList();
    }

    public void queryTableById(){
        ChatRecondService cs = new ChatRecondService(getContext());
        // Prints whether findByTable reports a table named chats2.
        boolean s = cs.findByTable("chats2");
        System.out.println("======"+s);
    }

    public void queryAllTable(){
        ChatRecondService cs = new ChatRecondService(getContext());
        cs.findAllTable();
    }

    public void addLetter(){
        ChatRecondService cs = new ChatRecondService(getContext());
        // Same save as addChat, but stamped with the current time; queryAll then prints the stored
        // chats.
        cs.saveSendLetter("1063","1061","xu2",getDate());
        queryAll();
    }

    /**
     * Formats the current time in the default time zone with 24-hour hours and second precision,
     * in year-month-day order.
     */
    private String getDate()
    {
        SimpleDateFormat sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String   date   =   sDateFormat.format(new   Date());
        return date;
    }

}
