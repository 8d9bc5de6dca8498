package app.storage;

import static org.junit.Assert.assertEquals;

import com.dorvono.protocol.Post;
import com.dorvono.protocol.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void storedUserIsReadBack() {
        User user = new User();
        user.setId("u1");
        user.setName("Asha");
        user.setRole("T");
        UserStore store = new UserStore();
        store.insertOrUpdateUser("u1", user);

        User read = store.getUser("u1");
        assertEquals("Asha", read.getName());
        assertEquals("T", read.getRole());
    }

    @Test
    public void postsAreListedByTheirType() {
        ArrayList<Post> events = new ArrayList<Post>();
        events.add(post("p1", "Sports day"));
        ArrayList<Post> exams = new ArrayList<Post>();
        exams.add(post("p2", "Maths exam"));
        PostStore store = new PostStore();
        store.insertOrUpdatePosts(events, "u1", "1");
        store.insertOrUpdatePosts(exams, "u1", "3");

        ArrayList<Post> readExams = store.getEventList("u1", "3", "");
        assertEquals(1, readExams.size());
        assertEquals("Maths exam", readExams.get(0).getTitle());
        assertEquals("p1", store.getEventList("u1", "1", "").get(0).getPostId());
    }

    private static Post post(String id, String title) {
        Post post = new Post();
        post.setPostId(id);
        post.setCourseId("c1");
        post.setTitle(title);
        post.setTime("1000");
        return post;
    }
}
