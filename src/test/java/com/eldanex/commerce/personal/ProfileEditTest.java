/*
 * Drives the profile screens of account 10001 from the Mine page's head, and checks both what they
 * show and what the server's Store holds afterwards. The first test edits nickname, signature and
 * gender row by row. Each row opens an edit screen whose right button submits. A nickname
 * containing a listed word is refused with a toast while the edit screen stays open. The second
 * test registers a camera app and feeds it a 600×800 photo. It then confirms two crops in turn and
 * checks that both uploaded pictures reach the user record and the head view.
 */
package com.eldanex.commerce.personal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.eldanex.commerce.R;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.eldanex.commerce.ui.home.PhotoCropActivity;
import com.eldanex.commerce.ui.personal.HeadImgModifyActivity;
import com.eldanex.commerce.ui.personal.PersonalInfoEditActivity;
import com.eldanex.commerce.ui.personal.PersonalInfoModifyActivity;
import com.eldanex.commerce.ui.personal.SexSelectActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.data.Store;
import standin.host.DeviceMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** G2 and G3: the user's own profile, from the Mine page's head. */
public class ProfileEditTest extends PersonalTestBase {

	/**
	 * Opens one row's edit screen, types the text and submits it. The edit screen is returned so a
	 * caller can retype when the submit is refused.
	 */
	private PersonalInfoEditActivity editRow(PersonalInfoModifyActivity modify, int row, String text) throws Exception {
		click(modify, row);
		PersonalInfoEditActivity edit = screen(PersonalInfoEditActivity.class);
		type(edit, R.id.et_personal_info_edit, text);
		click(edit, R.id.right_btn);
		return edit;
	}

	@Test
	public void nicknameSignatureAndGenderAreSavedAndASensitiveNicknameIsRefused() throws Exception {
		MainActivity2 main = openMine("10001", "pass10001");
		click(main, R.id.layout_personal_head);
		final PersonalInfoModifyActivity modify = screen(PersonalInfoModifyActivity.class);

		// 赌博 is in the bundled word list: the name is not sent
		PersonalInfoEditActivity edit = editRow(modify, R.id.layout_personal_info_modify_name, "赌博大王");
		// Lets the refusal's toast post before it is read. The same edit screen still on top shows
		// nothing was saved or closed.
		host.run(500);
		assertEquals("昵称包含敏感词，请修改", ShadowToast.getTextOfLatestToast());
		assertSame(edit, host.top());
		type(edit, R.id.et_personal_info_edit, "明明");
		click(edit, R.id.right_btn);
		// An accepted name closes the edit screen and returns to the very same modify screen, not
		// a new one.
		assertSame(modify, screen(PersonalInfoModifyActivity.class));

		editRow(modify, R.id.layout_personal_info_modify_sign, "今天也要开心");
		screen(PersonalInfoModifyActivity.class);

		click(modify, R.id.layout_personal_modify_sex);
		click(screen(SexSelectActivity.class), R.id.layout_sex_girl);
		screen(PersonalInfoModifyActivity.class);
		until("the profile as saved", 10000, () -> shows("明明") && shows("今天也要开心") && shows("女"));
		// The screen and the stored record are both checked, so a value that is shown but never
		// sent fails here.
		JSONObject user = Store.get().user(10001);
		assertEquals("明明", user.getString("guagua_name"));
		assertEquals("今天也要开心", user.getString("signature"));
		assertEquals("女", user.getString("gender"));

		modify.onBackPressed();
		until("the Mine page with the new name and signature", 10000, () -> shows("明明") && shows("今天也要开心"));
	}

	@Test
	public void anAvatarTakenWithTheCameraIsCutTwiceAndBothPicturesAreUploaded() throws Exception {
		MainActivity2 main = openMine("10001", "pass10001");
		// Registers an app for the capture intent so the camera button has something to launch.
		installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		click(main, R.id.layout_personal_head);
		click(screen(PersonalInfoModifyActivity.class), R.id.layout_personal_modify_head);
		final HeadImgModifyActivity head = screen(HeadImgModifyActivity.class);
		click(head, R.id.btn_headmodify_set_head_camera);

		// the camera writes its photo where the app asked
		Intent capture = host.otherApp(MediaStore.ACTION_IMAGE_CAPTURE);
		assertNotNull("the camera is asked for a photo", capture);
		// Writes a 600×800 picture, which is 3:4, to the file the app named in EXTRA_OUTPUT. The
		// result below carries no data because the photo is read from that file.
		picture(DeviceMedia.file((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 600, 800);
		host.answer(capture, Activity.RESULT_OK, null);

		// first the large 3:4 avatar, then the small square one
		PhotoCropActivity crop = screen(PhotoCropActivity.class);
		// The first tap takes the large avatar. The toast checked next asks for a square area,
		// which the second tap takes.
		click(crop, R.id.tv_complete);
		assertTrue(shows("大头像已裁好，请再选一块方形区域作为小头像"));
		click(crop, R.id.tv_complete);

		until("the avatar uploaded and shown", 15000,
				() -> picture((SimpleDraweeView) head.findViewById(R.id.sdv_headmodify_user_head)).contains("/user/img.do"));
		JSONObject user = Store.get().user(10001);
		// The signed-in user's face is the server's imgurl_mid, and the head view's picture URL
		// contains it as well.
		assertEquals(user.getString("imgurl_mid"), UserManager.getUser().face);
		assertTrue(picture((SimpleDraweeView) head.findViewById(R.id.sdv_headmodify_user_head)).contains(user.getString("imgurl_mid")));
		assertTrue("the second picture went up too", user.getString("imgurl2_max").contains("/user/img.do"));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
	}
}
