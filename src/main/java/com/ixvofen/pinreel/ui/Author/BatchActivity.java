/*
 * Steps through a list of templates one at a time, opening the editor on each template's design.
 * Only logged-in users who can edit templates stay on the screen. The current index and a running
 * flag live in PrefDao, so progress survives leaving and recreating the activity. Start sets the
 * flag and opens the first editor, and each return to this screen in onResume opens the next one
 * until the list is exhausted.
 */
package com.ixvofen.pinreel.ui.Author;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.services.TemplateService;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.editScreen.EditActivity;

import java.util.List;

public class BatchActivity extends AppCompatActivity {
Context context;
Activity activity;
TemplateService templateService;
List<Template> templates;
TextView position;

    public static void openActivity(Context context) {
        Intent intent = new Intent(context, BatchActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch);
        context = this;
        activity = this;

        if (!UserService.isLoggedIn(this)) {
            finish();
            return;
        }
        if (!UserService.canEditTemplates(context)) {
            finish();
            return;
        }

        position = findViewById(R.id.position);

        MaterialButton startBtn =findViewById(R.id.start_btn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start does nothing until the template list has loaded.
                if (templates==null) return;
                PrefDao.setBatchProcess(context, true);
                process();
            }
        });

        templateService = new TemplateService(context);
        templateService.allTemplates(true,5,0, 5000, new OnDoneListener<List<Template>>() {
            @Override
            public void onSuccess(List<Template> response) {
                templates=response;
                position.setText("pos: "+PrefDao.getPos(context)+" of "+response.size());
            }
        });
    }

    /**
     * Opens the editor for the template at the stored index, then stores the index plus one; with
     * three templates, successive calls open indexes 0, 1 and 2, and the fourth call, reading 3,
     * ends the run.
     */
    public void process() {
        int position=PrefDao.getPos(context);
        if (position >= templates.size()) {
            // past the last template the run ends, and a later Start runs the templates again
            PrefDao.setBatchProcess(context, false);
            PrefDao.setPos(context, 0);
            return;
        }
        Log.v("BATCH","pos: "+position+" of "+templates.size()+"  -> des id: "+templates.get(position).getDesign().id);
        EditActivity.openActivity(context,templates.get(position).getDesign().id);
        position++;
        PrefDao.setPos(context,position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The load callback never calls process, so a run still flagged from earlier continues
        // only on a later resume after the templates have loaded, or when Start is tapped.
        if (templates==null) return;

        if(PrefDao.isBatchProcess(context)){
            process();
        }
    }
}
