/*
 * Declares an asynchronous add-friend request whose outcome arrives through a success or a failure
 * callback.
 */
package com.neusoft.snap.contact;

public interface ContactModel {

	void sendAddFriendRequest(String userId, String addFriendMsg, AddFriendCallBack callBack);

	interface AddFriendCallBack {
		void addFriendSuccess();
		void addFriendFailed(String errorMsg);
	}

}
