/*
 * Checks the sensitive word update. After sign-in, an hourly repeating alarm targets
 * SensitiveUpdateService, whose first run writes the server's words to a file and a timestamp to
 * shared preferences. The nickname editor must then refuse a name containing a word only the
 * server list has. A newer word is then added to Store and the same alarm fired; this must append
 * just that word, and a name containing it is refused too.
 */
package com.eldanex.commerce.messages;

import android.app.AlarmManager;
import android.content.Context;
import android.view.ViewGroup;

import com.eldanex.commerce.AppTestBase;
import com.eldanex.commerce.R;
import com.eldanex.commerce.service.SensitiveUpdateService;
import com.eldanex.commerce.ui.home.MainActivity2;
import com.eldanex.commerce.ui.personal.PersonalInfoEditActivity;
import com.eldanex.commerce.ui.personal.PersonalInfoModifyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.data.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J3: the hourly update stores the stand-in's sensitive words, and the filter refuses a nickname with a new one. */
public class SensitiveWordsTest extends AppTestBase {

	@Test
	public void updatedWordsRefuseANickname() throws Exception {
		MainActivity2 main = signIn("10001", "pass10001");
		AlarmManager alarms = (AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE);
		// The next scheduled alarm must start SensitiveUpdateService and repeat every 3600000 ms
		// (60 × 60 × 1000).
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(SensitiveUpdateService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(60 * 60 * 1000, alarm.getIntervalMs());

		// The alarm went off at once: the stand-in's list (with 代练, which the bundled list lacks) is stored.
		final File lib = new File(host.app().getFilesDir(), SensitiveUpdateService.LIB_FILE);
		// The file existing and the service having stopped together mean the write is finished.
		until("the list stored", 5000, () -> lib.isFile() && host.service(SensitiveUpdateService.class) == null);
		// The file holds one word per line, each ending in a newline.
		assertEquals("赌博\n代练\n色情\n外挂\n", new String(Files.readAllBytes(lib.toPath()), StandardCharsets.UTF_8));
		// The read defaults to 0, so 0 would mean the timestamp was never written.
		assertEquals(1704067200000L, host.app().getSharedPreferences("sensitive_lib", Context.MODE_PRIVATE).getLong("timestamp", 0));

		// Child 3 of the tab group opens the personal page with the name row.
		click(((ViewGroup) main.findViewById(R.id.tabGroup)).getChildAt(3));
		click(main, R.id.layout_personal_name);
		PersonalInfoModifyActivity modify = host.runUntil(PersonalInfoModifyActivity.class, 5000);
		assertNotNull(modify);
		click(modify, R.id.layout_personal_info_modify_name);
		PersonalInfoEditActivity edit = host.runUntil(PersonalInfoEditActivity.class, 5000);
		assertNotNull(edit);
		type(edit, R.id.et_personal_info_edit, "代练小王");
		click(edit, R.id.right_btn);
		// The name is refused with the illegal-name toast, and the same editor is reused below.
		assertEquals(edit.getString(R.string.li_nickname_illegal_char), ShadowToast.getTextOfLatestToast());

		// An hour later the server has a new word: only it comes, and it is added to the stored ones.
		synchronized (Store.get()) {
			// The new word's time is 3600000 ms after the stored timestamp, so it is newer.
			Store.get().array("portal-badwords.json").put(new JSONObject().put("word", "刷票").put("time", 1704070800000L));
		}
		// Firing the captured alarm runs the service again without waiting an hour.
		shadowOf(alarms).fireAlarm(alarm);
		// Only the new word is added, at the end of the existing list.
		until("the new list stored", 5000, () -> new String(Files.readAllBytes(lib.toPath()), StandardCharsets.UTF_8)
				.equals("赌博\n代练\n色情\n外挂\n刷票\n"));
		type(edit, R.id.et_personal_info_edit, "刷票达人");
		// The toast record is cleared so the check below sees a new toast, not the earlier
		// identical one.
		ShadowToast.reset();
		click(edit, R.id.right_btn);
		assertEquals(edit.getString(R.string.li_nickname_illegal_char), ShadowToast.getTextOfLatestToast());
	}
}
