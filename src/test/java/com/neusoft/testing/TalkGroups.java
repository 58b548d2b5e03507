package com.neusoft.testing;

import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.SnapTalkGroupManager;
import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** A group chat made by the signed-in user through the app's SnapTalkGroupManager, over the socket. */
public final class TalkGroups {

    private TalkGroups() {
    }

    /** Creates a plain group ("1") of the signed-in user and these users; returns its id. */
    public static String create(String... userIds) {
        List<ContactsInfoVO> members = new ArrayList<>();
        for (String id : userIds) {
            ContactsInfoVO vo = new ContactsInfoVO();
            vo.setUserId(id);
            members.add(vo);
        }
        final AtomicReference<Object> result = new AtomicReference<>();
        SnapTalkGroupManager.getInstance().createTalkGroup(members, "1", new SnapCallBack() {
            @Override
            public void onSuccess(Object data) {
                result.set(((Map<?, ?>) data).get("groupId"));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                result.set(new AssertionError(errorMessage));
            }
        });
        Wait.until(() -> result.get() != null);
        if (result.get() instanceof AssertionError) {
            throw (AssertionError) result.get();
        }
        return (String) result.get();
    }
}
