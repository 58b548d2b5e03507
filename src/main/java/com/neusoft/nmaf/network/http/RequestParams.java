/*
 * Adds a Gson form to the library's request parameters so a request can be stored as JSON and
 * rebuilt later. Only string parameters and the paths of file parameters are written; stream
 * parameters and file contents are left out. Reading puts each entry back through the normal put
 * methods.
 */
package com.neusoft.nmaf.network.http;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 请求参数：字符串、文件、流；转成JSON（上传任务入库）时只记字符串参数和文件路径，读回时重新put
 */
@JsonAdapter(RequestParams.JsonForm.class)
public class RequestParams extends com.loopj.android.http.RequestParams {

	/** JSON形式：{"urlParams":{键:值},"fileParams":{键:文件路径}} */
	static class JsonForm extends TypeAdapter<RequestParams> {

		@Override
		public void write(JsonWriter out, RequestParams params) throws IOException {
			out.beginObject();
			out.name("urlParams").beginObject();
			// Iterates the library's own maps directly, so key order follows those maps.
			for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
				out.name(entry.getKey()).value(entry.getValue());
			}
			out.endObject();
			out.name("fileParams").beginObject();
			for (Map.Entry<String, FileWrapper> entry : params.fileParams.entrySet()) {
				out.name(entry.getKey()).value(entry.getValue().file.getPath());
			}
			out.endObject();
			out.endObject();
		}

		@Override
		public RequestParams read(JsonReader in) throws IOException {
			RequestParams params = new RequestParams();
			in.beginObject();
			while (in.hasNext()) {
				// Any section not named fileParams is read as string parameters.
				boolean files = "fileParams".equals(in.nextName());
				in.beginObject();
				while (in.hasNext()) {
					String key = in.nextName();
					if (files) {
						// put with a File throws FileNotFoundException when the path no longer
						// exists, and that aborts the whole read.
						params.put(key, new File(in.nextString()));
					} else {
						params.put(key, in.nextString());
					}
				}
				in.endObject();
			}
			in.endObject();
			return params;
		}
	}
}
