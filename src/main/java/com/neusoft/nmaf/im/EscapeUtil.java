/*
 * Turns one received STOMP frame, given as text in which newlines appear as the two characters
 * backslash and n, into a ReceivedMessageBean. str2Bean cuts a fixed number of characters off both
 * ends and splits what is left into header lines and a body at the first escaped blank line. It
 * passes each header line, and then the body, to assembler. assembler keeps the known header keys
 * and sends a JSON body to fillFromJson, which copies known keys into a body bean and nested
 * "message" JSON into a base bean. All methods are static and share no state; every bean is
 * created per call.
 */
package com.neusoft.nmaf.im;

import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageDeptBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageMsgJsonBean;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.vo.CardVO;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so each call works only on the beans it builds or is
 * given.
 */
public class EscapeUtil {

    /**
     * MB对象转化为bean
     * 
     * @param mstr
     * @return
     */
    // 用于解析收到的stomp消息
    public static ReceivedMessageBean str2Bean(String mstr) {
        // Filled step by step; assembler returns the same instance it receives, so the
        // reassignments below never swap objects.
        ReceivedMessageBean rmb = new ReceivedMessageBean();
        // Drops the first 3 and the last 8 characters whatever they are, so the input must be at
        // least 11 characters long or substring throws; for a 20-character frame, characters 3 to
        // 11 (9 characters) remain.
        String spracticalData = mstr.substring(3, mstr.length() - 8);// 除了数据和消息头部以外的信息
        // The regex matches a literal backslash followed by n, twice, not real newline characters;
        // "a\n\nb" written with two-character escapes splits into "a" and "b". Pieces after the
        // second one, such as a body that itself holds an escaped blank line, are dropped.
        String[] sdataHeadAndValue = spracticalData.split("\\\\n\\\\n");

        String sheader = sdataHeadAndValue[0];// 消息头部
        // Stays empty when the frame has no escaped blank line, and in that case no "data" entry
        // is assembled below.
        String sdata = "";
        if (sdataHeadAndValue.length > 1) {
            sdata = sdataHeadAndValue[1];
            // Turns an escaped quote into a plain quote so the body can be parsed as JSON; for
            // example {\"a\":1} becomes {"a":1}.
            sdata = sdata.replaceAll("\\\\\\\"", "\"");
            // The replacement string is a regex replacement, so its doubled backslash yields one
            // backslash: each pair of backslashes collapses to one.
            sdata = sdata.replaceAll("\\\\\\\\", "\\\\");
        }
        // Header lines are split on single escaped newlines, in the same two-character form as
        // above.
        String[] sarrayOfHeader = sheader.split("\\\\n");// 每一数据类型

        for (String shead : sarrayOfHeader) {
            // Only lines with a colon and no brace are read as key:value pairs; a line with "{"
            // counts as a command even if it has a colon.
            if (shead.indexOf(":") >= 0 && shead.indexOf("{") < 0) {
                // The value is everything after the first colon, so a value containing ':' is kept
                // whole. A line like "key:" gives an empty value.
                String[] stringHead = shead.split(":", 2);// 每一个种数据类型中的数据头部

                // Keys reach assembler exactly as written, with no trimming or case change, so "
                // destination" or "Destination" would not match.
                rmb = assembler(rmb, stringHead[0], stringHead[1]);// 组装数据
            } else {
                // Any line without a colon, normally the first one, is stored as the command; if
                // several such lines exist, the last one wins.
                rmb = assembler(rmb, "command", shead);
            }
        }

        // 添加数据
        if (sdata != null && !sdata.trim().isEmpty()) {
            // A body that is empty or only whitespace leaves data unset on the bean.
            rmb = assembler(rmb, "data", sdata);
        }
        return rmb;
    }

    /**
     * 按消息头部字段将值组装到bean中
     * 
     * @param rmb
     * @param key
     * @param value
     * @return
     */
    private static ReceivedMessageBean assembler(ReceivedMessageBean rmb, String key, String value) {
        // Dispatches on the exact key, case-sensitive; keys outside this chain, such as "ack", are
        // silently dropped.
        if (key.equals("data")) {// 如果key等于data 把消息组成完成类型
            ReceivedMessageBaseBean rmBaseBean = new ReceivedMessageBaseBean();
            ReceivedMessageBodyBean rmBodyBean = new ReceivedMessageBodyBean();
            List<ReceivedMessageBodyBean> rmBodyBeans = new ArrayList<>();
            // Chosen by the first character with no trimming, so a body starting with a space is
            // kept as plain text.
            if (value.startsWith("[")) {
                JSONArray data;
                try {
                    data = new JSONArray(value);
                    for (int i = 0; i < data.length(); i++) {
                        try {
                            ReceivedMessageBodyBean item = new ReceivedMessageBodyBean();
                            ReceivedMessageBaseBean itemBaseBean = new ReceivedMessageBaseBean();
                            JSONObject jsonObject = data.getJSONObject(i);
                            // Each array element gets its own body bean and base bean, so one
                            // element's message fields cannot leak into another's.
                            fillFromJson(item, itemBaseBean, jsonObject);
                            rmBodyBeans.add(item);
                        } catch (JSONException e) {
                            // A bad element is only logged; the loop moves on to the next index.
                            e.printStackTrace();
                        }
                    }
                    // An element that fails to parse is skipped; the others are still kept.
                    rmBodyBean.setDatas(rmBodyBeans);
                } catch (JSONException e) {
                    // If the whole text is not a valid array, datas is never set and the body bean
                    // stays empty.
                    e.printStackTrace();
                }

            } else if (value.startsWith("{")) {
                try {
                    JSONObject data = new JSONObject(value);
                    // If fillFromJson throws partway, the fields set before the failing key stay
                    // on rmBodyBean, but setMessage at its end is never reached.
                    fillFromJson(rmBodyBean, rmBaseBean, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Any body not starting with "[" or "{" is kept verbatim as a string message.
                    rmBodyBean.setStrMsg(value);
                } catch (Exception e) {
                }

            }
            // Set even when JSON parsing failed, so callers get a non-null body bean whose fields
            // may be unset.
            rmb.setData(rmBodyBean);
        } else if (key.equals("content-length")) {
            // Kept as the header text; no number is parsed here.
            rmb.setContentLength(value);
        } else if (key.equals("command")) {
            rmb.setCommand(value);
        } else if (key.equals("content-type")) {
            rmb.setContentType(value);
        } else if (key.equals("destination")) {
            rmb.setDestination(value);
        } else if (key.equals("message-id")) {
            rmb.setMessageId(value);
        } else if (key.equals("subscription")) {
            rmb.setSubscription(value);
        }
        // Returns the instance it was given, after at most one setter call.
        return rmb;
    }

    // 将JSON数据填充到消息体bean中
    public static ReceivedMessageBodyBean fillFromJson( ReceivedMessageBodyBean rmBodyBean,  ReceivedMessageBaseBean rmBaseBean, JSONObject data) throws JSONException {
        // Each key is copied only when present, so absent keys leave the bean's current values.
        // The plain getInt, getLong and getBoolean calls throw JSONException on a JSON null or a
        // value of the wrong type, which stops the rest of the fill. The null-guarded calls
        // further down swap in a default instead.
        if (data.has("companyCount")) {
            rmBodyBean.setCompanyCount(data.getInt("companyCount"));
        }
        if (data.has("onlineCount")) {
            rmBodyBean.setOnlineCount(data.getInt("onlineCount"));
        }
        if (data.has("unreadCount")) {
            rmBodyBean.setUnreadCount(data.getInt("unreadCount"));
        }
        if (data.has("unreadGroupCount")) {
            rmBodyBean.setUnreadGroupCount(data.getInt("unreadGroupCount"));
        }
        if (data.has("sender")) {
            rmBodyBean.setSender(data.getString("sender"));
        }
        if (data.has("recipient")) {
            rmBodyBean.setRecipient(data.getString("recipient"));
        }
        if (data.has("recipientName")) {
            rmBodyBean.setRecipientName(data.getString("recipientName"));
        }
        // Runs after the earlier "sender" read, so when both succeed this null-guarded value, ""
        // for JSON null, is the one kept.
        if (data.has("sender")) {
            rmBodyBean.setSender(data.isNull("sender") ? "" : data.getString("sender"));
        }
        if (data.has("senderName")) {
            rmBodyBean.setSenderName(data.isNull("senderName") ? "" : data.getString("senderName"));
        }
        if (data.has("time")) {
            rmBodyBean.setTime(data.getLong("time"));
        }
        if (data.has("chatTime")) {
            // A JSON null chat time becomes 0.
            rmBodyBean.setChatTime(data.isNull("chatTime") ? 0 : data.getLong("chatTime"));
        }
        if (data.has("securityFlag")) {
            rmBodyBean.setSecurityFlag(data.getBoolean("securityFlag"));
        }
        if (data.has("referUserIdList")) {
            // Read with get(...).toString(), so any JSON value becomes text before
            // NMafStringUtils.spliterStr is called with ","; empty text leaves the list unset.
            String str = data.get("referUserIdList").toString();
            if (NMafStringUtils.isNotEmpty(str)) {
                List<String> referUserIdList = NMafStringUtils.spliterStr(str, ",");
                rmBodyBean.setReferUserIdList(referUserIdList);
            }

        }
        if (data.has("message")) {
           // "message" must be a string; only text starting with "{" (no trimming) is parsed as
           // nested JSON, otherwise it becomes the base bean's msg, for example "hello" gives msg
           // "hello".
           String msgString = data.getString("message");
           if(msgString.startsWith("{")){
               JSONObject message = new JSONObject(msgString);
               if (message.has("msg")) {
                   rmBaseBean.setMsg(message.getString("msg"));
               }
               if (message.has("url")) {
                   rmBaseBean.setUrl(message.getString("url"));
               }
               if (message.has("redirectUrl")) {
                   rmBaseBean.setRedirectUrl(message.getString("redirectUrl"));
               }
               if (message.has("fun")) {
                   rmBaseBean.setFun(message.getString("fun"));
               }
               if (message.has("funname")) {
                   rmBaseBean.setFunname(message.getString("funname"));
               }
               if (message.has("appid")) {
                   rmBaseBean.setAppid(message.getString("appid"));
               }
               if (message.has("friendId")) {
                   rmBaseBean.setFriendId(message.getString("friendId"));
               }
               if (message.has("type")) {
                   rmBaseBean.setType(message.getString("type"));
               }
               if (message.has("subType")) {
                   rmBaseBean.setSubType(message.getString("subType"));
               }
               if (message.has("title")) {
                   rmBaseBean.setTitle(message.getString("title"));
               }
               if (message.has("avatar")) {
                   rmBaseBean.setAvatar(message.getString("avatar"));
               }
               if (message.has("file")) {
                   // The file description is itself a JSON string inside the message, so it is
                   // parsed a second time here; the file bean is attached only after every present
                   // field has been read.
                   JSONObject file = new JSONObject(message.getString("file"));
                   ReceivedMessageFileBean rmfb = new ReceivedMessageFileBean();
                   if (file.has("id")) {
                       rmfb.setId(file.getString("id"));
                   }
                   if (file.has("uid")) {
                       rmfb.setuId(file.getString("uid"));
                   }
                   if (file.has("name")) {
                       rmfb.setName(file.getString("name"));
                   }
                   if (file.has("size")) {
                       rmfb.setSize(file.getLong("size"));
                   }
                   if (file.has("ext")) {
                       rmfb.setExt(file.getString("ext"));
                   }
                   if (file.has("from")) {
                       rmfb.setFrom(file.getString("from"));
                   }
                   if (file.has("second")) {
                       rmfb.setSecond(file.getDouble("second"));
                   }
                   if (file.has("imageWidth")) {
                       rmfb.setImageWidth(file.getInt("imageWidth"));
                   }
                   if (file.has("imageHeight")) {
                       rmfb.setImageHeight(file.getInt("imageHeight"));
                   }
                   if (file.has("mthumbnailWidth")) {
                       rmfb.setMthumbnailWidth(file.getInt("mthumbnailWidth"));
                   }
                   if (file.has("mthumbnailHeight")) {
                       rmfb.setMthumbnailHeight(file.getInt("mthumbnailHeight"));
                   }
                   if (file.has("pathId")) {
                       rmfb.setPathId(file.getString("pathId"));
                   }
                   if (file.has("shareId")) {
                       rmfb.setshareId(file.getString("shareId"));
                   }
                   if (file.has("owner")) {
                       rmfb.setOwner(file.getString("owner"));
                   }
                   if (file.has("ownerName")) {
                       rmfb.setOwnerName(file.getString("ownerName"));
                   }
                   if (file.has("location")) {
                       rmfb.setLocation(file.getString("location"));
                   }
                   if(file.has("contact")){
                       // The contact card is a nested JSON string, converted into a CardVO by
                       // MyJsonUtils.fromJson instead of by org.json.
                       rmfb.setContact(MyJsonUtils.fromJson(file.getString("contact"),CardVO.class));
                   }
                   if(file.has("videoImage")){
                       rmfb.setVideoImage(file.getString("videoImage"));
                   }
                   if(file.has("info")){
                       rmfb.setInfo(file.getString("info"));
                   }
                   if(file.has("haveOriginal")){
                       rmfb.setHaveOriginal(file.getInt("haveOriginal"));
                   }
                   if(file.has("originalWidth")){
                       rmfb.setOriginalWidth(file.getLong("originalWidth"));
                   }
                   // Key names are matched exactly as written here, so the sender must use this
                   // spelling for the value to be read.
                   if(file.has("originalHight")){
                       rmfb.setOriginalHight(file.getLong("originalHight"));
                   }
                   if(file.has("content")){
                       rmfb.setContent(file.getString("content"));
                   }
                   rmBaseBean.setFmfb(rmfb);
               }

               // This id lands on the base bean; the top-level "id" further down goes to the body
               // bean, so the two never overwrite each other.
               if (message.has("id")) {
                   rmBaseBean.setId(message.getString("id"));
               }
               if (message.has("msgJson")) {
                   // msgJson is another JSON string parsed on its own; its values are written
                   // straight into the public fields of ReceivedMessageMsgJsonBean.
                   JSONObject teamObj = new JSONObject(message.getString("msgJson"));
                   ReceivedMessageMsgJsonBean teamBean = new ReceivedMessageMsgJsonBean();
                   if (teamObj.has("content")) {
                       teamBean.content = teamObj.getString("content");
                   }
                   if (teamObj.has("referUsers")) {
                       teamBean.referUsers = teamObj.getString("referUsers");
                   }
                   if (teamObj.has("createTime")) {
                       teamBean.createTime = teamObj.getLong("createTime");
                   }
                   if (teamObj.has("meetingId")) {
                       teamBean.meetingId = teamObj.getString("meetingId");
                   }
                   if (teamObj.has("meetingName")) {
                       teamBean.meetingName = teamObj.getString("meetingName");
                   }
                   if (teamObj.has("meetingSwitch")) {
                       teamBean.meetingSwitch = teamObj.getString("meetingSwitch");
                   }
                   if (teamObj.has("memberNames")) {
                       teamBean.memberNames = teamObj.getString("memberNames");
                   }
                   if (teamObj.has("members")) {
                       teamBean.members = teamObj.getString("members");
                   }
                   if (teamObj.has("modifyTime")) {
                       teamBean.modifyTime = teamObj.getLong("modifyTime");
                   }
                   if (teamObj.has("operation")) {
                       teamBean.operation = teamObj.getString("operation");
                   }
                   if (teamObj.has("place")) {
                       teamBean.place = teamObj.getString("place");
                   }
                   if (teamObj.has("teamId")) {
                       teamBean.teamId = teamObj.getString("teamId");
                   }
                   if (teamObj.has("theme")) {
                       teamBean.theme = teamObj.getString("theme");
                   }
                   if (teamObj.has("time")) {
                       teamBean.time = teamObj.getLong("time");
                   }
                   if (teamObj.has("userId")) {
                       teamBean.userId = teamObj.getString("userId");
                   }
                   if (teamObj.has("userName")) {
                       teamBean.userName = teamObj.getString("userName");
                   }
                   if (teamObj.has("chatroomMsg")) {
                       teamBean.chatroomMsg = teamObj.getString("chatroomMsg");
                   }
                   if (teamObj.has("title")) {
                       teamBean.title = teamObj.getString("title");
                   }
                   if (teamObj.has("description")) {
                       teamBean.description = teamObj.getString("description");
                   }
                   if (teamObj.has("avatar")) {
                       teamBean.avatar = teamObj.getString("avatar");
                   }
                   rmBaseBean.setMsgJson(teamBean);
               }
               if (message.has("publicAccountMsg")) {
                   List<OfficialAccountsMsgVO> dataList = new ArrayList<>();
                   // The public-account payload is a JSON array encoded as a string, parsed into
                   // one OfficialAccountsMsgVO per element, in array order.
                   JSONArray jsonArray = new JSONArray(message.getString("publicAccountMsg"));
                   for (int i = 0; i < jsonArray.length(); i++) {
                       OfficialAccountsMsgVO officialAccountsMsgVO = new OfficialAccountsMsgVO();
                       JSONObject jsonObject = jsonArray.getJSONObject(i);
                       if (jsonObject.has("articleId")) {
                           officialAccountsMsgVO.setArticleId(jsonObject.getString("articleId"));
                       }
                       if (jsonObject.has("brief")) {
                           officialAccountsMsgVO.setBrief(jsonObject.getString("brief"));
                       }
                       if (jsonObject.has("avatar")) {
                           officialAccountsMsgVO.setAvatar(jsonObject.getString("avatar"));
                       }
                       if (jsonObject.has("title")) {
                           officialAccountsMsgVO.setTitle(jsonObject.getString("title"));
                       }
                       if (jsonObject.has("time")) {
                           officialAccountsMsgVO.setTime(jsonObject.getLong("time"));
                       }
                       if (jsonObject.has("url")) {
                           officialAccountsMsgVO.setUrl(jsonObject.getString("url"));
                       }
                       // Type, account id and account name are read from the outer data object,
                       // not from the element, so every entry in the list gets the same three
                       // values; for example, two articles from sender "p1" both get pubAccountId
                       // "p1".
                       if (data.has("type")) {
                           officialAccountsMsgVO.setType(data.isNull("type") ? "" : data.getString("type"));
                       }
                       if (data.has("sender")) {
                           officialAccountsMsgVO.setPubAccountId(data.isNull("sender") ? "" : data.getString("sender"));
                       }
                       if (data.has("senderName")) {
                           officialAccountsMsgVO.setPubAccountName(
                                   data.isNull("senderName") ? "" : data.getString("senderName"));
                       }
                       dataList.add(officialAccountsMsgVO);
                   }
                   rmBaseBean.setOfficialAcountsBeanList(dataList);
               }
           }else {
               // Non-JSON message text is stored whole as msg, and none of the nested file,
               // msgJson or public-account fields are set.
               rmBaseBean.setMsg(msgString);
           }
        }

        if (data.has("depts")) {
            // Departments arrive as a JSON array encoded as a string; each element becomes one
            // dept bean with only its present keys set.
            JSONArray deptsJson = new JSONArray(data.getString("depts"));
            for (int i = 0; i < deptsJson.length(); i++) {
                ReceivedMessageDeptBean deptItem = new ReceivedMessageDeptBean();
                JSONObject jsonObject = deptsJson.getJSONObject(i);
                if (jsonObject.has("allCount")) {
                    deptItem.setAllCount(jsonObject.getInt("allCount"));
                }
                if (jsonObject.has("onlineCount")) {
                    deptItem.setOnlineCount(jsonObject.getInt("onlineCount"));
                }
                if (jsonObject.has("name")) {
                    deptItem.setName(jsonObject.getString("name"));
                }
                if (jsonObject.has("changed")) {
                    deptItem.setChanged(jsonObject.getBoolean("changed"));
                }
                if (jsonObject.has("id")) {
                    deptItem.setId(jsonObject.getString("id"));
                }
                // Appends to the list the bean already holds. Calling fillFromJson twice on the same bean
                // duplicates departments.
                rmBodyBean.getDepts().add(deptItem);
            }
        }
        if (data.has("userIdList")) {
            // Like depts, the list is a JSON string holding an array, and ids are appended to the
            // list the bean already holds.
            JSONArray userIdListJson = new JSONArray(data.getString("userIdList"));
            for (int i = 0; i < userIdListJson.length(); i++) {
                // Each element must be a JSON string; the cast accepts no other type, so a numeric
                // id stops the fill here.
                String userid = (String) userIdListJson.get(i);
                rmBodyBean.getUserIdList().add(userid);
            }
        }
        if (data.has("conferenceId")) {
            rmBodyBean.setTeleconfrenceId(data.getString("conferenceId"));
        }
        if (data.has("conferenceType")) {
            rmBodyBean.setConferenceType(data.getString("conferenceType"));
        }
        if (data.has("id")) {
            rmBodyBean.setId(data.getString("id"));
        }
        if (data.has("type")) {
            rmBodyBean.setType(data.isNull("type") ? "" : data.getString("type"));
        }
        if (data.has("value")) {
            rmBodyBean.setValue(data.isNull("value") ? "" : data.getString("value"));
        }
        if (data.has("name")) {
            rmBodyBean.setName(data.getString("name"));
        }
        if (data.has("online")) {
            // A JSON null "online" becomes -1, which keeps it apart from any real value sent by
            // the server.
            rmBodyBean.setOnline(data.isNull("online") ? -1 : data.getInt("online"));
        }
        if (data.has("newMsgCtr")) {
            // A JSON null message counter becomes 0.
            rmBodyBean.setNewMsgCtr(data.isNull("newMsgCtr") ? 0 : data.getInt("newMsgCtr"));
        }
        if (data.has("avatar")) {
            rmBodyBean.setAvatar(data.getString("avatar"));
        }
        if (data.has("dept")) {
            rmBodyBean.setDept(data.isNull("dept") ? "" : data.getString("dept"));
        }
        if (data.has("count")) {
            rmBodyBean.setCount(data.getInt("count"));
        }
        if (data.has("creatorId")) {
            rmBodyBean.setCreatorId(data.isNull("creatorId") ? "" : data.getString("creatorId"));
        }
        if (data.has("userId")) {
            rmBodyBean.setUserId(data.isNull("userId") ? "" : data.getString("userId"));
        }
        if (data.has("data")) {
            // A nested "data" string may carry the discussion-group id and name; it must be valid
            // JSON text or the fill stops here.
            JSONObject data_data = new JSONObject(data.getString("data"));
            if (data_data.has("discussionGroupId")) {
                rmBodyBean.setDiscussionGroupId(data_data.getString("discussionGroupId"));
            }
            if (data_data.has("discussionGroupName")) {
                rmBodyBean.setDiscussionGroupName(data_data.getString("discussionGroupName"));
            }
        }
        if (data.has("discussionGroupId")) {
            // Runs after the nested "data" block, so a top-level discussion group id overrides the
            // nested one, and a JSON null here replaces it with "".
            rmBodyBean.setDiscussionGroupId(data.isNull("discussionGroupId") ? "" : data.getString("discussionGroupId"));
        }
        if (data.has("discussionGroupName")) {
            rmBodyBean.setDiscussionGroupName(
                    data.isNull("discussionGroupName") ? "" : data.getString("discussionGroupName"));
        }
        if (data.has("code")) {
            rmBodyBean.setCode(data.isNull("code") ? "" : data.getString("code"));
        }
        if (data.has("msg")) {
            rmBodyBean.setMsg(data.isNull("msg") ? "" : data.getString("msg"));
        }
        if (data.has("senderAvatar")) {
            rmBodyBean.setSenderAvatar(data.isNull("senderAvatar") ? "" : data.getString("senderAvatar"));
        }

        if (data.has("contactId")) {
            rmBodyBean.setContactId(data.isNull("contactId") ? "" : data.getString("contactId"));
        }
        if (data.has("state")) {
            // A JSON null state becomes "close", not an empty string.
            rmBodyBean.setState(data.isNull("state") ? "close" : data.getString("state"));
        }
        if (data.has("topTime")) {
            // JSON null top time and top flag both become 0.
            rmBodyBean.setTopTime(data.isNull("topTime") ? 0 : data.getLong("topTime"));
        }
        if (data.has("topFlag")) {
            rmBodyBean.setTopFlag(data.isNull("topFlag") ? 0 : data.getInt("topFlag"));
        }
        
        // The base bean is always attached, even when there is no message key, so getMessage never
        // returns null after fillFromJson.
        rmBodyBean.setMessage(rmBaseBean);
        // Returns the same bean it was given, so callers may ignore the return value and keep
        // using their own reference.
        return rmBodyBean;
        
    }
}
