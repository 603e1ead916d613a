/*
 * Lists saved history entries of blog posts and lets the user reopen one in the editor or delete
 * one or all of them. Each resume builds a new Adapter that copies the entries from
 * AppUtil.getHistory. Deletions go through AppUtil and then either swap in a fresh Adapter through
 * the main-thread handler or drop the row from the adapter's own list. Opening an entry first
 * checks its media with AppUtil.verifyMedia, then persists a new blog post from it and finishes
 * the screen. While the screen lives it is the process-wide uncaught exception handler, so
 * failures on background threads become dialogs.
 */
package and.blogger.paid;

import and.blogger.paid.model.HistoryBlogPost;
import and.blogger.paid.model.SelectedMedia;
import and.blogger.paid.util.AppUtil;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class HistoryBlogPostsListActivity extends ListActivity implements Thread.UncaughtExceptionHandler {

    private static final int MENU_DELETE_ALL = Menu.FIRST;

    /**
     * Built while the activity is constructed on the main thread, so runnables posted here run on
     * that thread after the current callback has returned.
     */
    private final Handler handler = new Handler();
    /** The handler this screen replaced: it takes the main thread's failures and is put back at destroy. */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /** Set at destroy: failures then go on to the earlier handler. */
    private boolean destroyed;

    private Adapter adapter;
    private Context ctx;
    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        // This replaces the process-wide default handler, so an uncaught exception on any other
        // thread than the main one reaches showException.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        setTitle(R.string.history);
        setContentView(R.layout.publ_posts_list);

        empty = (TextView) findViewById(R.id.empty);
        empty.setText(R.string.no_history);

        ListView listView = getListView();
        // With no rows, for example right after clearing all history, the list shows this text
        // instead.
        listView.setEmptyView(empty);
        registerForContextMenu(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on every resume so entries added or removed while the screen was hidden show up,
        // since an Adapter never rereads the history after construction.
        adapter = new Adapter(this);
        setListAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        int order = 0;
        MenuItem item;
        // The item is added each time the menu is prepared, which is why onOptionsMenuClosed
        // clears the menu again.
        item = menu.add(Menu.NONE, MENU_DELETE_ALL, order++, R.string.clear_history);
        item.setIcon(android.R.drawable.ic_menu_delete);
        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        // Without this clear, each opening would add another clear-history item next to the old
        // one.
        menu.clear();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case MENU_DELETE_ALL: {
            // Storage is emptied first, so the posted Adapter reads an empty history and the empty
            // view appears.
            AppUtil.deleteHistoryBlogPosts(ctx);
            handler.post(new Runnable() {
                public void run() {
                    setListAdapter(new Adapter(ctx));
                }
            });
            break;
        }
        }
        // Every item, known or not, is reported as handled.
        return true;
    }

    /**
     * Checks the post's media, then either opens it with its media or asks the user what to do
     * when some media can no longer be found.
     */
    private void loadHistoryInEditor(final HistoryBlogPost post) {
        boolean resourcesErr = false;
        // The loop stops at the first media that fails verification, so resourcesErr ends true
        // only then; a post with null or no media counts as complete.
        if (post.getMedia() != null) {
            for (SelectedMedia sm : post.getMedia().values()) {
                if (AppUtil.verifyMedia(ctx, sm)) {
                    resourcesErr = false;
                } else {
                    resourcesErr = true;
                    break;
                }
            }
        }

        if (resourcesErr) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(R.string.missing_resources);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setMessage(R.string.missing_resources_msg);
            // Text only: title, text and labels are persisted with null media, then the screen
            // closes.
            builder.setPositiveButton(R.string.load_history_text_only, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtil.persistNewBlogPost(ctx, post.getTitle(), post.getText(), null, post.getLabels(), true, 0);
                    finish();
                }
            });
            // Deleting the broken entry keeps the screen open and reloads the list from storage.
            builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtil.deleteHistoryBlogPost(ctx, post.getId());
                    handler.post(new Runnable() {
                        public void run() {
                            setListAdapter(new Adapter(ctx));
                        }
                    });
                }
            });
            builder.show();

        } else {
            // All media passed the check, so they go along as a string built by
            // parseAdvMediaToString.
            AppUtil.persistNewBlogPost(ctx, post.getTitle(), post.getText(), AppUtil.parseAdvMediaToString(post.getMedia()), post.getLabels(), true, 0);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // The earlier handler is restored only if this screen is still the default, so a handler
        // set later by another screen stays in place.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        // The main loop has ended with this exception, or this screen is gone (a later one can
        // hand it back), so no dialog could show.
        if (destroyed || thread == getMainLooper().getThread()) {
            defaultHandler.uncaughtException(thread, ex);
            return;
        }
        showException(ex);
    }

    private void showException(final Throwable ex) {
        // Uncaught exceptions arrive on the failing thread, so the dialog is posted to the main
        // thread to be built there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.problems).setMessage(ex.getMessage()).show();
            }
        });
    }

    /**
     * Holds a copy of the history taken at construction; it is never refreshed, so callers replace
     * it after changes made through AppUtil.
     */
    private class Adapter extends BaseAdapter {

        private final Context ctx;
        private final List<HistoryBlogPost> lst;

        public Adapter(Context ctx) {
            this.ctx = ctx;
            List<HistoryBlogPost> history = AppUtil.getHistory(ctx);
            lst = new ArrayList<HistoryBlogPost>();
            // Entries are copied into a list owned by the adapter, which the per-row delete button
            // shrinks in place.
            for (HistoryBlogPost h : history) {
                lst.add(h);
            }
        }

        @Override
        public int getCount() {
            return lst.size();
        }

        @Override
        public Object getItem(int position) {
            return lst.get(position);
        }

        @Override
        public long getItemId(int position) {
            HistoryBlogPost post = lst.get(position);
            // A null entry falls back to its position as the id.
            return post == null ? position : post.getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final HistoryBlogPost post = lst.get(position);

            View v = convertView;

            // A recycled row is reused as is; the listeners and texts below are set again on every
            // bind, so they always refer to this position's post.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.history_row, null);
            }

            // The order of these labels matches the which values 0 (load) and 1 (delete) in the
            // switch below.
            final String[] items = new String[] { getString(R.string.load), getString(R.string.delete) };

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle(R.string.actions);
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0: {
                                loadHistoryInEditor(post);
                                break;
                            }
                            case 1: {
                                AppUtil.deleteHistoryBlogPost(ctx, post.getId());
                                handler.post(new Runnable() {
                                    public void run() {
                                        setListAdapter(new Adapter(ctx));
                                    }
                                });
                                break;
                            }
                            }
                        }
                    }).show();
                }
            });

            TextView title = (TextView) v.findViewById(R.id.history_title);
            TextView created = (TextView) v.findViewById(R.id.history_created);
            ImageButton btn = (ImageButton) v.findViewById(R.id.btnDelete);

            title.setText(trimTitle(post.getTitle()));
            // Date and time of creation are formatted with the device's locale and 12/24-hour
            // settings.
            created.setText(getString(R.string.history_created, DateFormat.getDateFormat(ctx).format(post.getCreated()), DateFormat.getTimeFormat(ctx).format(post.getCreated())));

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This path skips a new Adapter: the entry leaves storage and lst, and
                    // notifyDataSetChanged rebinds the rows so later rows pick up their new
                    // positions.
                    AppUtil.deleteHistoryBlogPost(ctx, post.getId());
                    lst.remove(position);
                    notifyDataSetChanged();
                }
            });

            return v;
        }

        private CharSequence trimTitle(String s) {
            // Titles longer than 20 characters are cut to 17 plus three dots, so a 25-character
            // title shows as 20 characters; null stays null.
            return s != null && s.length() > 20 ? s.substring(0, 17) + "..." : s;
        }
    }

}
