/*
 * Robolectric test of the first and last buttons on the share screen, on a PNG written by
 * ScheduleTest.exportedPng. Save to device must insert a row into MediaStore's external images.
 * The last button must open a chooser with a read grant, whose send intent streams exactly the
 * exported bytes.
 */
package com.ixvofen.pinreel.ui.shareScreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ui.schedule.ScheduleTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void theExportIsSavedToTheGalleryAndTheChooserCarriesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri png = ScheduleTest.exportedPng(app, "export.png");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("videoUri", png.toString()).putExtra("postKeywords", "[]")).setup().get();
        RecyclerView buttons = share.findViewById(R.id.shareList);
        ShareAdapter adapter = (ShareAdapter) buttons.getAdapter();
        assertEquals(ShareItem.SAVE_DEVICE, adapter.getItem(0).type);
        ScheduleTest.clickItem(buttons, 0);
        // Only the last insert is checked, so inserts made earlier in the run do not matter.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(inserts.size() - 1).getUri());

        // The OTHER button is expected to be the last item, at index getItemCount() - 1.
        int other = adapter.getItemCount() - 1;
        assertEquals(ShareItem.OTHER, adapter.getItem(other).type);
        ScheduleTest.clickItem(buttons, other);
        Intent chooser = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The read grant on the chooser lets the receiving app open the stream Uri.
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is read through the content resolver and compared byte for byte with the
        // file, so the Uri has to resolve to the same image content.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(new File(png.getPath()).toPath()), in.readAllBytes());
        }
    }
}
