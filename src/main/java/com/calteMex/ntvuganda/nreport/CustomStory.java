package com.calteMex.ntvuganda.nreport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.model.NReportStory;

import java.util.ArrayList;

/**
 * Editor of a citizen report of type "Custom". Opened on a saved report (extras headline, section,
 * attachments, storyID, nReportItem) it shows them, and Save stores the headline and content with
 * upDateNReport. Opened without a storyID, Save stores a new report for the email extra.
 */
public class CustomStory extends AppCompatActivity {
    private static final String[] MEDIA_TYPES = {"image", "video", "audio"};

    private DatabaseHandler db;
    private EditText mHeadline;
    private EditText mSection;
    private EditText mContent;
    /** Each entry is a path followed by its type, e.g. "/sdcard/a.jpgimage", as the database takes them. */
    private ArrayList<String> mAttachments;
    private long mStoryID;

    /** The story type a new report is stored under. */
    protected String getStoryType() {
        return "Custom";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_editor);
        db = new DatabaseHandler(this);

        Intent intent = getIntent();
        mStoryID = intent.getLongExtra("storyID", -1);
        mAttachments = intent.getStringArrayListExtra("attachments");
        if (mAttachments == null) {
            mAttachments = new ArrayList<>();
        }

        mHeadline = (EditText) findViewById(R.id.editHeadline);
        mSection = (EditText) findViewById(R.id.editSection);
        mContent = (EditText) findViewById(R.id.editContent);
        mHeadline.setText(intent.getStringExtra("headline"));
        mSection.setText(intent.getStringExtra("section"));
        // upDateNReport keeps the category, so the section is chosen only for a new report.
        mSection.setEnabled(mStoryID < 0);

        // A new report has no nReportItem.
        NReportStory item = (NReportStory) intent.getSerializableExtra("nReportItem");
        if (item != null) {
            mContent.setText(item.getmContent());
        }

        StringBuilder attachments = new StringBuilder();
        for (String attachment : mAttachments) {
            for (String type : MEDIA_TYPES) {
                if (attachment.endsWith(type)) {
                    String path = attachment.substring(0, attachment.length() - type.length()).trim();
                    attachments.append(getString(R.string.nreport_attachment, path, type)).append('\n');
                }
            }
        }
        ((TextView) findViewById(R.id.editAttachments)).setText(attachments.toString().trim());

        findViewById(R.id.saveStory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    /**
     * A new report is inserted first; insertNReportStory has no content, so upDateNReport then
     * writes it for new and saved reports alike (replacing the attachments with the same ones).
     */
    private void save() {
        String title = mHeadline.getText().toString();
        if (mStoryID < 0) {
            mStoryID = db.insertNReportStory(title, mSection.getText().toString(), getStoryType(),
                    mAttachments, getIntent().getStringExtra("email"));
        }
        db.upDateNReport(mStoryID, title, mContent.getText().toString(), mAttachments);
        finish();
    }
}
