/*
 * Stand-in for the picture upload server (UploadUserHeadUtils): the signed-in user (the "meck"
 * header) posts a picture as the request body; it is kept in memory and served back at
 * /user/img.do?id=N, and its URL is stored in the user's profile under the keys the reply names.
 */
package standin.http;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.data.Store;

public class UploadApi implements HttpStandIn.Api {
	private final List<byte[]> mImages = new ArrayList<byte[]>();

	@Override
	public void register(HttpStandIn server) {
		server.route("/user/uploadimg.do", this::upload);
		server.route("/user/img.do", this::image);
	}

	private Object upload(HttpStandIn.Call call) throws Exception {
		JSONObject user = Store.get().userByMeck(call.header("meck"));
		if (user == null) {
			throw new HttpStandIn.Fail(200300, "登录已过期，请重新登录");
		}
		if (type(call.body) == null) {
			throw new HttpStandIn.Fail(1, "请上传PNG或JPEG图片");
		}
		mImages.add(call.body);
		String url = "http://" + call.host + "/user/img.do?id=" + mImages.size();
		String prefix;
		if ("background".equals(call.param("type"))) {
			prefix = "background_imgurl_";
		} else {
			prefix = "1".equals(call.param("square")) ? "imgurl_" : "imgurl2_";
		}
		JSONObject content = new JSONObject();
		for (String size : new String[] { "min", "mid", "max" }) {
			content.put(prefix + size, url);
			user.put(prefix + size, url);
		}
		return content;
	}

	private Object image(HttpStandIn.Call call) throws Exception {
		int id = call.intParam("id", 0);
		if (id < 1 || id > mImages.size()) {
			throw new HttpStandIn.Fail(404, "no such image");
		}
		byte[] image = mImages.get(id - 1);
		return new HttpStandIn.Raw(image, type(image));
	}

	/** image/png or image/jpeg by the data's signature, else null. */
	private static String type(byte[] data) {
		if (data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			return "image/png";
		}
		if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		return null;
	}
}
