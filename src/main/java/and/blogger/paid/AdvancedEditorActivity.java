/*
 * Screen for composing a blog post with a title, body, labels and a gallery of attached pictures,
 * videos and YouTube links, whose media list lives in the shared application object. AppUtil
 * persists the editor content on every pause and reads it back on every resume, so onCreate only
 * has to persist incoming shared or retried content and onResume then displays it. Menus and
 * gallery dialogs add, remove or rotate media; in advanced editor mode this also inserts or strips
 * matching placeholder HTML in the body. Drafts are saved to and loaded from
 * AdvancedDraftsManager. The inner BtnClickListener checks the account, blog and passwords, then
 * either starts AdvancedPublishService at once or stores a future post and sets an alarm.
 */
package and.blogger.paid;

import and.blogger.paid.db.AdvancedDraftsManager;
import and.blogger.paid.db.BlogManager;
import and.blogger.paid.db.BlogPostFutureManager;
import and.blogger.paid.model.AdvancedDraft;
import and.blogger.paid.model.Blog;
import and.blogger.paid.model.FailedBlogPost;
import and.blogger.paid.model.FutureBlogPost;
import and.blogger.paid.model.MediaType;
import and.blogger.paid.model.NewAdvancedBlogPost;
import and.blogger.paid.model.SelectedMedia;
import and.blogger.paid.util.AppUtil;
import and.blogger.paid.util.CapitalizeTitleListener;
import and.blogger.paid.util.DialogDismissOnClickListener;
import and.blogger.paid.util.ImageUtil;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Advanced editor for blog entries.
 */
public class AdvancedEditorActivity extends Activity implements Thread.UncaughtExceptionHandler {
	/**
	 * Options menu ids chain from 1: save draft 1, open 2, settings 3, discard 4, published posts
	 * 5, insert picture 6, clear 7 and capture 8. The context ids continue at 9, 10 and 11 and the
	 * later options at 12, 13 and 14, so every id is distinct across both menus.
	 */
	private static final int MENU_SAVE_DRAFT = 1;
	private static final int MENU_OPEN_DRAFT = MENU_SAVE_DRAFT + 1;
	private static final int MENU_SETTINGS = MENU_OPEN_DRAFT + 1;
	private static final int MENU_DISCARD_DRAFT = MENU_SETTINGS + 1;
	private static final int MENU_PUBLISHED_POSTS = MENU_DISCARD_DRAFT + 1;
	private static final int MENU_INSERT_PIC = MENU_PUBLISHED_POSTS + 1;
	private static final int MENU_CLEAR_EDITOR = MENU_INSERT_PIC + 1;
	private static final int MENU_CAPTURE_PIC = MENU_CLEAR_EDITOR + 1;
	/**
	 * Request codes for onActivityResult: 0 for picking a picture or video through a chooser, 1
	 * for the camera.
	 */
	private static final int SELECT_PIC_REQUEST_CODE = 0;
	private static final int CAPTURE_PIC_REQUEST_CODE = SELECT_PIC_REQUEST_CODE + 1;
	private static final int CTX_MENU_INSERT_PIC = MENU_CAPTURE_PIC + 1;
	private static final int CTX_MENU_INSERT_VIDEO = CTX_MENU_INSERT_PIC + 1;
	private static final int CTX_MENU_CAPTURE_PIC = CTX_MENU_INSERT_VIDEO + 1;
	private static final int MENU_INSERT_VIDEO = CTX_MENU_CAPTURE_PIC + 1;
	private static final int MENU_HISTORY = MENU_INSERT_VIDEO + 1;
	private static final int MENU_SCHEDULED = MENU_HISTORY + 1;
	/**
	 * Handler on the UI thread, used to defer editor and gallery updates until the current
	 * callback has returned.
	 */
	private final Handler handler = new Handler();
	private BloggerDroidApplication app;
	private EditText txtTitle;
	private EditText txtText;
	private EditText txtLabels;
	private Gallery gallery;
	private TextView titleTxtVw;
	/**
	 * Draft currently open in the editor, or null. Its id is what getDraftId persists. It decides
	 * whether discard appears and whether saving replaces an existing draft.
	 */
	private AdvancedDraft draft;
	/**
	 * Media store entry created before the camera is launched; the camera writes into it and
	 * onActivityResult attaches it.
	 */
	private Uri capturePictureUri;
	/**
	 * True while the camera is running, so onDestroy keeps the shared media list if the system
	 * destroys this screen in the meantime.
	 */
	private boolean capturingPic = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title must be requested before setContentView, or the platform rejects the
		// window feature.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.adv_editor);
		

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		// The header shows the app name plus the selected blog, and tapping it opens a blog
		// chooser.
		titleTxtVw = (TextView) getWindow().findViewById(R.id.headerTitleTxtVw);
		titleTxtVw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				final BlogManager mgr = new BlogManager(AdvancedEditorActivity.this);
				final List<Blog> blogs = mgr.getBlogs();
				mgr.close();

				final Blog blog = AppUtil.getSelectedBlog(AdvancedEditorActivity.this);

				CharSequence[] items = new CharSequence[blogs.size()];
				// Stays -1 when no blog is selected or none matches by name, so the chooser opens
				// with nothing checked.
				int selected = -1;

				for (int i = 0; i < blogs.size(); i++) {
					items[i] = blogs.get(i).getBlogName();
					if (blog != null) {
						if (blog.getBlogName().equals(items[i])) {
							selected = i;
						}
					}
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(AdvancedEditorActivity.this);
				builder.setTitle(R.string.select_blog);
				builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// The chosen blog becomes the default and application state is reset
							// before the header is refreshed through the handler.
							AppUtil.setDefaultBlog(AdvancedEditorActivity.this, blogs.get(item));
							((BloggerDroidApplication) getApplication()).reset();
							handler.post(new Runnable() {
									public void run() {
										doSetTitle();
									}
								});
							dialog.dismiss();
						}
					});
				builder.show();
			}
		});

		// The application object owns the shared media map, the id counter and the share-mode flag
		// that the whole screen uses.
		app = (BloggerDroidApplication) getApplication();

		txtTitle = (EditText) findViewById(R.id.title);
		txtTitle.setOnFocusChangeListener(new CapitalizeTitleListener(this));
		txtText = (EditText) findViewById(R.id.text);
		txtLabels = (EditText) findViewById(R.id.labels);
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(final AdapterView<?> parent, final View view, final int position,
					final long id) {
					// The position indexes the shared media list, the same list the gallery
					// adapter counts.
					final SelectedMedia selectedMedia = app.getSelectedMedia(position);
					CharSequence[] items;
					// In share mode only pictures get an action, and that action is rotate;
					// tapping a video or link does nothing.
					if (app.isInShareMode()) {
						if (selectedMedia.getMediaType() != MediaType.Picture) {
							return;
						}
						items = new CharSequence[] { getString(R.string.rotate) };
					} else {
						if (selectedMedia.getMediaType() == MediaType.Picture) {
							items = new CharSequence[] { getString(R.string.remove_picture),
								getString(R.string.insert_picture), getString(R.string.insert_video),
								getString(R.string.capture_picture), getString(R.string.rotate) };
						} else {
							// Non-pictures get four entries, so index 4 (rotate) can only be
							// reached for pictures.
							items = new CharSequence[] { getString(R.string.remove_picture),
								getString(R.string.insert_picture), getString(R.string.insert_video),
								getString(R.string.capture_picture) };
						}
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(AdvancedEditorActivity.this);
					builder.setTitle(R.string.actions);
					builder.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int item) {
								// Share mode shows a single item, so any choice means rotate.
								if (app.isInShareMode()) {
									rotate();
								} else {
									switch (item) {
									case 0:
										removePic(position);
										break;
									case 1:
										insertPictureActivity();
										break;
									case 2:
										insertVideoActivity();
										break;
									case 3:
										capturePicture();
										break;
									case 4:
										rotate();
										break;
									}
								}
							}

							private void rotate() {
								handler.post(new Runnable() {
										public void run() {
											// The rotation is stored on the media entry, and a
											// fresh adapter redraws the thumbnails at the new
											// angle.
											app.rotate(position);
											gallery.setAdapter(new ImageAdapter(AdvancedEditorActivity.this));
										}
									});
							}
						});
					builder.show();
				}
			});
		// All three fields get context menus, but onCreateContextMenu adds media items only for
		// the body.
		registerForContextMenu(txtText);
		registerForContextMenu(txtTitle);
		registerForContextMenu(txtLabels);

		// The continue button opens the publish settings dialog for a scheduled post; the post
		// button publishes now.
		Button btn = (Button) findViewById(R.id.btnPostBlogEntryContinue);
		btn.setOnClickListener(new BtnClickListener(false));

		btn = (Button) findViewById(R.id.btnPostBlogEntry);
		btn.setOnClickListener(new BtnClickListener(true));

		final Intent intent = getIntent();
		final String action = intent.getAction();
		// The share-mode check stops a recreated screen from importing the same shared content
		// again. Whatever is imported is persisted here, and onResume then loads it into the
		// fields.
		if (Intent.ACTION_SEND.equals(action) && !app.isInShareMode()) {
			app.setInShareMode(true);
			// Any earlier unsent post and its media are dropped before the shared content is
			// added.
			AppUtil.deleteNewBlogPost(this, true);
			app.resetAdv();
			final String mimeType = intent.getType();
			if ("text/plain".equals(mimeType)) {
				String text = intent.getExtras().getString(Intent.EXTRA_TEXT);
				String linkText = text;
				// The subject, when present, becomes the visible link text; otherwise the URL is
				// used for both.
				if (intent.getExtras().containsKey(Intent.EXTRA_SUBJECT)) {
					linkText = intent.getExtras().getString(Intent.EXTRA_SUBJECT);
				}
				// Only links with this exact prefix and a v= parameter are treated as YouTube
				// videos.
				if (text.startsWith("http://www.youtube.com/watch?") && text.contains("v=")) {
					final SharedPreferences preferences = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
					final String youTube = preferences.getString(Constants.PREFS_YOUTUBE_SHARE_AS, Constants.DEFAULT_YOUTUBE_SHARE_AS);
					// When the preference asks for it, a YouTube watch link is attached as media
					// instead of being inserted as a link.
					if ("1".equals(youTube)) {
						// Takes the part after the first v= and cuts it at the next &, so
						// watch?v=abc&t=5 yields abc.
						String youTubeId = text.split("v=")[1];
						if (youTubeId != null && youTubeId.contains("&")) {
							youTubeId = youTubeId.substring(0, youTubeId.indexOf("&"));
						}
						final Uri uri = new Uri.Builder().scheme("share").authority("youtube").path(youTubeId).build();
						final int id = app.getNextAdvId();
						final SelectedMedia selectedMedia = new SelectedMedia(id, uri);
						app.getAdvSelectedPics().put(id, selectedMedia);
						// In advanced mode the body is only the placeholder HTML for the new media
						// id. Otherwise the body is empty and the media travels in the media
						// string alone.
						AppUtil.persistNewBlogPost(this, "", AppUtil.advancedEditorMode(this) ?
							AppUtil.buildAdvPicHtml(this, id, selectedMedia.getMediaType()) : "", AppUtil
							.parseAdvMediaToString(app.getAdvSelectedPics()), "", true, getDraftId());
					} else {
						text = String.format(Constants.LINK, text, linkText);
						AppUtil.persistNewBlogPost(this, "", text, null, "", true, getDraftId());
					}
				} else {
					AppUtil.persistNewBlogPost(this, "", String.format(Constants.LINK, text, linkText),
						null, "", true, getDraftId());
				}
			} else {
				// Non-text shares attach the stream URI from the intent as a new media entry.
				final int id = app.getNextAdvId();
				final SelectedMedia selectedMedia = new SelectedMedia(id, (Uri) intent.getExtras().get(
					Intent.EXTRA_STREAM));
				app.getAdvSelectedPics().put(id, selectedMedia);
				AppUtil.persistNewBlogPost(this, "", AppUtil.advancedEditorMode(this) ? AppUtil.buildAdvPicHtml(this,
					id, selectedMedia.getMediaType()) : "", AppUtil.parseAdvMediaToString(app.getAdvSelectedPics()),
					"", true, getDraftId());
			}
		} else if (Constants.ACTION_RETRY_ADV.equals(action)) {
			// Retry reloads the last failed post, or an empty one when none is stored.
			FailedBlogPost failedBlogPost = AppUtil.getFailedBlogPost(this);
			if (failedBlogPost == null) {
				failedBlogPost = new FailedBlogPost("", "", null, "");
			}
			AppUtil.persistNewBlogPost(this, failedBlogPost.getTitle(), failedBlogPost.getText(), failedBlogPost
				.getMedia(), failedBlogPost.getLabels(), true, getDraftId());
		}
	}

	/**
	 * Creates an empty media store entry with a unique file title so the camera has a destination
	 * URI. That URI survives recreation through onSaveInstanceState.
	 */
	private void capturePicture() {
		capturingPic = true;
		final String PIC = "bd-" + AppUtil.getUniqueInt(this) + ".jpg";
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, PIC);
		values.put(MediaStore.Images.Media.DESCRIPTION, "Picture captured from Blogger-droid");
		capturePictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, capturePictureUri);
		camera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(camera, CAPTURE_PIC_REQUEST_CODE);
	}

	private void displayVideoInfoMsg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.info);
		final VideoInfoView v = new VideoInfoView(this);
		builder.setView(v);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					// The checkbox starts ticked, so pressing OK without changing it stops this
					// message for good.
					if (v.isDontShowAgain()) {
						SharedPreferences.Editor editor = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE).edit();
						editor.putBoolean(Constants.PREFS_DONT_SHOW_VIDEO_INFO_MSG, true);
						editor.commit();
					}
					dialog.dismiss();
					// In share mode this dialog is the last step after posting, so closing it ends
					// the screen.
					if (app.isInShareMode()) {
						app.setInShareMode(false);
						finish();
					}
				}
			});
		builder.show();
	}

	private void removePic(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remove_picture);
		builder.setMessage(R.string.remove_picture_msg);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					handler.post(new Runnable() {
							public void run() {
								// The type must be read before removal because the entry is gone
								// afterwards. The removed id then rebuilds the exact placeholder
								// HTML to strip from the body.
								final MediaType mediaType = app.getSelectedMedia(position).getMediaType();
								final int id = app.removeAdvSelectedPic(position);
								if (AppUtil.advancedEditorMode(AdvancedEditorActivity.this)) {
									final String html = AppUtil.buildAdvPicHtml(AdvancedEditorActivity.this, id,
										mediaType);
									txtText
										.setText(txtText.getText().toString().replace(html, ""));
								}
								setSelectedPics();
							}
						});
					dialog.dismiss();
				}
			});
		builder.setNegativeButton(R.string.no, new DialogDismissOnClickListener());
		builder.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle b) {
		// Stored only while a capture is pending; onRestoreInstanceState puts it back so the
		// camera result can still be attached.
		if (capturePictureUri != null) {
			b.putParcelable("captureUri", capturePictureUri);
		}
		super.onSaveInstanceState(b);
	}

	@Override
	protected void onRestoreInstanceState(Bundle b) {
		super.onRestoreInstanceState(b);
		if (b.containsKey("captureUri")) {
			capturePictureUri = b.getParcelable("captureUri");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts an analytics session, which onStop ends.
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
		// With no account yet, the user is sent to account setup, and this screen stays
		// underneath.
		if (AppUtil.getBloggerAccount(this) == null) {
			startActivity(new Intent(this, BloggerAccountActivity.class));
		}
		doSetTitle();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void doSetTitle() {
		final Blog blog = AppUtil.getSelectedBlog(AdvancedEditorActivity.this);
		titleTxtVw.setText(getText(R.string.app_name) + (blog == null ? "" : " [" + blog.getBlogName() + "]"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Always reloads from the persisted post, so content written by onCreate, insertPicture or
		// another screen shows up.
		fillEditor(AppUtil.getNewAdvancedBlogPost(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause is what lets onResume restore the editor after the camera, the
		// chooser or other screens.
		persistNewBlog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps the media list while the camera runs, because the result arrives after the screen
		// may have been recreated.
		if (!capturingPic) {
			app.resetAdv();
		}
	}

	private void fillEditor(final NewAdvancedBlogPost newBlogPost) {
		txtTitle.setText(newBlogPost.getTitle());
		txtText.setText(newBlogPost.getText());
		txtLabels.setText(newBlogPost.getLabels());
		// Text fields are filled at once, while media, draft and gallery follow on the handler;
		// until then draft still holds its previous value.
		handler.post(new Runnable() {
				public void run() {
					// The media string is parsed back into the id-keyed map that becomes the
					// shared list.
					final Map<Integer, SelectedMedia> media = AppUtil.parseAdvMediaString(newBlogPost.getMedia());
					draft = AppUtil.getAdvancedDraft(AdvancedEditorActivity.this, newBlogPost.getDraftId());
					app.setAdvSelectedPics(media);
					setSelectedPics();
				}
			});
	}

	private void persistNewBlog() {
		AppUtil.persistNewBlogPost(this, txtTitle.getText().toString(), txtText.getText().toString(), AppUtil
			.parseAdvMediaToString(app.getAdvSelectedPics()), txtLabels.getText().toString(), true, getDraftId());
	}

	private int getDraftId() {
		// Zero means no draft is open; the id is narrowed from long to int.
		return draft != null ? (int) draft.getId() : 0;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		final EditText txt = (EditText) v;
		// Media items are left out in share mode.
		if (txt.getId() == R.id.text && !app.isInShareMode()) {
			menu.add(0, CTX_MENU_INSERT_PIC, 1, R.string.insert_picture);
			menu.add(0, CTX_MENU_INSERT_VIDEO, 2, R.string.insert_video);
			menu.add(0, CTX_MENU_CAPTURE_PIC, 3, R.string.capture_picture);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	private void insertPictureActivity() {
		// Both pickers return through SELECT_PIC_REQUEST_CODE, so pictures and videos share one
		// result path.
		startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK,
			MediaStore.Images.Media.INTERNAL_CONTENT_URI), getText(R.string.select)), SELECT_PIC_REQUEST_CODE);
	}

	private void insertVideoActivity() {
		startActivityForResult(Intent.createChooser(
			new Intent(Intent.ACTION_PICK).setType("video/*"), getText(R.string.select)),
			SELECT_PIC_REQUEST_CODE);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case CTX_MENU_INSERT_PIC:
			insertPictureActivity();
			result = true;
			break;
		case CTX_MENU_INSERT_VIDEO:
			insertVideoActivity();
			result = true;
			break;
		case CTX_MENU_CAPTURE_PIC:
			capturePicture();
			result = true;
			break;
		default:
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored. For the camera, the flag and URI are cleared whatever the
		// result.
		if (requestCode == SELECT_PIC_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				insertPicture(data.getData());
			}
		} else if (requestCode == CAPTURE_PIC_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				insertPicture(capturePictureUri);
			}
			capturingPic = false;
			capturePictureUri = null;
		}
	}

	private void insertPicture(final Uri picUri) {
		// Ids come from the application counter, so each insert gets a new key in the shared media
		// map.
		final int id = app.getNextAdvId();
		final SelectedMedia selectedMedia = new SelectedMedia(id, picUri);
		app.getAdvSelectedPics().put(id, selectedMedia);

		// Edits the persisted post rather than the fields; fillEditor then shows it and
		// persistNewBlog saves it again. Text typed before the picker opened was already saved by
		// onPause, so it is kept.
		final NewAdvancedBlogPost blogPost = AppUtil.getNewAdvancedBlogPost(this);

		if (AppUtil.advancedEditorMode(this)) {
			// Placeholder HTML is appended at the end of the body, not at the cursor.
			blogPost.setText(blogPost.getText() + AppUtil.buildAdvPicHtml(this, id, selectedMedia.getMediaType()));
		}
		blogPost.setMedia(AppUtil.parseAdvMediaToString(app.getAdvSelectedPics()));
		fillEditor(blogPost);
		persistNewBlog();
	}

	/**
	 * Reports an uncaught exception by showing its message in an alert.
	 */
	public void uncaughtException(Thread t, Throwable ex) {
		showException(ex);
	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		boolean ret;
		Intent intent;
		switch (item.getItemId()) {
		case MENU_INSERT_PIC:
			insertPictureActivity();
			ret = true;
			break;
		case MENU_INSERT_VIDEO:
			insertVideoActivity();
			ret = true;
			break;
		case MENU_CAPTURE_PIC:
			capturePicture();
			ret = true;
			break;
		// Deletes the open draft from storage and clears the editor; without an open draft it does
		// nothing.
		case MENU_DISCARD_DRAFT:
			if (draft != null) {
				AdvancedDraftsManager dm = new AdvancedDraftsManager(this);
				dm.deleteDraft(draft.getId());
				dm.close();
				Toast.makeText(this, getString(R.string.draft_discarded, draft.getTitle()), Toast.LENGTH_SHORT).show();
				app.resetAdv();
				reset();
			}
			ret = true;
			break;
		case MENU_OPEN_DRAFT:
			// Dialog items follow the order returned by getAllAdvancedDrafts, and which indexes
			// that same list.
			final List<AdvancedDraft> drafts = AppUtil.getAllAdvancedDrafts(this);
			if (!drafts.isEmpty()) {
				CharSequence[] items = new CharSequence[drafts.size()];
				for (int i = 0; i < drafts.size(); i++) {
					items[i] = drafts.get(i).getTitle();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(AdvancedEditorActivity.this);
				builder.setTitle(R.string.open_draft);
				builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							handler.post(new Runnable() {
									public void run() {
										try {
											app.resetAdv();
											reset();
											draft = drafts.get(which);
											final String title = draft.getTitle();
											// A stored title of ? is shown as an empty title.
											txtTitle.setText("?".equals(title) ? "" : title);
											txtText.setText(draft.getText());
											txtLabels.setText(draft.getTags());
											boolean missingResources = false;
											// Stops at the first media entry that fails
											// verifyMedia. A toast then warns, and the draft's
											// media are not loaded, leaving the gallery empty.
											if (draft.getMedia() != null) {
												for (final SelectedMedia sm : draft.getMedia().values()) {
													if (AppUtil.verifyMedia(AdvancedEditorActivity.this, sm)) {
														missingResources = false;
													} else {
														missingResources = true;
														break;
													}
												}
												if (missingResources) {
													Toast.makeText(AdvancedEditorActivity.this,
														R.string.missing_resources_msg, Toast.LENGTH_LONG).show();
												}
											}
											if (!missingResources) {
												app.setAdvSelectedPics(draft.getMedia());
											}
											setSelectedPics();
										} catch (Exception e) {
											showException(e);
										}
									}
								});
						}
					});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				Toast.makeText(this, R.string.no_drafts, Toast.LENGTH_SHORT).show();
			}
			ret = true;
			break;
		case MENU_SAVE_DRAFT:
			// Saving replaces an open draft by deleting it and adding a new row. It then clears
			// the editor and the persisted post, and in share mode the screen closes.
			handler.post(new Runnable() {
					public void run() {
							AdvancedDraftsManager manager = new AdvancedDraftsManager(AdvancedEditorActivity.this);
							if (draft != null) {
								manager.deleteDraft(draft.getId());
							}
							manager.addDraft(txtTitle.getText().toString(), txtText.getText().toString(), app.getAdvSelectedPics(),
								txtLabels.getText().toString());
							manager.close();
							app.resetAdv();
							reset();
							AppUtil.deleteNewBlogPost(AdvancedEditorActivity.this, true);
							Toast.makeText(AdvancedEditorActivity.this, R.string.save_draft_msg, Toast.LENGTH_SHORT).show();
							if (app.isInShareMode()) {
								app.setInShareMode(false);
								finish();
							}
					}
				});
			ret = true;
			break;
		case MENU_CLEAR_EDITOR:
			// Clears the shared media, the fields and the persisted post.
			app.resetAdv();
			reset();
			AppUtil.deleteNewBlogPost(this, true);
			ret = true;
			break;
		case MENU_SETTINGS:
			intent = new Intent(this, PreferencesActivity.class);
			startActivity(intent);
			ret = true;
			break;
		case MENU_PUBLISHED_POSTS:
			startActivity(new Intent(this, PublishedPostsListActivity.class));
			ret = true;
			break;
		case MENU_HISTORY:
			startActivity(new Intent(this, HistoryBlogPostsListActivity.class));
			ret = true;
			break;
		case MENU_SCHEDULED:
			startActivity(new Intent(this, FutureBlogPostsListActivity.class));
			ret = true;
			break;
		default:
			ret = super.onMenuItemSelected(featureId, item);
			break;
		}
		return ret;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// The menu is built only when empty and is cleared on close, so each opening rebuilds it
		// from the current state, such as whether drafts, history or scheduled posts exist.
		if (menu.size() == 0) {
			// Order counts up in add order, so hidden items leave no gaps.
			int order = 0;
			if (!app.isInShareMode()) {
				menu.add(0, MENU_INSERT_PIC, order++, R.string.insert_picture).setIcon(android.R.drawable.ic_menu_add);
				menu.add(0, MENU_INSERT_VIDEO, order++, R.string.insert_video).setIcon(
					android.R.drawable.ic_menu_upload_you_tube);
				menu.add(0, MENU_CAPTURE_PIC, order++, R.string.capture_picture).setIcon(
					android.R.drawable.ic_menu_camera);
			}
			if (!isEmpty()) {
				menu.add(0, MENU_CLEAR_EDITOR, order++, R.string.clear_editor).setIcon(
					android.R.drawable.ic_menu_close_clear_cancel);
			}
			if (!isEmpty()) {
				menu.add(0, MENU_SAVE_DRAFT, order++, R.string.save_draft).setIcon(android.R.drawable.ic_menu_save);
			}
			if (!AppUtil.getAllAdvancedDrafts(this).isEmpty()) {
				menu.add(0, MENU_OPEN_DRAFT, order++, R.string.open_draft).setIcon(android.R.drawable.ic_menu_edit);
			}
			if (draft != null) {
				menu.add(0, MENU_DISCARD_DRAFT, order++, R.string.discard_draft).setIcon(
					android.R.drawable.ic_menu_delete);
			}
			if (AppUtil.getSelectedBlog(this) != null) {
				menu.add(0, MENU_PUBLISHED_POSTS, order++, R.string.published_posts).setIcon(
					android.R.drawable.ic_menu_gallery);
			}
			if (AppUtil.getHistory(this).size() > 0) {
				menu.add(0, MENU_HISTORY, order++, R.string.history).setIcon(android.R.drawable.ic_menu_recent_history);
			}
			if (AppUtil.getScheduledPublications(this).size() > 0) {
				menu.add(0, MENU_SCHEDULED, order++, R.string.scheduled_publications).setIcon(
					android.R.drawable.ic_menu_my_calendar);
			}
			menu.add(0, MENU_SETTINGS, order++, R.string.prefs).setIcon(android.R.drawable.ic_menu_preferences);
		}
		return true;
	}

	@Override
	public void onOptionsMenuClosed(final Menu menu) {
		super.onOptionsMenuClosed(menu);
		menu.clear();
	}

	private boolean isEmpty() {
		// Empty means no media plus a blank title and body after trimming; labels are not counted.
		return app.getAdvSelectedPics().isEmpty() && txtText.getText().toString().trim().length() == 0
			&& txtTitle.getText().toString().trim().length() == 0;
	}

	private void setSelectedPics() {
		gallery.setAdapter(new ImageAdapter(AdvancedEditorActivity.this));
	}

	/**
	 * Clears only the fields, the draft and the gallery. Callers also call app.resetAdv and delete
	 * the persisted post where needed.
	 */
	protected void reset() {
		txtText.setText("");
		txtTitle.setText("");
		txtLabels.setText("");
		draft = null;
		gallery.setAdapter(new ImageAdapter(this));
	}

	private void showException(final Throwable ex) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.problems)
			.setMessage(ex.getMessage()).show();
	}

	/**
	 * Gallery adapter over the shared media list. It holds no list of its own, so a new instance
	 * is set whenever that list changes.
	 */
	private class ImageAdapter extends BaseAdapter {
		int galleryItemBackground;
		private final Context ctx;

		public ImageAdapter(final Context c) {
			ctx = c;
			// Reads the platform gallery item background once and recycles the typed array.
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery);
			galleryItemBackground = a.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0);
			a.recycle();
		}

		public int getCount() {
			return app.getAdvSelectedPics().size();
		}

		/**
		 * Both the item and its id are the position itself.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new view on every call and ignores convertView. Pictures are decoded as
		 * thumbnails and cached in the shared scaled-bitmap map by media id; videos and other
		 * media show fixed drawables.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i;
			try {
				i = new ImageView(ctx);
				final SelectedMedia selectedPicture = app.getAdvSelectedPicsAsList().get(position);
				if (selectedPicture.getMediaType() == MediaType.Picture) {
					final Bitmap bm = scaleImage(selectedPicture.getUri(), selectedPicture.getRotation());
					i.setImageBitmap(bm);
					i.setScaleType(ImageView.ScaleType.FIT_XY);
					i.setBackgroundResource(galleryItemBackground);
					app.getAdvScaledBitmaps().put(selectedPicture.getId(), bm);
				} else if (selectedPicture.getMediaType() == MediaType.Video) {
					i.setImageDrawable(getResources().getDrawable(R.drawable.video));
					i.setScaleType(ImageView.ScaleType.FIT_XY);
					i.setBackgroundResource(galleryItemBackground);
				} else {
					i.setImageDrawable(getResources().getDrawable(R.drawable.youtube));
					i.setScaleType(ImageView.ScaleType.FIT_XY);
					i.setBackgroundResource(galleryItemBackground);
				}
			} catch (Exception e) {
				// Any failure is shown in an alert, and an empty view is returned so the gallery
				// still gets a view.
				showException(e);
				i = new ImageView(ctx);
			}
			return i;
		}

		/**
		 * Scales to 75 by 75 first and rotates only when the rotation is positive, so a rotation
		 * of 0 returns the scaled bitmap itself.
		 */
		private Bitmap scaleImage(final Uri selectedImage, final int rotation) throws Exception {
			final Bitmap scaleImage = ImageUtil.scaleImage(ctx, selectedImage, 75, 75);
			if (rotation > 0) {
				return ImageUtil.rotateBitmap(scaleImage, rotation);
			}
			return scaleImage;
		}

	}

	/**
	 * Handles both publish buttons: post true starts publishing at once, and false opens the
	 * schedule dialog.
	 */
	private class BtnClickListener implements View.OnClickListener {
		/**
		 * Codes returned by validate: ok 0, missing account 1, no blogs 2, blogger password 3,
		 * picture service password 4, YouTube password 5.
		 */
		final int ok = 0;
		final int missingAccount = 1;
		final int noBlogs = missingAccount + 1;
		final int noPwd = noBlogs + 1;
		final int noPicasaPwd = noPwd + 1;
		final int noYouTubePwd = noPicasaPwd + 1;
		final boolean post;

		BtnClickListener(final boolean post) {
			this.post = post;
		}

		public void onClick(final View v) {
			final Blog blog = AppUtil.getSelectedBlog(AdvancedEditorActivity.this);
			switch (validate(blog)) {
			case ok:
				if (post) {
					postEntry(null, null, null, blog);
				} else {
					doContinue(null, null, null, blog);
				}
				break;
			case missingAccount:
				AlertDialog.Builder builder = new AlertDialog.Builder(AdvancedEditorActivity.this);
				builder.setTitle(R.string.no_account).setMessage(R.string.no_account_desc);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							startActivity(new Intent(AdvancedEditorActivity.this, BloggerAccountActivity.class));
						}
					});
				builder.show();
				break;
			case noBlogs:
				builder = new AlertDialog.Builder(AdvancedEditorActivity.this);
				builder.setTitle(R.string.no_blog).setMessage(R.string.no_blog_desc);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							startActivity(new Intent(AdvancedEditorActivity.this, BlogListActivity.class));
						}
					});
				builder.show();
				break;
			// All three password cases open the same dialog, which shows only the fields still
			// needed.
			case noPwd:
				getPassword(blog);
				break;
			case noPicasaPwd:
				getPassword(blog);
				break;
			case noYouTubePwd:
				getPassword(blog);
				break;
			}
		}

		/**
		 * Asks for a publish date and a draft flag, stores the post as a future post, and may set
		 * an alarm that delivers the post bundle to PublishBroadcastReceiver.
		 */
		private void doContinue(
			final String bloggerPwd,
			final String picasaPwd,
			final String youtubePwd,
			final Blog blog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(AdvancedEditorActivity.this);
			builder.setTitle("Publish settings");
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = inflater.inflate(R.layout.publish_settings, null);
			final CheckBox cbPublAsDraft = (CheckBox) view.findViewById(R.id.cbPublAsDraft);
			final EditText txtDateTimeText = (EditText) view.findViewById(R.id.dateTimeText);

			builder.setView(view);
			builder.setPositiveButton(R.string.post_blog_entry, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_time_format));
						try {
							String strDateTime = txtDateTimeText.getText().toString();
							Date publishDate;
							// A blank date means now; a parsed date earlier than now is rejected
							// and shown as an error.
							if (strDateTime.trim().length() > 0) {
								publishDate = sdf.parse(strDateTime);
								if (publishDate.before(new Date())) {
									throw new Exception("Publish date must be in the future");
								}
							} else {
								Calendar calendar = Calendar.getInstance();
								calendar.setTimeInMillis(System.currentTimeMillis());
								publishDate = calendar.getTime();
							}
							// prePost deletes the open draft and records history before anything
							// is stored.
							Bundle b = prePost(bloggerPwd, picasaPwd, youtubePwd, blog);
							b.putBoolean(Constants.EXTRAS_KEY_DRAFT, cbPublAsDraft.isChecked());

							BlogPostFutureManager m = new BlogPostFutureManager(AdvancedEditorActivity.this);
							List<FutureBlogPost> list = m.getAll();
							// An alarm is set only when no future post is stored or the new date
							// is earlier than the first stored one's timestamp. For example, with
							// 10:00 stored, a new 09:00 post is scheduled and an 11:00 post is
							// not.
							boolean schedule = list.isEmpty();
							if (!list.isEmpty()) {
								long timestamp = list.get(0).getTimestamp();
								if (publishDate.getTime() < timestamp) {
									schedule = true;
								} else {
									schedule = false;
								}
							}
							m.add(b.getString(Constants.EXTRAS_KEY_TITLE), b.getString(Constants.EXTRAS_KEY_TEXT),
								b.getString(Constants.EXTRAS_KEY_PICTURES), b.getString(Constants.EXTRAS_KEY_LABELS),
								b.getBoolean(Constants.EXTRAS_KEY_DRAFT), publishDate.getTime(), b.getLong("blog"),
								b.getString(Constants.EXTRAS_KEY_BLOGGER_PWD), b.getString(Constants.EXTRAS_KEY_PICASA_PWD),
								b.getString(Constants.EXTRAS_KEY_YOUTUBE_PWD));
							if (schedule) {
								Intent intent = new Intent(AdvancedEditorActivity.this, PublishBroadcastReceiver.class);
								intent.putExtras(b);
								// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending
								// intent, so a new alarm replaces the previous one and its extras.
								PendingIntent sender = PendingIntent.getBroadcast(AdvancedEditorActivity.this, 0, intent,
									PendingIntent.FLAG_UPDATE_CURRENT);
								AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
								// RTC_WAKEUP fires at the wall-clock time even if the device is
								// asleep.
								am.set(AlarmManager.RTC_WAKEUP, publishDate.getTime(), sender);
							}
							m.close();
							dialog.dismiss();
							Toast.makeText(AdvancedEditorActivity.this,
								getString(R.string.publishing_blog_entry_at, sdf.format(publishDate)), Toast.LENGTH_LONG)
								.show();
							// The video flag is read before resetAdv clears the media it depends
							// on.
							final boolean hasVideo = app.hasVideo();
							app.resetAdv();
							postPost(hasVideo);
						} catch (ParseException e) {
							showException(e);
						} catch (Exception e) {
							showException(e);
						}
					}
				});
			builder.show();
		}

		/**
		 * Builds a dialog with a field for each password that the current settings and media still
		 * need.
		 */
		private void getPassword(final Blog blog) {
			LinearLayout ll = new LinearLayout(AdvancedEditorActivity.this);
			ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
			ll.setOrientation(LinearLayout.VERTICAL);
			final EditText pwd = new EditText(AdvancedEditorActivity.this);
			if (AppUtil.needBloggerPassword(AdvancedEditorActivity.this)) {
				pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				pwd.setHint(R.string.blogger_pwd);
				pwd.setRawInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				ll.addView(pwd);
			}
			final EditText picasaPwd = new EditText(AdvancedEditorActivity.this);
			if (app.hasPicture() && AppUtil.needPicasaPassword(AdvancedEditorActivity.this)) {
				picasaPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				picasaPwd.setHint(R.string.picasa_pwd);
				ll.addView(picasaPwd);
			}
			final EditText youtubePwd = new EditText(AdvancedEditorActivity.this);
			if (app.hasVideo() && AppUtil.needYouTubePassword(AdvancedEditorActivity.this)) {
				youtubePwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				youtubePwd.setHint(R.string.youtube_pwd);
				ll.addView(youtubePwd);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(AdvancedEditorActivity.this);
			builder.setView(ll);
			builder.setTitle(R.string.lblPassword);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						final String bloggerPwd = pwd.getText().toString();
						final String picaPwd = picasaPwd.getText().toString();
						// Fields that were not added stay empty and return empty strings, which
						// prePost leaves out of the bundle.
						final String ytPwd = youtubePwd.getText().toString();
						if (post) {
							postEntry(bloggerPwd, picaPwd, ytPwd, blog);
						} else {
							doContinue(bloggerPwd, picaPwd, ytPwd, blog);
						}
					}
				});
			builder.show();
		}

		private void postEntry(final String bloggerPwd, final String picasaPwd, final String youtubePwd,
			final Blog blog) {
			Bundle b = prePost(bloggerPwd, picasaPwd, youtubePwd, blog);
			// Publishing runs in AdvancedPublishService from the bundle alone, so the shared media
			// can be reset right after the bundle is built.
			final boolean hasVideo = app.hasVideo();
			app.resetAdv();
			Intent service = new Intent(AdvancedEditorActivity.this, AdvancedPublishService.class);
			service.putExtras(b);
			startService(service);

			Toast.makeText(AdvancedEditorActivity.this, R.string.publishing_blog_entry, Toast.LENGTH_LONG).show();
			postPost(hasVideo);
		}

		/**
		 * Resets application state, then clears the editor and the persisted post on the handler.
		 * In share mode the screen closes unless the video note is due, in which case that
		 * dialog's OK button closes it.
		 */
		private void postPost(boolean hasVideo) {
			AdvancedEditorActivity.this.app.reset();
			handler.post(new Runnable() {
					public void run() {
						reset();
						AppUtil.deleteNewBlogPost(AdvancedEditorActivity.this, true);
					}
				});
			boolean displayVideoInfoMsg = AppUtil.displayVideoInfoMsg(AdvancedEditorActivity.this);
			if (app.isInShareMode()) {
				if (hasVideo && displayVideoInfoMsg) {
					displayVideoInfoMsg();
				} else {
					app.setInShareMode(false);
					finish();
				}
			} else if (hasVideo && displayVideoInfoMsg) {
				displayVideoInfoMsg();
			}
		}

		private Bundle prePost(final String bloggerPwd, final String picasaPwd, final String youtubePwd,
			final Blog blog) {
			// The open draft is deleted because its content is being sent now.
			if (AdvancedEditorActivity.this.draft != null) {
				AdvancedDraftsManager dm = new AdvancedDraftsManager(AdvancedEditorActivity.this);
				dm.deleteDraft(draft.getId());
				dm.close();
			}
			Bundle b = new Bundle();
			// Only non-empty passwords are put into the bundle.
			if (bloggerPwd != null && bloggerPwd.length() > 0) {
				b.putString(Constants.EXTRAS_KEY_BLOGGER_PWD, bloggerPwd);
			}
			if (picasaPwd != null && picasaPwd.length() > 0) {
				b.putString(Constants.EXTRAS_KEY_PICASA_PWD, picasaPwd);
			}
			if (youtubePwd != null && youtubePwd.length() > 0) {
				b.putString(Constants.EXTRAS_KEY_YOUTUBE_PWD, youtubePwd);
			}
			// The blog id goes under the literal key blog, which doContinue reads back with
			// getLong.
			b.putLong("blog", blog.getId());
			b.putString(Constants.EXTRAS_KEY_TITLE, AppUtil.capitalizeText(AdvancedEditorActivity.this, txtTitle));
			b.putString(Constants.EXTRAS_KEY_TEXT, txtText.getText().toString());
			b.putString(Constants.EXTRAS_KEY_LABELS, txtLabels.getText().toString());
			b.putString(Constants.EXTRAS_KEY_PICTURES, AppUtil.parseAdvMediaToString(app.getAdvSelectedPics()));
			// Every send or scheduled post is added to history with the capitalized title.
			AppUtil.addHistoryBlogPost(AdvancedEditorActivity.this, AppUtil.capitalizeText(AdvancedEditorActivity.this,
				txtTitle), txtText.getText().toString(), txtLabels.getText().toString(), app.getAdvSelectedPics());
			return b;
		}

		/**
		 * Checks in a fixed order: account, blogger password, selected blog, then the picture and
		 * video service passwords only when such media is attached. The first failing check
		 * decides the result.
		 */
		private int validate(final Blog blog) {
			int result;
			if (AppUtil.getBloggerAccount(AdvancedEditorActivity.this) == null) {
				result = missingAccount;
			} else if (AppUtil.needBloggerPassword(AdvancedEditorActivity.this)) {
				result = noPwd;
			} else if (blog == null) {
				result = noBlogs;
			} else {
				if (app.hasPicture()) {
					if (AppUtil.needPicasaPassword(AdvancedEditorActivity.this)) {
						return noPicasaPwd;
					}
				}
				if (app.hasVideo()) {
					if (AppUtil.needYouTubePassword(AdvancedEditorActivity.this)) {
						return noYouTubePwd;
					}
				}
				result = ok;
			}
			return result;
		}

	}

	/**
	 * Body of the video note dialog: a message and a don't-show-again checkbox that starts ticked.
	 */
	private class VideoInfoView extends LinearLayout {
		private CheckBox cb;

		public VideoInfoView(Context context) {
			super(context);
			setupView(context);
		}

		private void setupView(Context ctx) {
			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			TextView tv = new TextView(ctx);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 5, 5, 5);
			tv.setLayoutParams(lp);
			tv.setText(ctx.getString(R.string.video_info));
			tv.setTextSize(15);
			addView(tv);

			cb = new CheckBox(ctx);
			cb.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			cb.setText(R.string.dont_show_again);
			cb.setTextSize(15);
			cb.setChecked(true);
			addView(cb);
		}

		/**
		 * Read when OK is pressed, to decide whether to save the don't-show flag.
		 */
		boolean isDontShowAgain() {
			return cb.isChecked();
		}

	}

}
