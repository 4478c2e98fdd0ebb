/*
 * Builds a request that removes the user sent as "t" from the follows of the room sent as "k".
 * ActionTask kind 0 sends it and passes on the result code.
 */
package app.chatroom;

import app.room.UserInfoCache;

import com.melrabex.chatroulette.request.JsonRequest;

public final class RemoveFollowRequest extends JsonRequest {

	public RemoveFollowRequest(final String my_roomId, final String other_userId ) {
		super(true, true);
		request.addParam("k", my_roomId); 
		UserInfoCache.ensureHost();
		request.addParam("f", "a");
		request.addParam("t", other_userId);
		request.addLongParam(System.currentTimeMillis(), "ts");
	}
	
	@Override
    protected String getRequestURL(){
         return "https://api.roomservice.example/chatroom/remove_follow";
     }
}
