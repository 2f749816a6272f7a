/*
 * Lists the NReport stories saved in the local database under one email and opens them for
 * editing. getData loads the stories into items, which both the adapter and onItemClicked use, and
 * toggles the empty hint. A row tap collects the story's media attachments and starts
 * TemplateStory or CustomStory, chosen by the story type, with the user details from shared
 * preferences. The new-report button and a row tap both remove this fragment after starting the
 * editor. Deleting a story asks for confirmation first and then removes it through the adapter.
 */
package com.calteMex.ntvuganda.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.adapters.NReportStoriesAdapter;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.interfaces.OnItemRecycleViewClickListener;
import com.calteMex.ntvuganda.model.Attachment;
import com.calteMex.ntvuganda.model.NReportStory;
import com.calteMex.ntvuganda.nreport.CustomStory;
import com.calteMex.ntvuganda.nreport.TemplateStory;

import java.util.ArrayList;

public class NreportStoriesFragment extends Fragment implements OnItemRecycleViewClickListener {
    private RecyclerView mRecyclerView;
    private NReportStoriesAdapter mAdapter;
    Context mContext;
    TextView mHintText;
    private SharedPreferences mSharedPreferences;
    private DatabaseHandler db;
    private View rootView;
    /**
     * Filled by getData. onItemClicked indexes it by adapter position.
     */
    ArrayList<NReportStory> items;
    /**
     * From the arguments. It keys the database query, is given to the adapter and goes to the
     * new-report editor.
     */
    String email;
    /**
     * Reused on every row tap and cleared at the start of each tap, so paths never carry over
     * between stories.
     */
    private ArrayList<String> attachmentPaths = new ArrayList<>();

    /**
     * email goes into the arguments; onCreate reads it and takes db and mContext from the current
     * activity, so a fragment that Android re-creates has them too.
     */
    public static NreportStoriesFragment newInstance(Context mContext, String email) {
        Bundle args = new Bundle();
        NreportStoriesFragment fragment = new NreportStoriesFragment();
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resolves R.attr.actionBarSize through a TypedArray and returns it as pixels, or -1 when the
     * attribute has no value. The array is recycled before returning.
     */
    protected int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int[] textSizeAttr = new int[] { R.attr.actionBarSize };
        int indexOfAttrTextSize = 0;
        TypedArray a = getActivity().obtainStyledAttributes(typedValue.data, textSizeAttr);
        int actionBarSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
        a.recycle();
        return actionBarSize;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplies the username, email and profile image URL that onItemClicked passes to the
        // editors.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mContext = getActivity();
        db = new DatabaseHandler(mContext);
        // Requires creation through newInstance. Without arguments, getArguments() is null here.
        email = getArguments().getString("email");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nreport_stories, container, false);
        // Must be found before getData runs below, because getData sets this view's visibility.
        mHintText = (TextView) rootView.findViewById(R.id.hintText);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        // getData runs while the view is built, so the list is read from the database once for
        // each view creation.
        mAdapter = new NReportStoriesAdapter(getActivity(),getData(),email,this);
        mRecyclerView.setAdapter(mAdapter);

        // A new report: the editor without a storyID saves it for this email. Like the row taps,
        // this removes the fragment, so the list is built afresh when it is opened again.
        rootView.findViewById(R.id.newReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), CustomStory.class).putExtra("email", email));
                getActivity().getSupportFragmentManager().beginTransaction().remove(NreportStoriesFragment.this).commit();
            }
        });

        return rootView;
    }

    private ArrayList<NReportStory> getData(){
        // Replaces items with a fresh query result. The hint shows only when that result is empty.
        items = db.getNReportStories(email);
        if (items.isEmpty()){
            mHintText.setVisibility(View.VISIBLE);
        }else {
            mHintText.setVisibility(View.GONE);
        }
        return items;
    }

    @Override
    public void onItemClicked(View v) {
        // Maps the tapped row view to its adapter position, which then indexes items.
        int position = mRecyclerView.getChildAdapterPosition(v);
        NReportStory item = items.get(position);

        // Each audio, video or image attachment of this story becomes its trimmed path with the
        // type appended. For example, path " a.jpg " with type "image" gives "a.jpgimage". Other
        // types are skipped.
        attachmentPaths.clear();
        for (Attachment attachment: item.getAttachments()){
            switch (attachment.getAttachmentType()) {
                case "audio":
                    attachmentPaths.add(attachment.getPath().trim()+attachment.getAttachmentType());
                    break;
                case "video":
                    attachmentPaths.add(attachment.getPath().trim()+attachment.getAttachmentType());
                    break;
                case "image":
                    attachmentPaths.add(attachment.getPath().trim()+attachment.getAttachmentType());
                    break;
            }
        }

        // Any story type other than "Template" or "Custom" opens nothing and keeps the fragment in
        // place.
        switch (item.getmStoryType()){
            case "Template":
                Intent templateStory = new Intent(getActivity(),TemplateStory.class);
                templateStory.putExtra("headline", item.getmTitle().toString());
                templateStory.putExtra("section", item.getmCategory().toString());
                templateStory.putExtra("username", mSharedPreferences.getString("username1","guest"));
                templateStory.putExtra("email",mSharedPreferences.getString("email1","guest@example.com"));
                templateStory.putExtra("profileImageUrl",mSharedPreferences.getString("profileUrl","url"));
                templateStory.putStringArrayListExtra("attachments",attachmentPaths);
                // Passing the story object as an extra requires NReportStory to be Serializable or
                // Parcelable.
                templateStory.putExtra("nReportItem",item);
                // Sends the id of the story being opened, which the new-report button never sends.
                templateStory.putExtra("storyID", item.getStoryID());
                startActivity(templateStory);
                // The fragment is removed right after the editor starts, so reopening the list
                // builds it anew from the database.
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                break;
            case "Custom":
                Intent customStory = new Intent(getActivity(),CustomStory.class);
                customStory.putExtra("headline", item.getmTitle().toString());
                // Unlike the template branch, the category goes in without a toString() call.
                customStory.putExtra("section", item.getmCategory());
                customStory.putStringArrayListExtra("attachments",attachmentPaths);
                customStory.putExtra("username", mSharedPreferences.getString("username1","guest"));
                customStory.putExtra("email", mSharedPreferences.getString("email1","guest@example.com"));
                customStory.putExtra("profileImageUrl", mSharedPreferences.getString("profileUrl","url"));
                customStory.putExtra("storyID",item.getStoryID());
                customStory.putExtra("nReportItem",item);
                startActivity(customStory);
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                break;
        }

    }

    @Override
    public void shareItem(View v) {

    }

    @Override
    public void deleteItem(View v) {
        // Deletion always goes through the confirmation dialog below.
        showDeleteDialog(v);
    }

    private void showDeleteDialog(final View view){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                .theme(Theme.LIGHT)
                .title(R.string.delete_story)
                .content(R.string.remove_story_content)
                .positiveText(R.string.continue_text)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            // The position is read when the user confirms, from the row view
                            // captured when the dialog opened.
                            int position = mRecyclerView.getChildAdapterPosition(view);
                            mAdapter.remove(position);
                            Snackbar.make(rootView,"Story Deleted",Snackbar.LENGTH_LONG).show();
                            // Shows the empty hint again once the last story is removed.
                            if (mAdapter.getItemCount() < 1){
                                mHintText.setVisibility(View.VISIBLE);
                            }
                        }
                      @Override
                      public void onNegative(MaterialDialog materialDialog) {

                      }
        });
        // Nothing is deleted until the positive button is pressed. The negative button does
        // nothing.
        builder.show();
    }
}
