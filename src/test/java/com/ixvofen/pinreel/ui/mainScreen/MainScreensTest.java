/*
 * Robolectric tests for the screens around the editor: first start and onboarding, deep links, the
 * home feed by size, the category, collection, tag and search lists, My designs, and the template
 * preview. Each test builds activities from the intents an earlier screen started, so it follows
 * the same path a user's taps would take. Lists fill asynchronously from StubServer, and the tests
 * wait with idleUntil or a fixed main-looper idle before reading adapters. The static helpers
 * started, save and myDesigns are public so other tests can reach them; rows, templates and
 * endsWithFooter turn lists into names or checks.
 */
package com.ixvofen.pinreel.ui.mainScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.LinearLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.services.DesignService;
import org.robolectric.shadows.ShadowDialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ServerRule;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.stub.StubServer;
import com.ixvofen.pinreel.ui.Account.LandingActivity;
import com.ixvofen.pinreel.ui.PreviewTemplate.PreviewTemplateActivity;
import com.ixvofen.pinreel.ui.editScreen.EditActivity;
import com.ixvofen.pinreel.ui.editScreen.EditViewModel;
import com.ixvofen.pinreel.ui.mainScreen.category.CategoryActivity;
import com.ixvofen.pinreel.ui.mainScreen.collection.CollectionActivity;
import com.ixvofen.pinreel.ui.mainScreen.collections.CollectionsActivity;
import com.ixvofen.pinreel.ui.mainScreen.search.SearchActivity;
import com.ixvofen.pinreel.ui.mainScreen.search.TemplateSearchAdapter;
import com.ixvofen.pinreel.ui.mainScreen.tagScreen.TagActivity;
import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.CollectionAdapter;
import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.TemplateAdapter;
import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.TemplateCategoryAdapter;
import com.ixvofen.pinreel.ui.premium.PremiumActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    @Rule
    public final ServerRule server = new ServerRule();
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theFirstStartGoesToTheLandingScreenAndBack() {
        // Only created, not fully set up: on first start the main screen finishes at once and
        // launches the landing screen.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(first.isFinishing());
        Intent landing = shadowOf(first).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());

        LandingActivity onboarding = Robolectric.buildActivity(LandingActivity.class, landing).setup().get();
        onboarding.findViewById(R.id.later_btn).performClick();
        // The return to the main screen runs after a delay, so one second of main-looper time lets
        // it happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent back = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(PrefDao.isOnboardingDone(app));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        // With onboarding marked done, the main screen stays open.
        assertTrue(!main.isFinishing());
    }

    @Test
    public void aTemplateLinkOpensTheTemplateInTheEditor() throws Exception {
        // Marks onboarding done so the main screen does not redirect to the landing screen.
        PrefDao.setOnboardingDone(app, true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/template/summer-sale?utm_source=x"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // the first start also shows the premium popup; the link opened the editor before it
        Intent editor = started(main, EditActivity.class);
        // The editor opens by slug; the slug is the last path segment, and the query string is
        // left out.
        assertEquals(EditActivity.OPEN_SLUG, editor.getIntExtra(EditActivity.KEY_DESIGN_OPEN_TYPE, -1));
        assertEquals("summer-sale", editor.getStringExtra(EditActivity.KEY_DESIGN_TEMPLATE_SLUG));
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editor).setup().get();
        EditViewModel model = new ViewModelProvider(edit).get(EditViewModel.class);
        assertTrue(StubServer.idleUntil(() -> model.getDesign() != null && "Summer sale".equals(model.getDesign().name)));
    }

    @Test
    public void theHomeFeedListsTheSeedsCategoriesAndTemplatesOfTheChosenSize() throws Exception {
        PrefDao.setOnboardingDone(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.categoryList);
        // The feed's categories load asynchronously.
        assertTrue(StubServer.idleUntil(() -> feed.getAdapter().getItemCount() > 0));
        // the story size (2) first: the celebrations have no story template in the seed
        assertEquals(Arrays.asList("Sales: Summer sale", "Business: Grand opening", "Celebrations: ", "Collections: Shop starter kit"), rows(feed));

        RecyclerView sizes = main.findViewById(R.id.categoryHeaderList);
        // Size row 1 is a size with a birthday template, so the celebrations row fills in.
        sizes.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(StubServer.idleUntil(() -> rows(feed).contains("Celebrations: Happy birthday")));
        assertEquals(Arrays.asList("Sales: Summer sale", "Business: Grand opening", "Celebrations: Happy birthday", "Collections: Shop starter kit"), rows(feed));

        // a size without templates (Full HD): its list ends once, with one footer, however often it is scrolled to the end
        sizes.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Every category row is empty for this size, while the collections row keeps its kit.
        assertTrue(StubServer.idleUntil(() -> rows(feed).equals(Arrays.asList("Sales: ", "Business: ", "Celebrations: ", "Collections: Shop starter kit"))));
        assertTrue(StubServer.idleUntil(() -> endsWithFooter(feed)));
        int items = feed.getAdapter().getItemCount();
        // Three rounds of scrolling to the end, each with 50 short idles and sleeps so that
        // background loads can land; an unchanged item count shows the list neither grows nor adds
        // footers.
        for (int scroll = 0; scroll < 3; scroll++) {
            feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
            for (int wait = 0; wait < 50; wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        assertEquals(items, feed.getAdapter().getItemCount());
        assertTrue(endsWithFooter(feed));
    }

    @Test
    public void categoryCollectionAndTagScreensListTheirTemplates() throws Exception {
        // Category 3 shown at size 1.
        Activity category = Robolectric.buildActivity(CategoryActivity.class, new Intent(app, CategoryActivity.class)
                .putExtra(CategoryActivity.KEY_SIZE, 1).putExtra(CategoryActivity.KEY_CATEGORY, 3L)).setup().get();
        assertEquals(Arrays.asList("Happy birthday"), templates(category));

        // a collection opens from its category at the size the category was shown in
        Activity collections = Robolectric.buildActivity(CollectionsActivity.class, new Intent(app, CollectionsActivity.class)
                .putExtra(CollectionsActivity.KEY_SIZE, 2).putExtra(CollectionsActivity.KEY_CATEGORY, 4L)).setup().get();
        RecyclerView list = collections.findViewById(R.id.templateList);
        assertTrue(StubServer.idleUntil(() -> list.getAdapter().getItemCount() == 1));
        // Lets the list lay out its rows before one is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(collections).getNextStartedActivity();
        // The tapped collection is opened at the same size 2 as the collections screen.
        assertEquals(2, open.getIntExtra(CollectionActivity.KEY_SIZE, 0));
        Activity collection = Robolectric.buildActivity(CollectionActivity.class, open).setup().get();
        assertEquals(Arrays.asList("Summer sale", "Grand opening"), templates(collection));

        Activity tag = Robolectric.buildActivity(TagActivity.class, new Intent(app, TagActivity.class)
                .putExtra(TagActivity.KEY_SIZE, 2).putExtra(TagActivity.KEY_TAG_SEARCH, "sale")).setup().get();
        assertEquals(Arrays.asList("Summer sale"), templates(tag));
    }

    @Test
    public void myDesignsListsTheUsersDesignsOpensOneAsOwnAndDeletesOne() throws Exception {
        server.login("demo@pinreel.test", "demo-pass");
        Design mine = Design.newDesign(app);
        mine.name = "Mine";
        // Saves a new design under the signed-in account, so My designs lists exactly it.
        long id = save(app, mine, null);
        MainActivity main = myDesigns(app);
        RecyclerView designs = main.findViewById(R.id.designList);
        // Lets the design list lay out before its first row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        designs.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent editor = started(main, EditActivity.class);
        assertEquals(id, editor.getLongExtra(EditActivity.KEY_DESIGN_ID, 0));
        // The editor is told the design is the user's own.
        assertTrue(editor.getBooleanExtra(EditActivity.KEY_DESIGN_ISMY, false));

        designs.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.container_linear);
        // The long press opens a dialog of rows, and the test takes the third row as delete.
        rows.getChildAt(2).performClick();
        // Either the list empties or the empty-state layout shows; either one proves the deletion.
        assertTrue(StubServer.idleUntil(() -> designs.getAdapter().getItemCount() == 0
                || main.findViewById(R.id.noDesignsLayout).getVisibility() == View.VISIBLE));
    }

    /** The last screen of that class that the activity started, among all it started so far. */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent found = null;
        // Drains every intent the activity has started so far and keeps the last one for that
        // class, or null if there is none; the queue is left empty afterwards.
        for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(screen.getName())) found = started;
        }
        return found;
    }

    /** Saves the design as the signed-in user's own, with that preview video if any; its id. */
    public static long save(Application app, Design design, File video) throws Exception {
        long[] id = {0};
        // The callback stores the new id; failures are ignored, so a failed save shows up only as
        // the wait giving up.
        new DesignService(app).insertDesign(design, video, video, new byte[1], null, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long saved) {
                id[0] = saved;
            }

            @Override
            public void onFailure(String message) {
            }
        });
        assertTrue(StubServer.idleUntil(() -> id[0] != 0));
        return id[0];
    }

    /** The main screen on its My designs tab, once that lists the one design that the user has. */
    public static MainActivity myDesigns(Application app) throws Exception {
        // Onboarding must be marked done, or the main screen finishes and opens the landing
        // screen.
        PrefDao.setOnboardingDone(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_my_designs);
        // Runs the tab switch before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView designs = main.findViewById(R.id.designList);
        // The adapter may not be attached yet right after the switch, so it is null-checked inside
        // the wait.
        assertTrue(StubServer.idleUntil(() -> designs.getAdapter() != null && designs.getAdapter().getItemCount() == 1));
        return main;
    }

    @Test
    public void aSearchListsOnlyTheMatchingTemplates() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra(SearchActivity.KEY_SIZE, 1)).setup().get();
        EditText field = search.findViewById(R.id.search);
        field.setText("birthday");
        // The search runs on the keyboard's search action, not on each change of the text.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Happy birthday"), templates(search));
    }

    @Test
    public void useTemplateOpensTheEditorWithItsDesignAndAPremiumOneTheOfferForAFreeUser() throws Exception {
        // The first template of category 1 is a free one.
        PreviewTemplateActivity preview = preview(1);
        preview.findViewById(R.id.useTemplateBtn).performClick();
        Intent editor = shadowOf(preview).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        // the square design of "Summer sale" in the seed
        assertEquals(101, editor.getLongExtra(EditActivity.KEY_DESIGN_ID, 0));
        assertTrue(preview.isFinishing());
        // signed out, the editor loads the template's design
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editor).setup().get();
        EditViewModel model = new ViewModelProvider(edit).get(EditViewModel.class);
        // The design is loaded asynchronously by its id.
        assertTrue(StubServer.idleUntil(() -> model.getDesign() != null && model.getDesign().id == 101));

        PreviewTemplateActivity premium = preview(2);
        // The first template of category 2 is premium, so a free user is sent to PremiumActivity
        // instead of the editor.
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
        // Lets the list lay out before its first row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return Robolectric.buildActivity(PreviewTemplateActivity.class,
                shadowOf(category).getNextStartedActivity()).setup().get();
    }

    static boolean endsWithFooter(RecyclerView feed) {
        // Scrolls to the last item and idles so that its holder exists; the list ends in a footer
        // only if that holder is a FooterViewHolder.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return feed.findViewHolderForAdapterPosition(feed.getAdapter().getItemCount() - 1) instanceof TemplateCategoryAdapter.FooterViewHolder;
    }

    /** The feed's category rows, "category: template, template" (or its collections). */
    static List<String> rows(RecyclerView feed) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            // Each row is scrolled into view and laid out first, because a holder exists only for
            // rows on screen.
            feed.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(i);
            StringBuilder names = new StringBuilder();
            RecyclerView list = holder == null ? null : holder.itemView.findViewById(R.id.templateList);
            RecyclerView.Adapter<?> row = list == null ? null : list.getAdapter();
            if (row instanceof TemplateAdapter) {
                TemplateAdapter templates = (TemplateAdapter) row;
                // The loop stops one short of the item count, so the last item of each row is
                // never named.
                for (int t = 0; t < templates.getItemCount() - 1; t++) names.append(t == 0 ? "" : ", ").append(templates.getItem(t).name);
            } else if (row instanceof CollectionAdapter) {
                CollectionAdapter collections = (CollectionAdapter) row;
                for (int c = 0; c < collections.getItemCount() - 1; c++) names.append(c == 0 ? "" : ", ").append(collections.getItem(c).name);
            } else continue;
            // A row with no names still appears as "Category: ", which is how empty sizes show in
            // the expected lists.
            rows.add(((TextView) holder.itemView.findViewById(R.id.categoryName)).getText() + ": " + names);
        }
        return rows;
    }

    static List<String> templates(Activity screen) throws Exception {
        RecyclerView list = screen.findViewById(R.id.templateList);
        // The wait's result is ignored, so a list that never fills gives an empty name list
        // instead of failing here.
        StubServer.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        TemplateSearchAdapter adapter = (TemplateSearchAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(adapter.getItem(i).name);
        return names;
    }
}
