package and.blogger.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.paid.util.AppUtil;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings screen and the template editor.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Changes a setting as its widget does. */
	private static void change(PreferencesActivity screen, String key, Object value) {
		Preference preference = screen.getPreferenceScreen().findPreference(key);
		assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
	}

	private static void entries(PreferenceGroup group, List<String> opened) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			if (preference.getIntent() != null) {
				Intent intent = preference.getIntent();
				opened.add(intent.getComponent().getShortClassName() + (intent.getAction() == null ? "" : " " + intent.getAction()));
			}
			if (preference instanceof PreferenceGroup) {
				entries((PreferenceGroup) preference, opened);
			}
		}
	}

	@Test
	public void everyOptionIsStoredWhereItsReaderLooksAndEntriesOpenTheirScreens() {
		PreferencesActivity screen = Robolectric.setupActivity(PreferencesActivity.class);
		change(screen, "YOUTUBE_SHARE_AS", "2");
		change(screen, "BLOG_IMG_SIZE", "800");
		change(screen, "UPLOADED_IMG_SIZE", "4");
		change(screen, "UPLOADED_IMG_QUALITY", "50");
		change(screen, "EDITOR_REPLACE_NL_WITH_BR", false);
		change(screen, "EDITOR_CAPITALIZE_TITLE", true);
		change(screen, "EDITOR_CAPITALIZE_SENTENCES", true);
		change(screen, "EDITOR_ADV_MODE", true);
		change(screen, "SHOW_SUCCESS_NOTIFICATION", false);

		SharedPreferences prefs = screen.getSharedPreferences("PICCER", 0);
		assertEquals("2", prefs.getString("YOUTUBE_SHARE_AS", "1"));
		assertEquals("800", prefs.getString("BLOG_IMG_SIZE", "400"));
		assertEquals(4, prefs.getInt("UPLOADED_IMG_SIZE", 2));
		assertEquals(50, prefs.getInt("UPLOADED_IMG_QUALITY", 70));
		assertTrue(!prefs.getBoolean("EDITOR_REPLACE_NL_WITH_BR", true));
		assertTrue(prefs.getBoolean("EDITOR_CAPITALIZE_TITLE", false));
		assertTrue(prefs.getBoolean("EDITOR_CAPITALIZE_SENTENCES", false));
		assertTrue(AppUtil.advancedEditorMode(screen));
		assertTrue(!prefs.getBoolean("SHOW_SUCCESS_NOTIFICATION", true));

		List<String> opened = new ArrayList<String>();
		entries(screen.getPreferenceScreen(), opened);
		assertEquals(Arrays.asList(".BloggerAccountActivity", ".BlogListActivity", ".PicasaAccountActivity",
				".YouTubeAccountActivity", ".TemplateActivity and.blogger.TEMPL_ADV_PICS",
				".TemplateActivity and.blogger.TEMPL_ADV_VIDEO"), opened);
	}

	private static TemplateActivity template(String action) {
		return Robolectric.buildActivity(TemplateActivity.class, new Intent(action)).setup().get();
	}

	@Test
	public void templatesAreSavedUsedByTheEditorAndRestored() throws Exception {
		TemplateActivity pictures = template(Constants.INTENT_ACTION_TEMPL_ADV_PICS);
		EditText text = (EditText) pictures.findViewById(R.id.template_text);
		assertEquals(Constants.TEMPLATE_DEFAULT_ADV_PICTURE, text.getText().toString());
		text.setText("<div><img src='<thumb_>'/></div>");
		shadowOf(pictures).clickMenuItem(1);
		assertTrue(pictures.isFinishing());

		Harness.app().getSharedPreferences("PICCER", 0).edit().putBoolean("EDITOR_ADV_MODE", true).commit();
		ActivityController<AdvancedEditorActivity> editor = Harness.open("t", "", "");
		Harness.pick(editor, 6, Harness.media("external/images/media/1", "a.jpg", Harness.jpeg(20, 10)));
		assertEquals("<div><img src='<thumb_0>'/></div>",
				((EditText) editor.get().findViewById(R.id.text)).getText().toString());

		TemplateActivity videos = template(Constants.INTENT_ACTION_TEMPL_ADV_VIDEO);
		((EditText) videos.findViewById(R.id.template_text)).setText("<video_>");
		shadowOf(videos).clickMenuItem(1);
		shadowOf(template(Constants.INTENT_ACTION_TEMPL_ADV_VIDEO)).clickMenuItem(2);
		assertEquals(Constants.TEMPLATE_DEFAULT_ADV_VIDEO, AppUtil.getAdvBlogEntryVideoTemplate(videos));
	}
}
