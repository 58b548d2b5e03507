/*
 * 服务端替身(stand-in)，不是原服务器：文件服务部分——nmaf.baseUrl下/snap-engine-file/的图片、文件、语音、视频的上传与下载，
 * 公众号头像，以及nmaf.baiduStaticImgUrl的静态地图图片。上传的字节原样保存、原样取回。
 * 用户头像(avatar/user/...)与头像上传属账号部分(Accounts)。
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class FileServer {

    /** 保存的一个文件：上传者、文件名与字节 */
    static final class Stored {
        final String creator;
        final String name;
        final byte[] bytes;

        Stored(String creator, String name, byte[] bytes) {
            this.creator = creator;
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** 图片：imageId -> 图片 */
    static final Map<String, Stored> images = new ConcurrentHashMap<>();
    /** 语音、视频等文件：fileId -> 文件 */
    static final Map<String, Stored> files = new ConcurrentHashMap<>();

    private FileServer() {
    }

    static void register(StandIn standIn) {
        // 管理员内容的图片(公众号头像、文章配图)：seed的pictures，各画成一块纯色
        for (JsonElement picture : standIn.array("pictures")) {
            JsonObject p = picture.getAsJsonObject();
            images.put(p.get("id").getAsString(), new Stored("admin", p.get("id").getAsString() + ".png",
                    solid(Color.decode(p.get("color").getAsString()), 160, 160)));
        }

        standIn.route("nmaf.baseUrl", "snap-engine-file/image/upload", call -> {
            Call.Part image = call.file("image");
            if (image == null && !call.files().isEmpty()) {
                image = call.files().get(0);
            }
            BufferedImage read = image == null ? null : ImageIO.read(new ByteArrayInputStream(image.bytes));
            if (read == null) {
                return StandIn.answer(1, "不是有效的图片文件");
            }
            String imageId = standIn.newId();
            images.put(imageId, new Stored(call.userOr("creator"), image.fileName, image.bytes));
            JsonObject data = new JsonObject();
            data.addProperty("imageId", imageId);
            data.addProperty("url", System.getProperty("nmaf.baseUrl") + "/snap-engine-file/image/obtain/"
                    + imageId + "_mobile");
            data.addProperty("imageWidth", read.getWidth());
            data.addProperty("imageHeight", read.getHeight());
            data.addProperty("mthumbnailWidth", read.getWidth());
            data.addProperty("mthumbnailHeight", read.getHeight());
            JsonObject answer = StandIn.answer(0, "上传成功");
            answer.add("data", data);
            return answer;
        });

        // 原图与缩略图(id后加_mobile)都取回上传的字节
        standIn.route("nmaf.baseUrl", "snap-engine-file/image/obtain/", call -> {
            String id = call.sub.endsWith("_mobile") ? call.sub.substring(0, call.sub.length() - 7) : call.sub;
            return bytes(call, images.get(id));
        });

        // 小视频等文件，可一次多个(mfiles)
        standIn.route("nmaf.baseUrl", "snap-engine-file/file/upload", call -> {
            if (call.files().isEmpty()) {
                return StandIn.answer(1, "没有上传的文件");
            }
            JsonArray data = new JsonArray();
            for (Call.Part part : call.files()) {
                String fileId = standIn.newId();
                files.put(fileId, new Stored(call.userOr("creator"), part.fileName, part.bytes));
                JsonObject item = new JsonObject();
                item.addProperty("fileId", fileId);
                item.addProperty("name", part.fileName);
                data.add(item);
            }
            JsonObject answer = StandIn.answer(0, "上传成功");
            answer.add("data", data);
            return answer;
        });

        standIn.route("nmaf.baseUrl", "snap-engine-file/mobile/file/voice/upload", call -> {
            Call.Part voice = call.file("mfile");
            if (voice == null) {
                return StandIn.answer(1, "没有上传的文件");
            }
            String fileId = standIn.newId();
            files.put(fileId, new Stored(call.userOr("creator"), voice.fileName, voice.bytes));
            JsonObject data = new JsonObject();
            data.addProperty("fileId", fileId);
            JsonObject answer = StandIn.answer(0, "上传成功");
            answer.add("data", data);
            return answer;
        });

        StandIn.Route download = call -> bytes(call, files.get(call.param("fileId", "")));
        standIn.route("nmaf.baseUrl", "snap-engine-file/mobile/file/voice/download", download);
        standIn.route("nmaf.baseUrl", "snap-engine-file/mobile/file/video/download", download);

        // 公众号头像：avatar/official/{头像id}/{small|middle|large}
        standIn.route("nmaf.baseUrl", "snap-engine-file/avatar/official/", call -> {
            int slash = call.sub.indexOf('/');
            return bytes(call, images.get(slash < 0 ? call.sub : call.sub.substring(0, slash)));
        });

        // 静态地图：按请求的宽高画一张底图，中心画上标注点
        standIn.routePath(URI.create(System.getProperty("nmaf.baiduStaticImgUrl")).getPath(), call -> {
            int width = Integer.parseInt(call.param("width", "0"));
            int height = Integer.parseInt(call.param("height", "0"));
            if (width <= 0 || height <= 0 || call.param("center") == null) {
                call.status = 400;
                return StandIn.answer(1, "参数错误");
            }
            // Baidu's static map service draws a real map around the given center. This stub only
            // checks that center is present and ignores its value and every parameter except width
            // and height. It draws a flat beige image with one red dot in the middle. For example,
            // width=300 and height=200 give a 300×200 PNG with a 12-pixel dot spanning x 144–156
            // and y 94–106.
            BufferedImage map = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = map.createGraphics();
            g.setColor(new Color(0xE8E4D8));
            g.fillRect(0, 0, width, height);
            g.setColor(new Color(0xD9342B));
            g.fillOval(width / 2 - 6, height / 2 - 6, 12, 12);
            g.dispose();
            call.type = "image/png";
            return png(map);
        });
    }

    /** 取回保存的字节，没有时404 */
    private static Object bytes(Call call, Stored stored) {
        if (stored == null) {
            call.status = 404;
            return StandIn.answer(404, "文件不存在");
        }
        call.type = stored.name.toLowerCase().endsWith(".png") ? "image/png"
                : stored.name.toLowerCase().matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
        return stored.bytes;
    }

    static byte[] solid(Color color, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
