/*
 * Holds one chat message row and moves it between Android components as a Parcelable. The
 * ReceivedMessageBodyBean constructor derives every field from an incoming body with fixed
 * starting states, and createSendMessage reuses it for outgoing messages after stamping the body's
 * type. writeToParcel and the Parcel constructor must write and read the same fields in the same
 * order, and id is not part of that stream. The remaining constructors and setters give direct
 * access to each field.
 */
package com.neusoft.snap.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.utils.MyJsonUtils;

public class MessageVO implements Parcelable{
    /**
     * Boxed and nullable; it is left out of the parcel, so an unparcelled copy has id null.
     */
    private Long id;
    private long oid;
    private String mid;
    private String bothId;
    private int readState;//0未读，1已读
    private int sendState;//0发送失败，1发送成功
    private int recordState;//0未撤回，1已撤回
    private long date;
    private String body;
    private byte[] data; // 图片
    private long ttl;// 发送超时
    private long endDate;// 阅后即焚时间
    private String mediaType;
    private int liveState;// 0活着（消息进入时为活着，接入页正常退出，centerSession已关闭为死），1死
    private String msgType;
    private String msg;
    private int msgCount;

    public MessageVO() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, msgType before liveState,
     * unlike the field declarations; reordering either side alone shifts every later value. id is
     * not read and stays null.
     */
    protected MessageVO(Parcel in) {
        oid = in.readLong();
        mid = in.readString();
        bothId = in.readString();
        readState = in.readInt();
        sendState = in.readInt();
        recordState = in.readInt();
        date = in.readLong();
        body = in.readString();
        data = in.createByteArray();
        ttl = in.readLong();
        endDate = in.readLong();
        mediaType = in.readString();
        msgType = in.readString();
        liveState = in.readInt();
        msg = in.readString();
        msgCount = in.readInt();
    }

    /**
     * Required by Parcelable to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<MessageVO> CREATOR = new Creator<MessageVO>() {
        @Override
        public MessageVO createFromParcel(Parcel in) {
            return new MessageVO(in);
        }

        @Override
        public MessageVO[] newArray(int size) {
            return new MessageVO[size];
        }
    };

    /**
     * Builds an incoming message as unread (0), sent (1), not recalled (0) and alive (0), with ttl
     * 20000 and endDate 0. The whole body is stored as JSON, bothId combines recipient and sender,
     * and msg is copied from body.getMessage(), which must not be null.
     */
    public MessageVO(ReceivedMessageBodyBean body){
        this.mid = body.getId();
        this.bothId = MessageUtil.constructBothId(body.getRecipient(),body.getSender());
        this.readState = 0;
        this.sendState = 1;
        this.recordState = 0;
        this.date = body.getTime();
        this.body = MyJsonUtils.toJsonStr(body);
        this.data = constructData(body);
        this.ttl = 20000L;
        this.endDate = 0L;
        this.mediaType = MessageUtil.getMsgBodyType(body);
        this.liveState = 0;
        this.msgType = body.getType();
        this.msg = body.getMessage().getMsg();
    }

    /**
     * Shortcut for createSendMessage with the type "user".
     */
    public static MessageVO createUserSendMsg(ReceivedMessageBodyBean body){
        return createSendMessage(body, "user");
    }

    /**
     * Sets the type on the caller's body before building, so both msgType and the stored JSON
     * carry the new type; the caller's body object is changed as well.
     */
    public static MessageVO createSendMessage(ReceivedMessageBodyBean body, String msgType){
        body.setType(msgType);
        MessageVO msg = new MessageVO(body);
        return msg;
    }

    /**
     * Always returns null, so messages built from a body start with no data.
     */
    private byte[] constructData(ReceivedMessageBodyBean bodyBean) {
        return null;
    }

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getBothId() {
        return bothId;
    }

    public void setBothId(String bothId) {
        this.bothId = bothId;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getRecordState() {
        return recordState;
    }

    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public int getLiveState() {
        return liveState;
    }

    public void setLiveState(int liveState) {
        this.liveState = liveState;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    @Override
    public String toString() {
        // Lists only oid, readState, date, ttl and endDate, for example
        // "oid:5,readState:0,date:100,ttl:20000,endDate:0".
        String result = "oid:" + this.oid
                + ",readState:" + this.readState
                + ",date:" + this.date
                + ",ttl:" + this.ttl
                + ",endDate:" + this.endDate;
        return result;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes sixteen fields with id excluded; any change here needs the same change in the
        // Parcel constructor.
        dest.writeLong(oid);
        dest.writeString(mid);
        dest.writeString(bothId);
        dest.writeInt(readState);
        dest.writeInt(sendState);
        dest.writeInt(recordState);
        dest.writeLong(date);
        dest.writeString(body);
        // A null data array comes back as null through createByteArray on the reading side.
        dest.writeByteArray(data);
        dest.writeLong(ttl);
        dest.writeLong(endDate);
        dest.writeString(mediaType);
        dest.writeString(msgType);
        dest.writeInt(liveState);
        dest.writeString(msg);
        dest.writeInt(msgCount);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Sets all seventeen fields, id included, taking msgType before liveState.
     */
    public MessageVO(Long id, long oid, String mid, String bothId, int readState, int sendState, int recordState, long date, String body, byte[] data, long ttl, long endDate, String mediaType, String msgType, int liveState, String msg, int msgCount) {
        this.id = id;
        this.oid = oid;
        this.mid = mid;
        this.bothId = bothId;
        this.readState = readState;
        this.sendState = sendState;
        this.recordState = recordState;
        this.date = date;
        this.body = body;
        this.data = data;
        this.ttl = ttl;
        this.endDate = endDate;
        this.mediaType = mediaType;
        this.msgType = msgType;
        this.liveState = liveState;
        this.msg = msg;
        this.msgCount = msgCount;
    }
}
