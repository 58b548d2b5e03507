package com.neusoft.nmaf.im;

import static org.junit.Assert.assertEquals;

import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Parsing the MESSAGE frames the chat server sends, as they arrive on the socket (a["..."]). */
@RunWith(RobolectricTestRunner.class)
public class EscapeUtilTest {

    /** The frame as the socket delivers it: STOMP text JSON-escaped inside a["...\u0000"]. */
    private static String frame(String destination, String escapedBody) {
        return "a[\"MESSAGE\\ndestination:" + destination + "\\ncontent-type:application/json;charset=UTF-8"
                + "\\nsubscription:sub-0\\nmessage-id:m-1\\ncontent-length:12\\n\\n" + escapedBody + "\\u0000\"]";
    }

    @Test
    public void chatMessageGivesHeadersSenderTextAndFile() {
        ReceivedMessageBean bean = EscapeUtil.str2Bean(frame("/user/exchange/amq.direct/mobile-messages",
                "{\\\"id\\\":\\\"m1\\\",\\\"sender\\\":\\\"peer\\\",\\\"recipient\\\":\\\"me\\\",\\\"time\\\":1700000000000,"
                        + "\\\"referUserIdList\\\":\\\"me,you\\\",\\\"message\\\":\\\"{\\\\\\\"msg\\\\\\\":\\\\\\\"say \\\\\\\\\\\\\\\"hi\\\\\\\\\\\\\\\"\\\\\\\","
                        + "\\\\\\\"file\\\\\\\":\\\\\\\"{\\\\\\\\\\\\\\\"name\\\\\\\\\\\\\\\":\\\\\\\\\\\\\\\"a.png\\\\\\\\\\\\\\\",\\\\\\\\\\\\\\\"size\\\\\\\\\\\\\\\":42}\\\\\\\"}\\\"}"));

        assertEquals("MESSAGE", bean.getCommand());
        assertEquals("/user/exchange/amq.direct/mobile-messages", bean.getDestination());
        assertEquals("12", bean.getContentLength());
        ReceivedMessageBodyBean data = bean.getData();
        assertEquals("m1", data.getId());
        assertEquals("peer", data.getSender());
        assertEquals(1700000000000L, (long) data.getTime());
        assertEquals(Arrays.asList("me", "you"), data.getReferUserIdList());
        assertEquals("say \"hi\"", data.getMessage().getMsg());
        assertEquals("a.png", data.getMessage().getFmfb().getName());
        assertEquals(42L, (long) data.getMessage().getFmfb().getSize());
    }

    @Test
    public void listBodyGivesOneBeanPerEntry() {
        ReceivedMessageBean bean = EscapeUtil.str2Bean(frame("/app/discussiongroup-obtain",
                "[{\\\"id\\\":\\\"g1\\\",\\\"name\\\":\\\"Team\\\"},{\\\"id\\\":\\\"g2\\\",\\\"message\\\":\\\"plain\\\"}]"));

        assertEquals(2, bean.getData().getDatas().size());
        assertEquals("Team", bean.getData().getDatas().get(0).getName());
        assertEquals("plain", bean.getData().getDatas().get(1).getMessage().getMsg());
    }

    @Test
    public void textBodyIsKeptAsText() {
        assertEquals("device-1", EscapeUtil.str2Bean(frame("/user/exchange/amq.direct/mobile-login-new", "device-1"))
                .getData().getStrMsg());
    }

    @Test
    public void emptyHeaderValueStillGivesTheBody() {
        ReceivedMessageBean bean = EscapeUtil.str2Bean("a[\"MESSAGE\\ndestination:/app/mobile-heartbeat\\nreceipt:"
                + "\\n\\ndevice-1\\u0000\"]");

        assertEquals("/app/mobile-heartbeat", bean.getDestination());
        assertEquals("device-1", bean.getData().getStrMsg());
    }

    @Test
    public void listBodyKeepsEntriesAroundOneThatIsNoObject() {
        ReceivedMessageBean bean = EscapeUtil.str2Bean(frame("/app/discussiongroup-obtain",
                "[{\\\"id\\\":\\\"g1\\\",\\\"name\\\":\\\"Team\\\"},5,{\\\"id\\\":\\\"g2\\\",\\\"name\\\":\\\"Club\\\"}]"));

        assertEquals(2, bean.getData().getDatas().size());
        assertEquals("Club", bean.getData().getDatas().get(1).getName());
    }
}
