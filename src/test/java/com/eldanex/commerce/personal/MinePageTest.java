package com.eldanex.commerce.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.eldanex.commerce.ui.home.PhotoCropActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import standin.data.Store;
import standin.host.DeviceMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** G1: the Mine tab. */
public class MinePageTest extends PersonalTestBase {

	@Test
	public void showsTheUserBalanceLevelAndTopContributorsAndTakesANewBackgroundFromTheAlbum() throws Exception {
		final MainActivity2 main = openMine("10002", "pass10002");
		// The balance text must equal "2000" exactly; a prefix is not enough.
		until("the balance", 10000, () -> "2000".equals(((TextView) main.findViewById(R.id.tv_li_ju_been)).getText().toString()));
		assertTrue(shows("小红") && shows("主播小红") && shows("上海"));
		// an anchor's level is the star, not the user grade
		assertEquals(View.VISIBLE, main.findViewById(R.id.ib_personal_level).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.iv_leave).getVisibility());
		// the three who gave the most (portal-contributions.json), in order
		int[] heads = { R.id.sdv_personal_contribution_one, R.id.sdv_personal_contribution_two, R.id.sdv_personal_contribution_three };
		// The ids line up with heads by index, so a contributor shown in the wrong place fails the
		// check.
		long[] givers = { 10001, 10003, 10005 };
		for (int i = 0; i < 3; i++) {
			assertTrue(picture((SimpleDraweeView) main.findViewById(heads[i])).contains("/face/" + givers[i] + "_min.png"));
		}

		// Without a registered handler for this pick intent, the album choice would find no app to
		// ask.
		installApp(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
		click(main, R.id.sdv_mine_bg);
		clickText(dialog(), "从相册选择");
		// The intent sent to the other app; null means the album was never asked for a picture.
		Intent pick = host.otherApp(Intent.ACTION_PICK);
		assertNotNull("the album is asked for a picture", pick);
		// A 400 by 300 (4:3) picture, so the 16:9 check below can only pass if the picture was
		// cut.
		Uri picked = DeviceMedia.add(picture(new File(host.app().getCacheDir(), "album/beach.png"), 400, 300));
		host.answer(pick, Activity.RESULT_OK, new Intent().setData(picked));
		click(screen(PhotoCropActivity.class), R.id.tv_complete);

		final SimpleDraweeView background = (SimpleDraweeView) main.findViewById(R.id.sdv_mine_bg);
		// The drawee's controller names the upload address once the new background is set.
		until("the uploaded background shown", 10000, () -> picture(background).contains("/user/img.do"));
		String url = Store.get().user(10002).getString("background_imgurl_max");
		assertTrue(picture(background).contains(url));
		// what went up is the album picture cut to the 16:9 frame
		try (InputStream in = new URL(url).openStream()) {
			Bitmap uploaded = BitmapFactory.decodeStream(in);
			// The ratio must be close to 16/9 ≈ 1.78 within 0.05; the uncut 4:3 picture gives 1.33
			// and fails.
			assertEquals(16 / 9f, uploaded.getWidth() / (float) uploaded.getHeight(), 0.05f);
		}
	}
}
