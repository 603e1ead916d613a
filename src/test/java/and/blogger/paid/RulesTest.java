package and.blogger.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import and.blogger.paid.model.BlogPost;
import and.blogger.paid.model.MediaType;
import and.blogger.paid.model.PublishedBlogPosts;
import and.blogger.paid.model.SelectedMedia;
import and.blogger.paid.util.AppUtil;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the screens rest on: labels, sentences, the media string, paging and media ids.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void labelsDropBlanksAndSentencesStartOnlyAfterAFullStop() {
		assertEquals(Arrays.asList("a", "b"), AppUtil.createLabelsList(" a, ,b,"));
		assertTrue(AppUtil.createLabelsList(null).isEmpty());
		assertEquals("Hi. There? yes. (ok) Fine ", AppUtil.capitalizeSentences("hi.  there? yes. (ok) fine"));
	}

	@Test
	public void theMediaStringKeepsIdsUrisAndRotation() {
		Map<Integer, SelectedMedia> media = new LinkedHashMap<Integer, SelectedMedia>();
		media.put(3, new SelectedMedia(3, Uri.parse("content://media/external/images/media/1"), 2));
		media.put(5, new SelectedMedia(5, Uri.parse("share://youtube/abc")));

		Map<Integer, SelectedMedia> back = AppUtil.parseAdvMediaString(AppUtil.parseAdvMediaToString(media));
		assertEquals(2, back.get(3).getRotation());
		assertEquals(MediaType.YouTubeClip, back.get(5).getMediaType());
		assertEquals(0, AppUtil.parseAdvMediaString("7,content://media/external/video/media/2").get(7).getRotation());
		assertEquals(MediaType.Video, AppUtil.parseAdvMediaString("7,content://media/external/video/media/2").get(7).getMediaType());
	}

	private static PublishedBlogPosts page(int total, int start, int size) {
		return new PublishedBlogPosts(total, start, 25, new ArrayList<BlogPost>(Collections.nCopies(size, (BlogPost) null)));
	}

	@Test
	public void pagesKnowTheirNeighboursAndWhenADeleteEmptiesThem() {
		PublishedBlogPosts first = page(30, 1, 25);
		assertTrue(first.hasOlderPosts() && !first.hasNewerPosts());
		assertTrue(!first.removeBlogPost(0));

		PublishedBlogPosts last = page(26, 26, 1);
		assertTrue(!last.hasOlderPosts() && last.hasNewerPosts());
		assertTrue(last.removeBlogPost(0));
	}

	@Test
	public void mediaIdsGoOnAfterTheHighestAndRestartWhenTheLastIsRemoved() {
		BloggerDroidApplication app = (BloggerDroidApplication) Harness.app();
		Map<Integer, SelectedMedia> media = new LinkedHashMap<Integer, SelectedMedia>();
		for (int id : new int[] { 0, 5, 3 }) {
			media.put(id, new SelectedMedia(id, Uri.parse("content://media/external/images/media/" + id)));
		}
		app.setAdvSelectedPics(media);
		assertEquals(6, app.getNextAdvId());

		List<Integer> removed = new ArrayList<Integer>();
		for (int i = 0; i < 3; i++) {
			removed.add(app.removeAdvSelectedPic(0));
		}
		assertEquals(Arrays.asList(0, 3, 5), removed);
		assertEquals(0, app.getNextAdvId());
	}
}
