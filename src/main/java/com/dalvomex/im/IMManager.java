/*
 * Provides an asynchronous front for instant-messaging requests: each public method wraps its
 * arguments in a task object, submits it to an executor and returns at once with no result. Tasks
 * read the services and the Android Handler directly from this manager's package-private fields,
 * call one service method, and hand the outcome or the ParrotException to the caller's DataHandler
 * along with that Handler. Most calls share one single-thread executor, so they run one at a time
 * in submission order. The two upload calls use a separate three-thread pool and may overlap each
 * other and the rest.
 */
package com.dalvomex.im;

import android.os.Handler;

import com.dalvomex.im.entity.Friend;
import com.dalvomex.im.entity.FriendInfo;
import com.dalvomex.im.entity.Group;
import com.dalvomex.im.entity.MessageHistory;
import com.dalvomex.im.entity.Room;
import com.dalvomex.im.entity.Stranger;
import com.dalvomex.im.entity.StrangerInfo;
import com.dalvomex.im.entity.User;
import com.dalvomex.im.entity.UserInfo;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class IMManager {

    /**
     * With one worker thread, a slow request delays every request queued after it. A task such as
     * adding members only starts after a createGroup task submitted earlier has finished running.
     */
    private ExecutorService          executor     = Executors.newFixedThreadPool(1);
    /**
     * Up to three uploads run at once, and a fourth waits in the pool's queue. No ordering holds
     * between these uploads and tasks on the main executor.
     */
    private ExecutorService          fileExecutor = Executors.newFixedThreadPool(3);

    /**
     * Built once in the constructor from the same base URL and read directly by the task classes
     * in this package, so replacing one changes what every later task calls.
     */
    IMPersonalService personalService;
    IMGroupService    groupService;
    IMRoomService     roomService;
    IMGuestService    guestService;

    /**
     * Given to every task's postResponse; it is whatever the constructor received, and nothing
     * here checks it for null.
     */
    Handler                          handler;

    /**
     * Services and handler are assigned here, before any method can submit a task, so tasks always
     * see them set.
     */
    public IMManager(String baseUrl, Handler handler) {
        personalService = new IMPersonalService(baseUrl);
        groupService = new IMGroupService(baseUrl);
        roomService = new IMRoomService(baseUrl);
        guestService = new IMGuestService(baseUrl);
        this.handler = handler;
    }

    // 获取用户资料
    public void getUserInfo(String userId, DataHandler<UserInfo> handler) {
        // The handler parameter shadows the field: the task gets the caller's DataHandler and
        // reaches the Android Handler through this manager.
        this.executor.execute(new GetUserInfoTask(this, handler, userId));
    }

    // 获取好友列表
    public void getFriends(String userId, DataListHandler<Friend> handler) {
        this.executor.execute(new GetFriendsTask(this, handler, userId));
    }

    // 删除好友
    public void removeFriend(String userId, String installId, DataHandler<Void> handler) {
    	// This call passes the ids before the handler, while GetUserInfoTask takes the handler
    	// first. Swapping two String ids would still compile, so check each constructor's order
    	// when editing.
    	this.executor.execute(new RemoveFriendTask(this, userId, installId, handler));
    }

    // 添加好友
    public void addFriend(String userId, String installId, DataHandler<Void> handler) {
    	this.executor.execute(new AddFriendTask(this, userId, installId, handler));
    }

    // 获取私聊设置
    public void getFriendInfo(String userId, String friendId, DataHandler<FriendInfo> handler) {
        this.executor.execute(new GetFriendInfoTask(this, handler, userId, friendId));
    }
    
    // 获取私聊历史消息
    public void getFriendMessages(String userId, String friendId, long timestamp, int limit, DataListHandler<MessageHistory> handler) {
    	// Timestamp and limit are passed unchanged; zero or negative values are not checked here.
    	this.executor.execute(new GetFriendMessagesTask(this, handler, userId, friendId, timestamp, limit));
    }

    // 获取陌生人列表
    public void getStrangers(String userId, DataListHandler<Stranger> handler) {
        this.executor.execute(new GetStrangersTask(this, handler, userId));
    }

    // 获取陌生人对话设置
    public void getStrangerInfo(String userId, String otherId, DataHandler<StrangerInfo> handler) {
        this.executor.execute(new GetStrangerInfoTask(this, handler, userId, otherId));
    }
    
    // 获取陌生人对话历史消息
    public void getStrangerMessages(String userId, String otherId, long timestamp, int limit, DataListHandler<MessageHistory> handler) {
    	this.executor.execute(new GetStrangerMessagesTask(this, handler, userId, otherId, timestamp, limit));
    }

    // 删除好友聊天记录
    public void hideFriendChatRecord(String userId, String friendId, long timestamp, DataHandler<Void> handler) {
        // The timestamp is forwarded as given; HideFriendChatRecordTask makes the service call.
        this.executor.execute(new HideFriendChatRecordTask(this, userId, friendId, timestamp, handler));
    }

    // 删除陌生人聊天记录
    public void hideStrangerChatRecord(String userId, String strangerId, long timestamp, DataHandler<Void> handler) {
        this.executor.execute(new HideStrangerChatRecordTask(this, userId, strangerId, timestamp, handler));
    }

    // 获取消息列表
    public void getRecentGroupMessages(String groupId, long timestamp, int limit, String userId, DataListHandler<MessageHistory> handler) {
        // limit becomes the task's count field. The user id is passed last, matching the task
        // constructor.
        this.executor.execute(new GetRecentGroupMessagesTask(this, handler, groupId, timestamp, limit, userId));
    }

    // 删除群消息/讨论组
    public void hideGroupMessage(String userId, String groupId, long timestamp, DataHandler<Void> handler) {
        // The task later calls the group service with the group id first, although this method
        // takes the user id first.
        this.executor.execute(new HideGroupMessageTask(this, userId, groupId, timestamp, handler));
    }

    // 获取群列表
    public void getGroups(String userId, DataListHandler<Group> handler) {
        this.executor.execute(new GetGroupsTask(this, handler, userId));
    }

    // 创建群
    public void createGroup(String userId, String groupName, List<String> members, DataHandler<Group> handler) {
        // CreateGroupTask stores this same list reference and hands it to the service only when it
        // runs, so changing the list after this call can change what is sent.
        this.executor.execute(new CreateGroupTask(this, handler, userId, groupName, members));
    }
    
    // 创建讨论组
    public void createRoom(String roomName, List<String> members, DataHandler<Room> handler) {
        // Unlike createGroup, no user id reaches the task; only the name and members go to the
        // room service.
        this.executor.execute(new CreateRoomTask(this, handler, roomName, members));
    }

    // 删除群讨论组
    public void deleteGroup(String groupId, DataHandler<Void> handler) {
        this.executor.execute(new DeleteGroupTask(this, groupId, handler));
    }
    
    // 删除讨论组
    public void deleteRoom(String groupId, DataHandler<Void> handler) {
        // The groupId parameter is used as a room id: DeleteRoomTask stores it as roomId and
        // passes it to roomService.deleteRoom.
        this.executor.execute(new DeleteRoomTask(this, groupId, handler));
    }

    // 更新群讨论组
    public void updateGroup(Group group, DataHandler<Void> handler) {
        // The Group reference is kept and sent only when the task runs, so edits made to it before
        // then are included.
        this.executor.execute(new UpdateGroupTask(this, group, handler));
    }
    
    // 更新讨论组
    public void updateRoom(Room group, DataHandler<Void> handler) {
        // The parameter named group is a Room; UpdateRoomTask passes it to roomService.updateRoom.
        this.executor.execute(new UpdateRoomTask(this, group, handler));
    }

    // 获取群资料
    public void getGroupInfo(String groupId, DataHandler<Group> handler) {
        this.executor.execute(new GetGroupInfoTask(this, handler, groupId));
    }
    
    // 获取讨论组资料
    public void getRoomInfo(String groupId, DataHandler<Room> handler) {
        // GetRoomInfoTask receives groupId as its room id.
        this.executor.execute(new GetRoomInfoTask(this, handler, groupId));
    }

    // 添加群成员
    public void addGroupMember(String groupId, List<String> members, DataHandler<Void> handler) {
        this.executor.execute(new AddGroupMemberTask(this, groupId, members, handler));
    }
    
    // 添加讨论组成员
    public void addRoomMember(String groupId, List<String> members, DataHandler<Void> handler) {
        // This mirrors addGroupMember but goes through the room service, with groupId used as the
        // room id.
        this.executor.execute(new AddRoomMemberTask(this, groupId, members, handler));
    }

    // 删除群成员
    public void removeGroupMember(String groupId, List<String> members, DataHandler<Void> handler) {
        this.executor.execute(new RemoveGroupMemberTask(this, groupId, members, handler));
    }
    
    // 删除讨论组成员
    public void removeRoomMember(String groupId, List<String> members, DataHandler<Void> handler) {
        // This mirrors removeGroupMember but calls roomService.removeRoomMember, with groupId used
        // as the room id.
        this.executor.execute(new RemoveRoomMemberTask(this, groupId, members, handler));
    }

    // 获取讨论组列表
    public void getRooms(String userId, DataListHandler<Room> handler) {
        this.executor.execute(new GetRoomsTask(this, handler, userId));
    }
    
    // 搜索讨论组
    public void searchRooms(Map<String, String> where, String sort, int offset, int limit, DataListHandler<Room> dataHandler) {
        // The task constructor takes offset and limit before the filter map and sort, the reverse
        // of this method's parameter order.
        this.executor.execute(new SearchRoomsTask(this, dataHandler, offset, limit, where, sort));
    }
    
    // 搜索群 
    public void searchGroups(Map<String, String> where, String sort, int offset, int limit, DataListHandler<Group> dataHandler) {
        // Same argument reordering as searchRooms: offset and limit come before the filter map and
        // sort.
        this.executor.execute(new SearchGroupsTask(this, dataHandler, offset, limit, where, sort));
    }
    
    /**
     * Only submits a DeleteAttributesTask for the install id. It does not shut down the executors,
     * so the manager stays usable afterwards.
     */
    public void logout(String installId, DataHandler<Void> handler) {
        this.executor.execute(new DeleteAttributesTask(this, installId, handler));
    }

    public void getSettings(String installId, DataHandler<JSONObject> dataHandler) {
        this.executor.execute(new GetAttributesTask(this, dataHandler, installId));
    } 

    public void updateSettings(String installId, JSONObject attributes, DataHandler<Void> handler) {
        this.executor.execute(new UpdateUserAttributesTask(this, installId, attributes, handler));
    }

    // 更新用户资料
    public void updateProfile(String installId, JSONObject attributes, DataHandler<Void> handler) {
        // Shares UpdateUserInfoTask with updateUserInfo. Here the first argument is an install id,
        // there a user id, and the task receives either in the same position.
        this.executor.execute(new UpdateUserInfoTask(this, installId, attributes, handler));
    }

    // 更新讨论组
    public void updateRoomSettings(String installId, JSONObject attributes, DataHandler<Void> handler) {
        this.executor.execute(new SetGroupAttributesTask(this, installId, attributes, handler));
    }

    // 保存用户自定义信息
    public void updateUserExtra(String installId, JSONObject attributes, DataHandler<Void> handler) {
        this.executor.execute(new SetUserAttributesTask(this, installId, attributes, handler));
    }

    public void uploadFile(File file, DataHandler<String> handler) {
        // Uploads go to the three-thread pool, so they never wait behind requests queued on the
        // single-thread executor.
        this.fileExecutor.execute(new UploadFileTask(this, handler, file));
    }

    public void uploadNamedFile(File file, String fileName, DataHandler<String> handler) {
        // fileName is passed to the task after the file, as its last argument.
        this.fileExecutor.execute(new UploadFileWithKeyTask(this, handler, file, fileName));
    }

    public void removeContacts(String installId, List<String> members, DataHandler<Void> handler) {
        this.executor.execute(new DeleteInstallIdsTask(this, installId, members, handler));
    }

    public void sendCommand(String installId, JSONObject command, DataHandler<String> dataHandler) {
        this.executor.execute(new SendCommandTask(this, dataHandler, installId, command));
    }

    public void getConfig(String installId, DataHandler<JSONObject> dataHandler) {
        this.executor.execute(new GetConfigTask(this, dataHandler, installId));
    }

    public void getGroupMessages(String userId, String groupId, long timestamp, int limit, DataListHandler<MessageHistory> handler) {
        this.executor.execute(new GetGroupMessagesTask(this, handler, userId, groupId, timestamp, limit));
    }

    public void sendMessage(String groupId, com.dalvomex.im.entity.Message msg, DataHandler<Void> handler) {
        this.executor.execute(new SendMessageTask(this, groupId, msg, handler));
    }

    public void recallMessage(String groupId, com.dalvomex.im.entity.Message msg, DataHandler<Void> handler) {
        this.executor.execute(new RecallMessageTask(this, groupId, msg, handler));
    }  

    public void searchUsers(Map<String, String> where, String sort, int offset, int limit, DataListHandler<User> handler) {
        // Same reordering as searchRooms: offset and limit are passed before the filter map and
        // sort.
        this.executor.execute(new SearchUsersTask(this, handler, offset, limit, where, sort));
    } 

    public void setStatus(String groupId, int status, DataHandler<Void> handler) {
        this.executor.execute(new SetStatusTask(this, groupId, status, handler));
    }
    
    public void updateGroupExtra(String groupId, JSONObject extra, DataHandler<Void> handler) {
        this.executor.execute(new UpdateGroupExtraTask(this, groupId, extra, handler));
    }
    
    public void updateUserInfo(String userId, JSONObject info, DataHandler<Void> handler) {
        this.executor.execute(new UpdateUserInfoTask(this, userId, info, handler));
    }
    
    public void getUserSettings(String userId, DataHandler<JSONObject> dataHandler) {
        this.executor.execute(new GetUserSettingsTask(this, dataHandler, userId));
    }
    
    public void clearUnread(String groupId, DataHandler<Void> handler) {
        this.executor.execute(new ClearUnreadTask(this, groupId, handler));
    }
    
    public void getFriendExtra(String userId, String friendId, DataHandler<JSONObject> handler) {
        this.executor.execute(new GetFriendExtraTask(this, handler, userId, friendId));
    }
    
    public void updateFriendExtra(String userId, String friendId, JSONObject info, DataHandler<Void> handler) {
        this.executor.execute(new UpdateFriendExtraTask(this, userId, friendId, info, handler));
    }
    
    public void markRead(String userId, String friendId, DataHandler<Void> handler) {
        this.executor.execute(new MarkReadTask(this, userId, friendId, handler));
    }

    /**
     * shutdown lets tasks already submitted finish but rejects new ones, so any method called
     * afterwards throws RejectedExecutionException from execute. It returns without waiting for
     * the queues to drain.
     */
    public void shutdown() {
        this.executor.shutdown(); 
        this.fileExecutor.shutdown();
    } 
}
