/*
 * Each test signs a sender in through Live, sends media into a one-to-one chat by answering the
 * pickers the chat starts for a result, and waits until each row is marked delivered. The receiver
 * then signs in, opens the chat with the sender and taps each row, checking the activity started
 * and downloading the file it names to compare with what was sent. Local files are made here:
 * solid-colour PNGs through ImageIO and small text files with known bytes. The disk case first
 * uploads two files through DiskSteps and picks them from the chat's disk panel, and watches the
 * receiver's Peer frames to know each one went out. row and at find a message by its file source
 * or name; last reads the newest row.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.map.LocationSelectActivity;
import com.neusoft.snap.activities.map.LocationShowActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivityTest;
import com.neusoft.snap.activities.smallvideo.SmallVideoRecorderActivity;
import com.neusoft.snap.onlinedisk.detail.NetFileDetailActivity;
import com.neusoft.snap.views.AudioRecorderButton;
import com.neusoft.testing.DiskSteps;
import com.neusoft.testing.Live;
import com.neusoft.testing.Peer;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * Media in a one-to-one chat against the server stand-in: a picture picked in the image selector,
 * a small video, a location and files from the disk are sent; the other user, signing in, opens
 * each of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    /**
     * Signs out after each test so no session carries over.
     */
    @After
    public void tearDown() {
        Live.signOut();
    }

    private static ChatActivity open(String userId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userId", userId).putExtra("name", name);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Every pixel gets the one colour; width and height are what matter, as 787 checks the
     * received picture is 320 wide.
     */
    private static File png(int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = File.createTempFile("album", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * Reads the whole body in 8 KiB chunks; the loop stops when read returns -1 at the end of the
     * stream.
     */
    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The row of the chat list holding the message whose file comes from this source, or null. */
    private static View row(ListView list, String from) {
        // Matches on the file's source field, such as image, video or location, and returns a
        // fresh view of that row; null if no message has it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) list.getAdapter().getItem(i);
            if (from.equals(message.getMessage().getFmfb().getFrom())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    @Test
    public void aPictureAVideoAndALocationReachTheOtherUserWhoOpensThem() throws Exception {
        Live.signIn("zhangsan");
        // The location, camera and audio permissions are granted up front so the chat's pickers
        // start without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = open("lisi", "李四");

        // The chat starts the image selector for a result; the answer at 746 lists the picked
        // file's path under REQUEST_OUTPUT.
        chat.selectImageFromLocal();
        ShadowActivity.IntentForResult selector = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), selector.intent.getComponent().getClassName());
        File picture = png(320, 200, 0x3366CC);
        shadowOf(chat).receiveResult(selector.intent, Activity.RESULT_OK, new Intent()
                .putExtra(ImageSelectorActivity.REQUEST_OUTPUT, new ArrayList<>(Collections.singletonList(picture.getPath()))));

        // as the small-video recorder hands back its clip and cover
        File clip = File.createTempFile("clip", ".mp4");
        // Known bytes, so 793 can compare the downloaded video with them exactly.
        byte[] clipBytes = "small video bytes".getBytes("UTF-8");
        Files.write(clip.toPath(), clipBytes);
        // The clip path and a 90 by 160 cover image are the two extras the recorder's result
        // carries.
        Intent recorded = new Intent().putExtra("video_uri", clip.getPath())
                .putExtra("video_screenshot", png(90, 160, 0x222222).getPath());
        chat.getSmallVideo();
        ShadowActivity.IntentForResult recorder = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SmallVideoRecorderActivity.class.getName(), recorder.intent.getComponent().getClassName());
        shadowOf(chat).receiveResult(recorder.intent, Activity.RESULT_OK, recorded);

        // The map picker's answer carries coordinates, address and name; 800 and 801 check the
        // last two on the receiver's side.
        chat.selectLoactionFromMap();
        ShadowActivity.IntentForResult map = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(LocationSelectActivity.class.getName(), map.intent.getComponent().getClassName());
        shadowOf(chat).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("latitude", 41.80)
                .putExtra("longitude", 123.43).putExtra("address", "沈阳市和平区").putExtra("name", "文联大楼"));

        final ListView sent = (ListView) chat.findViewById(R.id.mListView);
        // Three rows with the success state mean the picture, video and location were each
        // uploaded and sent.
        Wait.until(() -> {
            int delivered = 0;
            for (int i = 0; i < sent.getAdapter().getCount(); i++) {
                if (((ReceivedMessageBodyBean) sent.getAdapter().getItem(i)).getLocalMsgStatus() == Constant.LOCAL_MSG_STATUS_SUCCESS) {
                    delivered++;
                }
            }
            return delivered == 3;
        });

        // lisi signs in on the same app, so the chat now loads from the server as he sees it.
        Live.signIn("lisi");
        ChatActivity received = open("zhangsan", "张三");
        final ListView list = (ListView) received.findViewById(R.id.mListView);
        // Exactly three rows: the three messages sent above.
        Wait.until(() -> list.getAdapter().getCount() == 3);

        row(list, "image").findViewById(R.id.iv_picture).performClick();
        Intent pager = shadowOf(received).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // The downloaded picture decodes and is 320 wide, the size of the one picked.
        BufferedImage shown = ImageIO.read(new java.io.ByteArrayInputStream(download(pager.getStringExtra("image_url"))));
        assertNotNull(shown);
        assertEquals(320, shown.getWidth());
        // Building the pager with the tapped row's intent shows it opens with those extras.
        Robolectric.buildActivity(ImagePagerActivity.class, pager).setup();

        // The video row's layout is the tap target; the player intent carries the video id used to
        // build the download URL.
        row(list, "video").findViewById(R.id.layout_video).performClick();
        Intent player = shadowOf(received).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertArrayEquals(clipBytes, download(com.neusoft.nmaf.im.constant.UrlConstant
                .getVideoDownloadUrl(player.getStringExtra("video_id"))));

        row(list, "location").findViewById(R.id.layout_location).performClick();
        Intent location = shadowOf(received).getNextStartedActivity();
        assertEquals(LocationShowActivity.class.getName(), location.getComponent().getClassName());
        LocationShowActivity place = Robolectric.buildActivity(LocationShowActivity.class, location).setup().get();
        assertEquals("文联大楼", ((TextView) place.findViewById(R.id.location_name)).getText().toString());
        assertEquals("沈阳市和平区", ((TextView) place.findViewById(R.id.location_address)).getText().toString());
    }

    @Test
    public void aVoiceNoteReachesTheOtherUserWithItsBytes() throws Exception {
        Live.signIn("zhangsan");
        ChatActivity chat = open("lisi", "李四");
        // Stands in for a recorded file with known bytes, compared at 825.
        File note = File.createTempFile("voice", ".amr");
        byte[] noteBytes = "voice note bytes".getBytes("UTF-8");
        Files.write(note.toPath(), noteBytes);
        // as the record button hands back its finished recording
        Field listener = AudioRecorderButton.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((AudioRecorderButton.AudioFinshRecoderListener) listener.get(chat.findViewById(R.id.btn_speak)))
                .onFinish(3, note.getPath());
        final ListView sent = (ListView) chat.findViewById(R.id.mListView);
        // Waits for the voice message to be marked sent; its id lets the receiver find the same
        // message.
        Wait.until(() -> last(sent).getLocalMsgStatus() == Constant.LOCAL_MSG_STATUS_SUCCESS);
        final String id = last(sent).getId();

        Live.signIn("lisi");
        final ListView list = (ListView) open("zhangsan", "张三").findViewById(R.id.mListView);
        // Waits until lisi's newest row is that message, then checks its length of 3 and its
        // downloaded bytes.
        Wait.until(() -> list.getAdapter().getCount() > 0 && id.equals(last(list).getId()));
        ReceivedMessageBodyBean voice = last(list);
        assertEquals(3, voice.getMessage().getFmfb().getSecond(), 0);
        assertArrayEquals(noteBytes, download(UrlConstant.getVoiceDownloadUrl(voice.getMessage().getFmfb().getId())));
    }

    @Test
    public void aDiskFileAndADiskPictureReachTheOtherUserWhoOpensThem() throws Exception {
        // Registers space on external storage so the disk screens find room for the upload.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Live.signIn("zhangsan");
        byte[] notes = "notes kept on the disk".getBytes("UTF-8");
        byte[] photo = Files.readAllBytes(png(120, 80, 0x55AA33).toPath());
        // Both files are uploaded to the root folder, opened as 0, before the chat picks them.
        DiskSteps.upload(OnlineDiskActivityTest.open("0", "我的文件"), R.id.mListView,
                DiskSteps.local("disk-notes.txt", notes), DiskSteps.local("disk-photo.png", photo));
        // to wangwu, so that the other cases' chat with lisi keeps only their own messages
        Peer wangwu = Peer.signIn("wangwu");
        // A chat with wangwu is opened so lisi's chat in the other tests keeps only its own
        // messages.
        ChatActivity chat = open("wangwu", "王五");
        for (String name : new String[]{"disk-notes.txt", "disk-photo.png"}) {
            // the + panel's 网盘 opens the disk to pick from
            chat.findViewById(R.id.tv_pan).performClick();
            final Activity disk = Robolectric.buildActivity(OnlineDiskActivity.class,
                    shadowOf(chat).getNextStartedActivity()).setup().get();
            // The row loads asynchronously; once there, tapping it sends the file, and the frame
            // wait confirms it reached wangwu.
            Wait.until(() -> DiskSteps.findRow(disk, R.id.mListView, name) != null);
            DiskSteps.row(disk, R.id.mListView, name).performClick();
            Wait.until(() -> wangwu.frames("/user/exchange/amq.direct/mobile-messages").stream()
                    .anyMatch(frame -> frame.contains(name)));
        }
        // The Peer is closed before wangwu signs in through the app.
        wangwu.close();

        Live.signIn("wangwu");
        ChatActivity received = open("zhangsan", "张三");
        final ListView list = (ListView) received.findViewById(R.id.mListView);
        // Both files' rows must be present before their positions are used, since at returns -1
        // when a name is missing.
        Wait.until(() -> at(list, "disk-notes.txt") >= 0 && at(list, "disk-photo.png") >= 0);
        list.getAdapter().getView(at(list, "disk-notes.txt"), null, list).findViewById(R.id.layout_file)
                .performClick();
        final Activity detail = Robolectric.buildActivity(NetFileDetailActivity.class,
                shadowOf(received).getNextStartedActivity()).setup().get();
        // The detail screen shows the creator once loaded, and then the file's download is
        // compared with the uploaded bytes.
        Wait.until(() -> ScreenText.of(detail).contains("创建者：张三"));
        assertArrayEquals(notes, DiskSteps.download(detail, "disk-notes.txt"));

        list.getAdapter().getView(at(list, "disk-photo.png"), null, list).findViewById(R.id.iv_picture)
                .performClick();
        Intent pager = shadowOf(received).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // The pager's image URL serves the original PNG byte for byte.
        assertArrayEquals(photo, download(pager.getStringExtra("image_url")));
    }

    /** The position in the chat list of the message carrying the file of this name, or -1. */
    private static int at(ListView list, String fileName) {
        // Matches the message's file name; returns -1 when no row carries it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) list.getAdapter().getItem(i);
            if (fileName.equals(message.getMessage().getFmfb().getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the newest row; callers make sure the list is not empty before calling.
     */
    private static ReceivedMessageBodyBean last(ListView list) {
        return (ReceivedMessageBodyBean) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }
}
