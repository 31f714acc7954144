package com.ixvofen.pinreel.ui.mainScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.pref.Pref;
import com.ixvofen.pinreel.stub.StubServer;
import com.ixvofen.pinreel.ui.PreviewTemplate.PreviewTemplateActivity;
import com.ixvofen.pinreel.ui.editScreen.EditActivity;
import com.ixvofen.pinreel.ui.mainScreen.category.CategoryActivity;
import com.ixvofen.pinreel.ui.mainScreen.collection.CollectionActivity;
import com.ixvofen.pinreel.ui.mainScreen.collections.CollectionsActivity;
import com.ixvofen.pinreel.ui.mainScreen.search.SearchActivity;
import com.ixvofen.pinreel.ui.mainScreen.search.TemplateSearchAdapter;
import com.ixvofen.pinreel.ui.mainScreen.tagScreen.TagActivity;
import com.ixvofen.pinreel.ui.premium.PremiumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    StubServer server;
    Application app;

    @Before
    public void start() throws Exception {
        Pref.preferences = null;
        server = new StubServer().start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void categoryCollectionAndTagScreensListTheirTemplates() throws Exception {
        Activity category = Robolectric.buildActivity(CategoryActivity.class, new Intent(app, CategoryActivity.class)
                .putExtra(CategoryActivity.KEY_SIZE, 1).putExtra(CategoryActivity.KEY_CATEGORY, 3L)).setup().get();
        assertEquals(Arrays.asList("Happy birthday"), templates(category));

        // a collection opens from its category at the size the category was shown in
        Activity collections = Robolectric.buildActivity(CollectionsActivity.class, new Intent(app, CollectionsActivity.class)
                .putExtra(CollectionsActivity.KEY_SIZE, 2).putExtra(CollectionsActivity.KEY_CATEGORY, 4L)).setup().get();
        RecyclerView list = collections.findViewById(R.id.templateList);
        assertTrue(StubServer.idleUntil(() -> list.getAdapter().getItemCount() == 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(collections).getNextStartedActivity();
        assertEquals(2, open.getIntExtra(CollectionActivity.KEY_SIZE, 0));
        Activity collection = Robolectric.buildActivity(CollectionActivity.class, open).setup().get();
        assertEquals(Arrays.asList("Summer sale", "Grand opening"), templates(collection));

        Activity tag = Robolectric.buildActivity(TagActivity.class, new Intent(app, TagActivity.class)
                .putExtra(TagActivity.KEY_SIZE, 2).putExtra(TagActivity.KEY_TAG_SEARCH, "sale")).setup().get();
        assertEquals(Arrays.asList("Summer sale"), templates(tag));
    }

    @Test
    public void aSearchListsOnlyTheMatchingTemplates() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra(SearchActivity.KEY_SIZE, 1)).setup().get();
        EditText field = search.findViewById(R.id.search);
        field.setText("birthday");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Happy birthday"), templates(search));
    }

    @Test
    public void useTemplateOpensTheEditorWithItsDesignAndAPremiumOneTheOfferForAFreeUser() throws Exception {
        PreviewTemplateActivity preview = preview(1);
        preview.findViewById(R.id.useTemplateBtn).performClick();
        Intent editor = shadowOf(preview).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        // the square design of "Summer sale" in the seed
        assertEquals(101, editor.getLongExtra(EditActivity.KEY_DESIGN_ID, 0));
        assertTrue(preview.isFinishing());

        PreviewTemplateActivity premium = preview(2);
        premium.findViewById(R.id.useTemplateBtn).performClick();
        assertEquals(PremiumActivity.class.getName(),
                shadowOf(premium).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the preview as the category screen does when its first template is tapped. */
    PreviewTemplateActivity preview(long categoryId) throws Exception {
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, new Intent(app, CategoryActivity.class)
                .putExtra(CategoryActivity.KEY_SIZE, 1).putExtra(CategoryActivity.KEY_CATEGORY, categoryId)).setup().get();
        RecyclerView list = category.findViewById(R.id.templateList);
        assertTrue(StubServer.idleUntil(() -> list.getAdapter().getItemCount() > 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return Robolectric.buildActivity(PreviewTemplateActivity.class,
                shadowOf(category).getNextStartedActivity()).setup().get();
    }

    static List<String> templates(Activity screen) throws Exception {
        RecyclerView list = screen.findViewById(R.id.templateList);
        StubServer.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        TemplateSearchAdapter adapter = (TemplateSearchAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(adapter.getItem(i).name);
        return names;
    }
}
