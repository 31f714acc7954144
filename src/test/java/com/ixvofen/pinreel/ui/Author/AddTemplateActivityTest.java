/*
 * Robolectric test of adding a template from My designs. A signed-in author saves a design with a
 * video preview through MainScreensTest helpers, opens My designs, and follows the add-template
 * button into AddTemplateActivity. That form loads its size rows and categories asynchronously, so
 * the test waits for both before choosing a design for the first size, naming the template and
 * saving. It then checks the toast.
 */
package com.ixvofen.pinreel.ui.Author;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ServerRule;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.stub.StubServer;
import com.ixvofen.pinreel.ui.mainScreen.MainActivity;
import com.ixvofen.pinreel.ui.mainScreen.MainScreensTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AddTemplateActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * An author's design with its previews, listed (and so cached) by My designs, whose "Add template"
     * opens the form: the design chosen for the square size and Save add the template.
     */
    @Test
    public void anAuthorAddsATemplateOfTheirDesignFromMyDesigns() throws Exception {
        server.login("author@pinreel.test", "author-pass");
        // A three-byte temporary file is written and passed to save as the design's video preview.
        File video = File.createTempFile("preview", ".mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        MainScreensTest.save(app, Design.newDesign(app), video);
        // myDesigns returns MainActivity showing My designs; listing the design there is what
        // caches it for the form.
        MainActivity main = MainScreensTest.myDesigns(app);

        main.findViewById(R.id.add_template_btn).performClick();
        AddTemplateActivity add = Robolectric.buildActivity(AddTemplateActivity.class,
                MainScreensTest.started(main, AddTemplateActivity.class)).setup().get();
        LinearLayout sizes = add.findViewById(R.id.designLayout);
        Spinner category = add.findViewById(R.id.category);
        // Ten children means five sizes, since each size has a label and a spinner. The category
        // adapter is set when its load finishes, so both conditions are awaited together.
        assertTrue(StubServer.idleUntil(() -> sizes.getChildCount() == 10 && category.getAdapter() != null));
        // a label and a spinner per size; the spinner's first row is "none"
        ((Spinner) sizes.getChildAt(1)).setSelection(1);
        ((TextInputLayout) add.findViewById(R.id.name)).getEditText().setText("Autumn sale");
        // Child 1 is the first size's spinner; selection 1 is the first design after its "none"
        // row. Save needs the name set above.
        add.findViewById(R.id.save_btn).performClick();
        assertTrue(StubServer.idleUntil(add::isFinishing));
        assertEquals(add.getString(R.string.template_added), ShadowToast.getTextOfLatestToast());
    }
}
