package com.ixvofen.pinreel.ui.Author;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.model.KeyPath;
import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.pinreel.FileUtils;
import com.ixvofen.pinreel.FontManager;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.entities.Element;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.helpers.Reader;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.properties.Property;
import com.ixvofen.pinreel.services.ElementService;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.InfoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddElementActivity extends AppCompatActivity {
    /**
     * Request codes that onActivityResult uses to tell the JSON pick from the GIF pick.
     */
    public static final int RESULT_OPEN_JSON = 1595;//the id sent when the user request to open a json file for importing
    public static final int RESULT_OPEN_GIF = 4935;//the id sent when the user request to open a gif file for importing

    UserService userService;

    Activity activity;
    Context context;
    Toolbar toolbar;
    TextInputLayout propertiesLayout, nameLayout, keywordsLayout;
    Spinner catagorySpinner;
    MaterialButton saveBtn, addTextPropBtn, addTextBackPropBtn, addColorPropBtn, addImgPropBtn;
    ImageView preview,previewGif;

    boolean mStopHandler = false;
    Handler mHandler = new Handler();

    AnimationElement animationElement;
    int frame = 0;
    File videoFile;//preview video
    byte gifImg[];//gif data for preview

    /**
     * Start the activity
     *
     * @param ctx The context from which the activity should start
     */
    public static void openActivity(Context ctx)
    {
        Intent classIntent = new Intent(ctx, AddElementActivity.class);
        ctx.startActivity(classIntent);
    }

    public static void openActivityForResult(Activity ctx, int ActivityResult)
    {
        Intent classIntent = new Intent(ctx, AddElementActivity.class);
        ctx.startActivityForResult(classIntent, ActivityResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author_add_element);
        context = this;
        activity=this;
        FontManager.init(getApplicationContext());//load the available fonts

        //instantiate classes
        userService=new UserService(this);

        // Lock to portrait so a rotation does not recreate the activity and lose the loaded
        // element.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//lock the orientation of this activity to portrait
        animationElement = new AnimationElement();
        animationElement.element=new Element();//initialize the element variables and class

        //-------------------------
        //bind ui components
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        propertiesLayout = findViewById(R.id.properties);
        nameLayout = findViewById(R.id.name);
        keywordsLayout = findViewById(R.id.keywords);
        saveBtn = findViewById(R.id.save_btn);
        previewGif = findViewById(R.id.previewGif);
        preview = findViewById(R.id.preview);
        catagorySpinner = findViewById(R.id.category);
        //property adding buttons
        addTextPropBtn = findViewById(R.id.add_text_prop_btn);
        addTextBackPropBtn = findViewById(R.id.add_text_back_prop_btn);
        addColorPropBtn = findViewById(R.id.add_color_prop_btn);
        addImgPropBtn = findViewById(R.id.add_image_prop_btn);


        //----------------------------------------------------
        //Add event listeners

        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openJSON();
            }
        });

        previewGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGif();
            }
        });

        //save button
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                save();//save the element
            }
        });

        //Add text property button
        addTextPropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animationElement != null && animationElement.element!=null && animationElement.element.elementJson != null) {//If the element's animation is defined!

                    //Create and add a text property
                    JSONObject textObjectProperty = new JSONObject();
                    try {
                        textObjectProperty.put("type", "text");
                        // A plain text property with placeholder key and text; unlike
                        // addTextProperty it has no back_ fields.
                        textObjectProperty.put("key", "_");
                        textObjectProperty.put("text", "_");
                        textObjectProperty.put("color", "#ffffff");
                        textObjectProperty.put("font", "Roboto");
                        textObjectProperty.put("bold", false);
                        textObjectProperty.put("italic", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray properties = getProperties();
                    properties.put(textObjectProperty);
                    updateProperties(properties);
                } else {
                    Toast.makeText(context, R.string.no_element_added, Toast.LENGTH_LONG).show();
                }
            }
        });

        //Add text background property button
        addTextBackPropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animationElement != null && animationElement.element!=null && animationElement.element.elementJson != null) {//If the element's animation is defined!
                    // Adds a text property that includes the background settings, with "_" as key
                    // and text.
                    addTextProperty("_");
                } else {
                    Toast.makeText(context, R.string.no_element_added, Toast.LENGTH_LONG).show();
                }
            }
        });

        //Add color property button
        addColorPropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animationElement != null && animationElement.element!=null && animationElement.element.elementJson != null) {//If the element's animation is defined!
                    // The chosen key path becomes a color property seeded with that path's current
                    // color.
                    showKeyPathsMenu((KeyPath keyPath) -> {
                        addColorProperty(keyPath);//add color property to the properties
                    });
                } else {
                    Toast.makeText(context, R.string.no_element_added, Toast.LENGTH_LONG).show();
                }
            }
        });

        //Add image property button
        addImgPropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animationElement != null &&  animationElement.element!=null && animationElement.element.elementJson != null) {//If the element's animation is defined!
                    showImagesMenu((String key) -> {
                        //create new json object representing the image property
                        JSONObject imgProperty = new JSONObject();
                        try {
                            imgProperty.put("type", "image");
                            imgProperty.put("key", key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray properties = getProperties();
                        properties.put(imgProperty);
                        updateProperties(properties);
                    });
                } else {
                    Toast.makeText(context, R.string.no_element_added, Toast.LENGTH_LONG).show();
                }
            }
        });

        //Update properties menu when the user edits it
        propertiesLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the text is parsed and rewritten, which reformats it and applies
                // the user's edits to the animation.
                if (!hasFocus) {
                    JSONArray properties = getProperties();
                    updateProperties(properties);
                }
            }
        });


        // Started before any JSON is chosen; the loop waits in its slow branch until elementJson
        // is set.
        mHandler.post(runnable);
        //since this is only an add element activity the a JSON file is expected to be added
        openJSON();// open the json select menu
    }

    /**
     * Save the element information from the edit texts to the element and insert the element
     */
    public void save() {

        // Saving needs a loaded animation; otherwise only the no-element toast is shown.
        if (animationElement != null && animationElement.element != null && animationElement.element.elementJson != null) {//If the element's animation is defined!
            animationElement.element.name = nameLayout.getEditText().getText().toString();
            animationElement.element.keywords = keywordsLayout.getEditText().getText().toString();
            // The category is stored as the spinner's position index, not its label.
            animationElement.element.category = catagorySpinner.getSelectedItemPosition();
            // The raw text of the properties box is stored as typed, without being parsed again.
            animationElement.element.defaultPropertiesJson = propertiesLayout.getEditText().getText().toString();
            Log.v("spinner",""+catagorySpinner.getSelectedItemPosition());

            new ElementService(context).insertElement(animationElement.element, videoFile, gifImg ,new OnEventListener<Long>() {
                @Override
                public void onSuccess(Long id) {
                    Toast.makeText(context, R.string.element_added, Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onFailure(String e) {
                    // The failure callback may arrive off the main thread, so the dialog is posted
                    // to the main thread.
                    AppExecutors.xMain(new Runnable() {
                        @Override
                        public void run() {
                            InfoDialog.show(context, e);
                        }
                    });
                }

            });
            return;
        }
        Toast.makeText(context, R.string.no_element_added, Toast.LENGTH_LONG).show();
    }


    /**
     * Add specific text property to element properties
     *
     * @param text text to be added as a layer key, this helps with indicating which default text to be replaces
     */
    public void addTextProperty(String text) {
        //Create new json object representing a text layer property
        JSONObject textObjectProperty = new JSONObject();
        try {
            textObjectProperty.put("type", "text");
            // Key and text are both set to the given text so the property matches the layer's
            // default text.
            textObjectProperty.put("key", text);
            textObjectProperty.put("text", text);
            textObjectProperty.put("color", "#ffffff");
            textObjectProperty.put("font", "Roboto");
            textObjectProperty.put("bold", false);
            textObjectProperty.put("italic", false);
            textObjectProperty.put("back_type", 0);
            textObjectProperty.put("back_color", "#000000");
            textObjectProperty.put("back_stroke_width", 3);
            textObjectProperty.put("back_padding", 7);
            textObjectProperty.put("back_corner", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray properties = getProperties();
        properties.put(textObjectProperty);
        updateProperties(properties);
    }

    /**
     * Add color property specific to the selected keyPath
     *
     * @param key keyPath
     */
    public void addColorProperty(KeyPath key) {
        //create new json object representing a color property
        JSONObject textObjectProperty = new JSONObject();
        try {
            textObjectProperty.put("type", "color");
            // The key path is stored as a JSON array so it can be written into the properties
            // text.
            textObjectProperty.put("key", Property.keypathToJsonArray(key));

            // The mask keeps only the RGB bits and drops alpha, and %06X pads to six upper-case
            // hex digits, so 0xFF336699 becomes "#336699" and 0x000000FF becomes "#0000FF".
            textObjectProperty.put("color", String.format("#%06X", (0xFFFFFF & (animationElement.element.drawable.getDefaultColor(key))))   );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray properties = getProperties();
        properties.put(textObjectProperty);
        updateProperties(properties);
    }

    /**
     * Get properties set by the user on the properties menu
     *
     * @return JSONArray representing the properties
     */
    public JSONArray getProperties() {
        // The properties text box is the single source of truth; every add reads it, appends and
        // writes it back.
        String values = propertiesLayout.getEditText().getText().toString();
        JSONArray properties = new JSONArray();
        try {
            // When the text does not parse, an empty array is returned after the toast, so a
            // property added then replaces whatever text was in the box.
            properties = new JSONArray(values);
        } catch (JSONException e1) {
            e1.printStackTrace();
            Toast.makeText(context, R.string.properties_wrong_format, Toast.LENGTH_LONG).show();
        }
        return properties;
    }

    /**
     * Updates the properties menu and the animation element attributes
     *
     * @param properties properties JSONObject to update
     */
    public void updateProperties(JSONArray properties) {
        //insert properties JSONObject into the properties menu
        try {
            // Indents one space per level, and the same array is pushed into the animation element
            // so the preview follows the text.
            propertiesLayout.getEditText().setText(properties.toString(1));
            animationElement.setProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Open menu to select a json file
     */
    public void openJSON() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // We will be redirected to choose anything
        intent.setType("*/*");
        // Any file type can be picked; the content is only read as JSON in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select a JSON file"), RESULT_OPEN_JSON);
    }

    /**
     * Open menu to select a gif file
     */
    public void openGif() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // We will be redirected to choose anything
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "Select a Gif file"), RESULT_OPEN_GIF);
    }

    /**
     * Show a menu with all the available key paths which can be modified as color properties by the user
     */
    public void showKeyPathsMenu(OnDoneListener<KeyPath> onSelected) {
        List<KeyPath> paths = animationElement.element.drawable.resolveKeyPath(new KeyPath("**"));
        // Puts Fill and Stroke paths ahead of all others. Collections.sort is stable, so paths
        // inside each group keep the order resolveKeyPath returned.
        Collections.sort(paths, new Comparator<KeyPath>() {
            @Override
            public int compare(KeyPath keyPath, KeyPath t1) {

                if (keyPath.toString().contains("Fill") || keyPath.toString().contains("Stroke")) {
                    if (t1.toString().contains("Fill") || t1.toString().contains("Stroke")) {
                        //nothing
                        return 0;
                    } else {
                        return -1;
                    }
                } else if (t1.toString().contains("Fill") || t1.toString().contains("Stroke")) {
                    return 1;
                }
                //nothing
                return 0;
            }
        });
        // The labels are built from the already sorted list, so the dialog index "which" maps
        // straight back to paths.get(which).
        String list[] = new String[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            list[i] = Property.keypathToJsonArray(paths.get(i)).toString();
        }
        new MaterialDialog.Builder(activity)
                .backgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .title(R.string.select_layer)
                .items(list)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        onSelected.onSuccess(paths.get(which));
                    }
                })
                .show();
    }

    /**
     * Show a menu with all the available images so the user can select which image to replace
     */
    public void showImagesMenu(OnDoneListener<String> onSelected) {
        try {
            // If the animation JSON has no "assets" array, or an asset lacks an id, w or h, the
            // JSONException is caught and no menu is shown.
            JSONArray assets = new JSONObject(animationElement.element.elementJson).getJSONArray("assets");
            List<String> list = new ArrayList<>();
            // id_list is kept parallel to list so the picked row index returns the bare asset id
            // rather than the label with its size.
            List<String> id_list = new ArrayList<>();
            for (int i = 0; i < assets.length(); i++) {
                // Only assets whose id contains "image" are offered, e.g. an asset "image_0" of
                // 512 by 512 is shown as "image_0 (512x512)".
                if (assets.getJSONObject(i).getString("id").contains("image")) {
                    list.add(assets.getJSONObject(i).getString("id") + " (" + assets.getJSONObject(i).getString("w") + "x" + assets.getJSONObject(i).getString("h") + ")");
                    id_list.add(assets.getJSONObject(i).getString("id"));
                }
            }

            new MaterialDialog.Builder(activity)
                    .title(R.string.select_layer)
                    .items(list)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            onSelected.onSuccess(id_list.get(which));
                        }
                    })
                    .show();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Get file name from URI
     *
     * @param uri the file URI
     * @return String file name
     */
    public String getFileName(Uri uri) {
        String result = null;
        // Content URIs are asked for their display name; other URIs, or a failed lookup, fall back
        // to the last path segment, e.g. "/files/a/wave.json" gives "wave.json".
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        result = cursor.getString(index);
                    }
                }
            } finally {
                // The cursor is closed in finally so it is released even if reading the name
                // throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_OPEN_JSON) {
                Uri uri = data.getData();
                String title = getFileName(uri);//get file name
                // The element name defaults to the file name without its extension, e.g.
                // "wave.json" gives "wave".
                nameLayout.getEditText().setText(title.lastIndexOf('.') < 0 ? title : title.substring(0, title.lastIndexOf('.')));//set the title name as the json file name
                animationElement.element.elementJson = Reader.readTextFile(context, data.getData());// read the json file from the URI
                // Must run after elementJson is set, since the drawable used below comes from
                // initialise.
                animationElement.initialise(context);//initialise animation
                Log.v("json",animationElement.element.elementJson);
                // Shows frame 20 as a still until the preview loop starts drawing frames.
                animationElement.element.drawable.setFrame(20);
                preview.setImageDrawable(animationElement.element.drawable);//set the preview with the new animation

                //reset and add default properties...
                updateProperties(new JSONArray());
                //1-Add default color properties
                List<KeyPath> paths = animationElement.element.drawable.resolveKeyPath(new KeyPath("**"));
                for (int i = 0; i < paths.size(); i++) {
                    if (paths.get(i).toString().contains("Fill") || paths.get(i).toString().contains("Stroke")) {//only leave Fill and Stroke color keys
                        addColorProperty(paths.get(i));
                    }
                }

                //2- Add default text properties
                List<String> list = animationElement.element.drawable.getJsonTextList();
                // Walks the text list from last to first, so the text properties are appended in
                // reverse list order; null entries are skipped.
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i) != null) {
                        addTextProperty(list.get(i));
                    }
                }
            } else if (requestCode == RESULT_OPEN_GIF) {
                //-------------
                Uri uri = data.getData();

                // Anything that is not reported as "gif", including a null type, is treated as a
                // video.
                String extension = FileUtils.getMimeType(context,uri);//get mime type of the file
                if( "gif".equals(extension)){//if gif load it to preview
                    // gifImg and videoFile are both kept and both passed to insertElement on save.
                    gifImg = Reader.readByteArrayFromFile(context, uri );//read the data as byte[]
                    Glide.with(context).asGif().load(gifImg).into(previewGif);//load the gif to the preview ImageView
                }else{//if video
                    //copy the file to internal storage
                    videoFile = FileUtils.copyFileToInternalStorage(context,uri,getCacheDir(context),"element."+extension);
                    Glide.with(context).load(R.drawable.ic_check_circle_24dp).into(previewGif);//load the image to the preview ImageView
                }
            }
        }
    }



    /**
     * get the internal cache directory to be used for elements image temp files
     * @param context the activity context
     * @return the File of the directory
     */
    public static File getCacheDir(Context context){
        File dir = new File(context.getCacheDir() , "elements");
        // Creates the "elements" folder under the app cache on first use.
        if(!dir.exists()){ dir.mkdirs(); }
        return dir;
    }

    /**
     * Preview loop. It draws one frame per tick while an animation is loaded; until then it checks
     * again every 2000 ms.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (animationElement != null && animationElement.element!=null && animationElement.element.elementJson != null) {// if an animation is available

                animationElement.element.drawable.setFrame(frame);//set the frame to preview
                preview.invalidate();//re-draw the preview wit the new frame
                //--------
                frame++;

                // The frame resets only after passing getEndFrame, so the end frame itself is
                // drawn before wrapping to 0.
                if (frame > animationElement.getEndFrame()) {//if end of animation
                    frame = 0;//reset time
                }
                if (!mStopHandler) {
                    // 1000 / 24 is 41 ms in integer division, giving roughly 24 frames per second.
                    mHandler.postDelayed(this, 1000 / 24);
                }
            } else if (!mStopHandler) {
                mHandler.postDelayed(this, 2000);
            }

        }
    };

    @Override
    protected void onDestroy() {
        // Stops the loop from posting its next frame once the activity is gone.
        mStopHandler = true;
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
