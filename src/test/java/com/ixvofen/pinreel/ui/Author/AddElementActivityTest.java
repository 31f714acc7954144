/*
 * Robolectric test of the author's element import. An author answers AddElementActivity's file
 * picker twice with Lottie JSON taken from the stub seed, adds an image property, picks a category
 * and saves. The element is then read back through ElementService. pick writes the chosen Lottie
 * into a cache file and delivers it as the picker's result, so the activity reads it through a
 * file Uri. The checks show that the properties list comes from the last file only and that the
 * uploaded element keeps those properties.
 */
package com.ixvofen.pinreel.ui.Author;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ServerRule;
import com.ixvofen.pinreel.entities.Element;
import com.ixvofen.pinreel.services.ElementService;
import com.ixvofen.pinreel.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AddElementActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * An author imports a Lottie, then the seed's photo-card Lottie from a file named without an
     * extension: its colours, texts and image become properties, and Save uploads the element.
     */
    @Test
    public void importsALottieFileAndUploadsTheElement() throws Exception {
        // The activity is built before the login; it starts its picker when it opens, and the
        // recorded intent is kept for the first pick.
        AddElementActivity activity = Robolectric.buildActivity(AddElementActivity.class).setup().get();
        server.login("author@pinreel.test", "author-pass");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started intent is a wrapper whose EXTRA_INTENT holds the ACTION_GET_CONTENT request.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // a first file, then the card: the second import shows the card, not the first again
        pick(activity, picker, "title", "title");
        // Tapping the preview starts the picker again, which supplies the intent for the second
        // pick.
        activity.findViewById(R.id.preview).performClick();
        pick(activity, shadowOf(activity).getNextStartedActivityForResult().intent, "badge", "card");

        TextInputLayout name = activity.findViewById(R.id.name);
        assertEquals("badge", name.getEditText().getText().toString());
        activity.findViewById(R.id.add_image_prop_btn).performClick();
        // The add-image button shows a list dialog; clicking row 0 adds the card's first image as
        // a property.
        ListView images = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        images.performItemClick(images, 0, 0);
        TextInputLayout properties = activity.findViewById(R.id.properties);
        // The properties field holds a JSON array of property objects, which is parsed for the
        // checks below.
        JSONArray props = new JSONArray(properties.getEditText().getText().toString());
        // the list holds the card's properties alone, none of the first file's
        assertEquals(3, props.length());
        // A colour property's key is the path of layer names down to the fill, stored as a JSON
        // array. Image and text properties use a plain string key.
        assertEquals("[\"Frame\",\"Rectangle 1\",\"Fill 1\"]", props.getJSONObject(0).getJSONArray("key").toString());
        assertEquals("#FFFFFF", props.getJSONObject(0).getString("color"));
        assertEquals("Caption", props.getJSONObject(1).getString("text"));
        assertEquals("image_0", props.getJSONObject(2).getString("key"));

        ((Spinner) activity.findViewById(R.id.category)).setSelection(1);
        // Save uploads the element and finishes the screen; the category was set on the spinner
        // just before this click.
        activity.findViewById(R.id.save_btn).performClick();
        assertTrue(StubServer.idleUntil(activity::isFinishing));

        AtomicReference<List<Element>> saved = new AtomicReference<>();
        // The element is read back by the name it was saved under. saved::set receives the
        // returned list.
        new ElementService(activity).getElements("badge", 1, null, 0, saved::set);
        assertTrue(StubServer.idleUntil(() -> saved.get() != null));
        assertEquals(1, saved.get().size());
        // The stored default properties are the same three built in the form.
        assertEquals(3, new JSONArray(saved.get().get(0).defaultPropertiesJson).length());
    }

    /** Answers the file picker with the seed's Lottie of that key, in a file of that name. */
    private void pick(AddElementActivity activity, Intent picker, String fileName, String lottie) throws Exception {
        // The file is named without an extension, so the import cannot rely on a .json suffix.
        File file = new File(activity.getCacheDir(), fileName);
        try (InputStream seed = getClass().getResourceAsStream("/stub/seed.json")) {
            // The \A delimiter makes Scanner return the whole resource as a single token.
            String json = new Scanner(seed, "UTF-8").useDelimiter("\\A").next();
            Files.write(file.toPath(), new JSONObject(json).getJSONObject("lotties").getJSONObject(lottie)
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        // The picked file is returned as a file Uri in the result intent's data, with RESULT_OK.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
