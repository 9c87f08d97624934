package es.jm.digimotions.durex.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.android.Facebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

	/** Starts the screen with the extras its callers put, and waits until it has closed. */
	private AndroidFacebookDurex share(String msg, String img) throws InterruptedException {
		Bundle bundle = new Bundle();
		bundle.putString("MSG", msg);
		bundle.putString("IMG", img);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidFacebookDurex.class);
		intent.putExtras(bundle);
		AndroidFacebookDurex activity = Robolectric.buildActivity(AndroidFacebookDurex.class, intent)
				.setup().get();
		long end = System.currentTimeMillis() + 5000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Thread.sleep(100); // lets any other post still running land before the count is read
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void gameResultIsPostedOnTheWallAndTheScreenCloses() throws Exception {
		String msg = "Acabo de jugar a Caliente, Caliente en mi Smart Phone y mi resultado ha sido: Casi quemas a tu rival.";
		String img = "http://www.share.example/app/caliente_caliente.png";
		int before = Facebook.posts.size();
		AndroidFacebookDurex activity = share(msg, img);

		assertTrue(activity.isFinishing());
		assertEquals("Mensaje publicado en el muro !", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, Facebook.posts.size());
		Facebook.Post post = Facebook.posts.get(before);
		assertEquals("me/feed", post.path);
		assertEquals(msg, post.parameters.getString("description"));
		assertEquals(img, post.parameters.getString("picture"));
	}

	@Test
	public void sharingAgainPostsOnlyTheNewResultOnce() throws Exception {
		share("Primer resultado", "http://media.example/app/app_sexforma.png");
		int before = Facebook.posts.size();
		AndroidFacebookDurex second = share("Segundo resultado", "http://media.example/app/app_sexforma.png");

		assertTrue(second.isFinishing());
		assertEquals(before + 1, Facebook.posts.size());
		assertEquals("Segundo resultado", Facebook.posts.get(before).parameters.getString("description"));
	}
}
