/*
 * Drives the brand kit screen under Robolectric against a stub server. It checks that a
 * non-premium user who taps add is sent to the premium screen, and that a premium user can create,
 * edit and delete a palette. The setup method builds the activity, signs in and refreshes it
 * before each test. Helpers then poll StubServer.idleUntil until rows appear, activities finish or
 * reloaded data arrives, rather than asserting at once. savePalette only works right after a click
 * that started PaletteActivity for a result.
 */
package com.ixvofen.pinreel.ui.brandkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ServerRule;
import com.ixvofen.pinreel.entities.Palette;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.network.Status;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.repositories.PaletteRepository;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.stub.StubServer;
import com.ixvofen.pinreel.ui.paletteCreator.PaletteActivity;
import com.ixvofen.pinreel.ui.premium.PremiumActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrandKitActivityTest {
    /**
     * The server rule is what the login calls here and in the premium test sign in against.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    private BrandKitActivity brandKit;
    private RecyclerView list;

    @Before
    public void openBrandKit() throws Exception {
        brandKit = Robolectric.buildActivity(BrandKitActivity.class).setup().get();
        server.login("demo@pinreel.test", "demo-pass");
        // The activity is set up before login, so this explicit refresh is what loads the
        // signed-in user's palettes into the list.
        brandKit.refreshMyPalettes(true);
        list = brandKit.findViewById(R.id.paletteList);
    }

    /** The row at position, laid out. */
    private RecyclerView.ViewHolder row(int position) throws Exception {
        // findViewHolderForAdapterPosition returns null until the row is laid out, so this polls
        // until it is non-null before reading it.
        assertTrue(StubServer.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Runs the palette screen that the brand kit started, saves it with name and first colour. */
    private void savePalette(String name, String hex) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(brandKit).getNextStartedActivityForResult();
        assertEquals(PaletteActivity.class.getName(), started.intent.getComponent().getClassName());
        PaletteActivity palette = Robolectric.buildActivity(PaletteActivity.class, started.intent).setup().get();
        ((EditText) palette.findViewById(R.id.titleEdit)).setText(name);
        ((EditText) palette.findViewById(R.id.hexColor)).setText(hex);
        palette.findViewById(R.id.save_btn).performClick();
        assertTrue(StubServer.idleUntil(palette::isFinishing));
        // Hands back a cancelled result with no data for the same intent; the callers then wait
        // for the list itself to reload.
        shadowOf(brandKit).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
    }

    /** Waits for the reloaded list to show the one palette named name, with color first. */
    private void assertPalette(String name, int color) throws Exception {
        BrandPaletteAdapter adapter = (BrandPaletteAdapter) list.getAdapter();
        // A count of two means the single saved palette plus the one other row, and the delete at
        // the end expects one to remain.
        assertTrue(StubServer.idleUntil(() -> adapter.getItemCount() == 2 && name.equals(adapter.getItem(0).name)));
        assertEquals(name, ((TextView) row(0).itemView.findViewById(R.id.name)).getText().toString());
        // The hex text gains full alpha, so "#3366CC" is read back as 0xFF3366CC.
        assertEquals(color, adapter.getItem(0).colors[0].intValue());
    }

    @Test
    public void nonPremiumUserIsSentToPremium() throws Exception {
        row(0).itemView.findViewById(R.id.addBtn).performClick();
        Dialog upsell = ShadowDialog.getLatestDialog();
        upsell.findViewById(R.id.upgradeBtn).performClick();
        // getNextStartedActivity consumes the intent, so the null check below proves the upgrade
        // click started only one activity.
        Intent premium = shadowOf(brandKit).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals(5, premium.getIntExtra("feature", 0));
        assertNull(shadowOf(brandKit).getNextStartedActivity());
    }

    @Test
    public void premiumUserCreatesEditsAndDeletesAPalette() throws Exception {
        // Premium is set before tapping add, so no upsell dialog appears and the palette screen is
        // started for a result.
        new PrefDao(brandKit).setIsLifetimePremium(true);
        row(0).itemView.findViewById(R.id.addBtn).performClick();
        savePalette("Brand", "#3366CC");
        assertPalette("Brand", 0xFF3366CC);

        // Tapping a colour of the existing row starts the same palette screen, which savePalette
        // asserts, and saves it under a new name.
        row(0).itemView.findViewById(R.id.color3).performClick();
        savePalette("Brand 2", "#CC3366");
        assertPalette("Brand 2", 0xFFCC3366);

        // signed out, and in as another user: the editor's colour screens ask without a refresh
        new UserService(brandKit).logout();
        server.login("author@pinreel.test", "author-pass");
        List<Resource<List<Palette>>> answers = new ArrayList<>();
        PaletteRepository.getInstance(brandKit.getApplication()).getMyPalettes(false, answers::add);
        // The callback may report more than once, so only the last answer is checked, and only
        // once it has succeeded.
        assertTrue(StubServer.idleUntil(() -> !answers.isEmpty() && answers.get(answers.size() - 1).status == Status.SUCCESS));
        assertEquals(0, answers.get(answers.size() - 1).data.size());
        // The demo user signs back in so the delete below acts on the palette saved above.
        server.login("demo@pinreel.test", "demo-pass");

        row(0).itemView.findViewById(R.id.options).performClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the options menu deletes, which leaves the adapter with one row.
        menu.performItemClick(menu, 1, 1);
        assertTrue(StubServer.idleUntil(() -> list.getAdapter().getItemCount() == 1));
    }
}
