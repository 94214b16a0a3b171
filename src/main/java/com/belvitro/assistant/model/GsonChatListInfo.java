/*
 * Gson target for a chat history: one sender plus a list of chat messages, parsed from JSON. The
 * private fields are filled by Gson through reflection, so the getters work even where no setter
 * exists, as for the nickname and head. Gson's string adapter reads numeric JSON values such as
 * "fromUserId":1063 into these String fields as text. The main method parses a sample string into
 * this type and prints the first chat's creation time.
 */
package com.belvitro.assistant.model;

import com.google.gson.Gson;

import java.util.List;

public class GsonChatListInfo {
    private User user;
    private List<Chat> chats;
    public class User{
    	private String fromUserId;
    	private String fromNickName;
    	private String fromHead;
		public String getFromUserId() {
			return fromUserId;
		}
		public String getFromNickName() {
			return fromNickName;
		}
		public String getFromHead() {
			return fromHead;
		}
		public void setFromUserId(String fromUserId) {
			this.fromUserId = fromUserId;
		}
		
    	
    }
    public class Chat{
    	private String id;
    	private String content;
    	private String createTime;
    	public String getId() {
			return id;
		}
		public String getContent() {
			return content;
		}
		public String getCreateTime() {
			return createTime;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
		
    }
	public void setUser(User user) {
		this.user = user;
	}
	public void setChats(List<Chat> chats) {
		this.chats = chats;
	}
	public User getUser() {
		return user;
	}
	public List<Chat> getChats() {
		return chats;
	}
	
	/**
	 * Parses the sample JSON and prints the first chat's createTime. get(0) throws if chats is
	 * missing or empty.
	 */
	public static void main(String[] args){
		String json ="{\"user\":{\"fromHead\":\"http://203.0.113.10:1888/android/user/initface/user_init_face_20@2x.png\",\"fromUserId\":1063,\"fromNickName\":\"用户2\"},\"chats\":[{\"content\":\"f004f003f008\",\"id\":1440,\"createTime\":\"2014-07-02 15:25:09\"},{\"content\":\"f010f011f009\",\"id\":1441,\"createTime\":\"2014-07-02 17:59:27\"},{\"content\":\"f009f010f009added\",\"id\":1442,\"createTime\":\"2014-07-02 17:59:44\"}]}";
		// trim removes surrounding whitespace only; the parse would also work without it.
		json=json.trim();
		Gson gson=new Gson();
		GsonChatListInfo temp = gson.fromJson(json, GsonChatListInfo.class);
		System.out.println(temp.getChats().get(0).getCreateTime());
	}
}
