/*
 * Displays a published Blogger post in a WebView and offers edit, comment and delete from the
 * options menu. onCreate loads the URL from the starting intent and takes the post from
 * application state, or from saved state after the process was recreated. Comment posting and
 * deletion run on the application's communicator thread pool. Their results come back through a
 * Handler bound to the main thread, which reloads the page or shows an error dialog. Errors clear
 * a required password, so the next action prompts for it again. An edit runs in a child activity,
 * and its result can reload the page.
 */
package and.blogger.paid;

import and.blogger.paid.model.Blog;
import and.blogger.paid.model.BlogPost;
import and.blogger.paid.model.BloggerAccount;
import and.blogger.paid.model.PublishedBlogPosts;
import and.blogger.paid.util.AppUtil;
import and.blogger.paid.util.BloggerUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

/**
 * Shows the content of a blog post hosted on Blogger.com.
 */
public class ViewPublishedPostActivity extends Activity {

	/**
	 * Item ids for the three options-menu entries; onMenuItemSelected switches on these, so each
	 * must stay distinct.
	 */
	private static final int MENU_EDIT = Menu.FIRST;
	private static final int MENU_COMMENT = Menu.FIRST + 1;
	private static final int MENU_DELETE = Menu.FIRST + 2;
	
	private WebView view;
	private ProgressBar progress;
	/**
	 * Post read from application state in onCreate; the delete dialog uses its title and
	 * onSaveInstanceState saves it under the key "post".
	 */
	private BlogPost blogPost;
	private String blogPostUrl;
	/**
	 * Blogger account whose password may be set from a prompt or cleared by showException; the
	 * comment and delete calls send whatever it holds at that moment.
	 */
	private BloggerAccount account;
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from pool
	 * threads run on the thread that owns the views.
	 */
	private final Handler handler = new Handler();
	/** Set at destroy: a result that arrives later has no window to show on. */
	private boolean destroyed;
	
	/* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
	@Override
    protected void onStart() {
		super.onStart();
		// A Flurry session opens here and closes in onStop, so each visible period gets one
		// session.
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
    }
	
	/* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
	@Override
    protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because a window feature requested after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.webview);
		this.view = (WebView) findViewById(R.id.webview);
		this.progress = (ProgressBar) findViewById(R.id.progress);
		WebSettings settings = view.getSettings();
		settings.setJavaScriptEnabled(true);
		final Activity activity = this;
		view.setWebChromeClient(new WebChromeClient() {
                  @Override
                  public void onProgressChanged(WebView view, int progress) {
                    // The WebView reports 0 to 100 while the window progress bar expects 0 to
                    // 10000, so 40 percent becomes 4000.
                    activity.setProgress(progress * 100);
                  }
                });
		view.setWebViewClient(new WebViewClient() {
		    
			/*
			 * (non-Javadoc)
			 * 
			 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads inside this WebView; returning true tells the WebView the URL
				// was handled here instead of by another app.
				view.loadUrl(url);
		        return true;
		    }

			/*
			 * (non-Javadoc)
			 * 
			 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each page load shows the spinner and disables the view until onPageFinished
				// reverses both.
				progress.setVisibility(View.VISIBLE);
				view.setEnabled(false);
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.INVISIBLE);
				view.setEnabled(true);
			}
			
			/* (non-Javadoc)
             * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors only show a short toast with the WebView's description prefixed by
                // the oooops text; nothing is retried.
                Toast.makeText(activity, getText(R.string.oooops) + ": " + description, Toast.LENGTH_SHORT).show();
            }

		});
		Intent intent = getIntent();
		// The caller must supply Constants.EXTRAS_KEY_VIEW_URL; it is kept so the page can be reloaded after a comment
		// or an edit.
		blogPostUrl = intent.getStringExtra(Constants.EXTRAS_KEY_VIEW_URL);
		view.loadUrl(blogPostUrl);

		BloggerDroidApplication app = (BloggerDroidApplication) getApplication();
		// The post comes from application state, not the intent, so it must be selected before
		// this activity starts; the delete dialog reads its title. A screen recreated in a new
		// process takes it from its saved state.
		if (app.getSelectedPublishedBlogPost() == null && savedInstanceState != null) {
			app.setSelectedPublishedBlogPost((BlogPost) savedInstanceState.getSerializable("post"));
		}
		blogPost = app.getSelectedPublishedBlogPost();
		// Read once here; later password changes go to this same object, so prompts and
		// showException affect the comment and delete calls that follow.
		account = AppUtil.getBloggerAccount(this);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, ViewPublishedPostActivity.MENU_EDIT, 0, R.string.edit).setIcon(android.R.drawable.ic_menu_edit);
		menu.add(0, ViewPublishedPostActivity.MENU_COMMENT, 0, R.string.comment).setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, ViewPublishedPostActivity.MENU_DELETE, 0, R.string.delete).setIcon(android.R.drawable.ic_menu_delete);

		// Returning true makes the menu show.
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onMenuItemSelected(int, android.view.MenuItem)
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Every branch returns true, marking the item handled, including ids not listed here.
		switch (item.getItemId()) {
		case ViewPublishedPostActivity.MENU_EDIT:
			editPublishedBlogPost();
			break;
		case ViewPublishedPostActivity.MENU_COMMENT:
		    commentPublishedBlogPost();
		    break;
		case ViewPublishedPostActivity.MENU_DELETE:
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    // Title and message are both format strings filled with the post title.
		    builder.setTitle(getString(R.string.delete_post, blogPost.getTitle()));
		    builder.setMessage(getString(R.string.delete_post_msg, blogPost.getTitle()));
		    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                	// When a Blogger password is required and none is stored, yes opens a second
                	// dialog for it instead of deleting; otherwise deletion starts at once.
                	if (AppUtil.needBloggerPassword(ViewPublishedPostActivity.this)) {
                		if(account.getPassword() == null || account.getPassword().length() == 0) {
                    		LinearLayout ll = new LinearLayout(ViewPublishedPostActivity.this);
                    		ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                    		ll.setOrientation(LinearLayout.VERTICAL);
                    		
                    		final EditText pwd = new EditText(ViewPublishedPostActivity.this);
                    		pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    		pwd.setHint(R.string.blogger_pwd);
                    		ll.addView(pwd);
                    		
                    		Builder builder = new AlertDialog.Builder(ViewPublishedPostActivity.this);
                    		builder.setView(ll);
                    		builder.setTitle(R.string.lblPassword);
                    		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The typed password, even when empty, goes onto the account
									// before deletion, so the request uses it.
									String bloggerPwd = pwd.getText().toString();
									account.setPassword(bloggerPwd);
									deletePublishedBlogPost();
	                                dialog.dismiss();
								}
							});
                    		// Returning here leaves deletion to the password dialog's OK button;
                    		// closing that dialog with back deletes nothing.
                    		builder.show();
                    		return;
                    	}
                	}
                    deletePublishedBlogPost();
                    dialog.dismiss();
                }
            });
		    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
		    builder.show();
			break;
		}
		return true;
	}

	/**
     * Publish a comment for this post at Blogger.com 
     */
    private void commentPublishedBlogPost() {
        // Blog and post are looked up when the menu item is chosen; the blog id and post id name
        // the comment's target.
        final Blog blog = AppUtil.getSelectedBlog(this);
        final BloggerDroidApplication app  = (BloggerDroidApplication) getApplication();
        final BlogPost bp = app.getSelectedPublishedBlogPost();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getText(R.string.comment) + " - " + bp.getTitle());

        // Single text field whose contents are read only when the posting task runs.
        final EditText txtComment = new EditText(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        txtComment.setLayoutParams(params);
        builder.setView(txtComment);

        builder.setPositiveButton(getText(R.string.post), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Same password check as delete: with no stored password, the prompt's OK button
            	// posts the comment; otherwise it posts at once.
            	if (AppUtil.needBloggerPassword(ViewPublishedPostActivity.this)) {
            		if(account.getPassword() == null || account.getPassword().length() == 0) {
                		LinearLayout ll = new LinearLayout(ViewPublishedPostActivity.this);
                		ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                		ll.setOrientation(LinearLayout.VERTICAL);
                		
                		final EditText pwd = new EditText(ViewPublishedPostActivity.this);
                		pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                		pwd.setHint(R.string.blogger_pwd);
                		ll.addView(pwd);
                		
                		Builder builder = new AlertDialog.Builder(ViewPublishedPostActivity.this);
                		builder.setView(ll);
                		builder.setTitle(R.string.lblPassword);
                		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String bloggerPwd = pwd.getText().toString();
								account.setPassword(bloggerPwd);
								publishComment();
							}
						});
                		builder.show();
                		return;
                	}
            	}
		    	publishComment();
            }

            // Shows a toast, then sends the comment on the application's communicator pool so the
            // network call stays off the main thread.
            private void publishComment() {
            	Toast.makeText(ViewPublishedPostActivity.this, getString(R.string.posting_comment, bp.getTitle()),
                        Toast.LENGTH_LONG).show();
		    	app.getCommunicatorThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Blocks this pool thread until the call returns; any Throwable, not
                            // only I/O errors, goes to showException and the page is not reloaded.
                            BloggerUtil.publishComment(
                                    account,
                                    blog.getBlogId(),
                                    bp.getPostId(), txtComment.getText().toString());
                            // reload page to display comment, on the UI thread that owns the view
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    ViewPublishedPostActivity.this.view.loadUrl(blogPostUrl);
                                }
                            });
                        }
                        catch (Throwable e) {
                            showException(e);
                        }
                    }
                });
			}
        });
        builder.show();
    }
	
	/**
     * Delete the currently selected post at Blogger.com.
     */
    private void deletePublishedBlogPost() {
		final BloggerDroidApplication app = (BloggerDroidApplication) getApplication();
		// Reads the post from application state again rather than the field; this same object is
		// searched for in the cached list below.
		final BlogPost blogPost = app.getSelectedPublishedBlogPost();

		Toast.makeText(this, getString(R.string.deleting_post, blogPost.getTitle()), Toast.LENGTH_SHORT).show();
		app.getCommunicatorThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                try {
					// Runs on the pool thread; if this throws, the list is untouched and the
					// screen stays open with an error dialog.
					BloggerUtil.deleteBlogPost(account, blogPost);
					final PublishedBlogPosts posts = app.getPublishedBlogPosts();
					// a page cached before the process was killed is gone: the list loads again
					if (posts != null && posts.removeBlogPost(posts.getBlogPosts().indexOf(blogPost))) {
						// RESULT_OK tells the caller the cached list already dropped the post;
						// RESULT_CANCELED means the list was not changed, even though
						// deleteBlogPost returned normally.
						setResult(Activity.RESULT_OK);
					}
					else {
						setResult(Activity.RESULT_CANCELED);
					}
                    // The screen ends whether or not the local list changed.
                    finish();
                }
                catch (Exception e) {
                    showException(e);
                }
            }
        });
    }
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the one editPublishedBlogPost uses; only result code 1 from the edit
		// screen reloads the page, and that same code is passed on to this screen's caller.
		switch (requestCode) {
		case 0:
			if (resultCode == 1) {
				view.loadUrl(blogPostUrl);
				setResult(1);
			}
		break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This key must match the one onCreate reads when application state has lost the selected
		// post.
		outState.putSerializable("post", blogPost);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	/**
	 * Shows the activity to edit the content of the currently selected post at
	 * Blogger.com.
	 */
	private void editPublishedBlogPost() {
		Intent intent = new Intent(this, EditPublishedPostActivity.class);
		// Request code 0 ties the edit screen's result to onActivityResult.
		startActivityForResult(intent, 0);
	}
	
	private void showException(Throwable ex) {
	    // Clearing a required password makes the next delete or comment prompt for it again, since
	    // both test for a null or empty password.
	    if (AppUtil.needBloggerPassword(ViewPublishedPostActivity.this)) {
	    	account.setPassword(null);
        }
	    // Can be called from a pool thread, so the dialog is built on the main thread through the
	    // handler.
	    handler.post(new Runnable() {
            
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // The message is the exception's own text, shown under the problems title.
                new AlertDialog.Builder(ViewPublishedPostActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.problems)
                .setMessage(ex.getMessage())
                .show();
            }
        });
	}

}
