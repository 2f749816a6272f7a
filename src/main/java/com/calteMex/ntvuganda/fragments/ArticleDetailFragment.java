package com.calteMex.ntvuganda.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.model.NewsItem;
import com.calteMex.ntvuganda.util.Util;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.List;

/**
 * One story page of ArticleDetail: title, picture, date, category and the content rendered from
 * HTML, with a play button when the story's video URL holds a YouTube id.
 */
public class ArticleDetailFragment extends Fragment {
    private static final int REQ_START_STANDALONE_PLAYER = 1;
    private static final int REQ_RESOLVE_SERVICE_MISSING = 2;
    private NewsItem newsItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The story is kept in the arguments, so a page that Android re-creates shows it again.
        setRetainInstance(true);
        newsItem = (NewsItem) getArguments().getSerializable("newsItem");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article_detail, container, false);
        TextView title = (TextView) rootView.findViewById(R.id.articleTitle);
        ImageView image = (ImageView) rootView.findViewById(R.id.articleImage);
        ImageView playButton = (ImageView) rootView.findViewById(R.id.itemPlay);
        TextView date = (TextView) rootView.findViewById(R.id.articleDate);
        TextView category = (TextView) rootView.findViewById(R.id.articleCategory);
        TextView content = (TextView) rootView.findViewById(R.id.articleContent);

        title.setText(Html.fromHtml(newsItem.getTitle()));
        Glide.with(this).load(newsItem.getThumbnailURL()).placeholder(R.drawable.placeholder).into(image);
        Util.setTime(newsItem.getPubDate(), date, getActivity());
        category.setText(newsItem.getCategory());
        content.setText(Html.fromHtml(newsItem.getContent()));

        final String videoId = Util.extractYTId(newsItem.getVideoURL());
        if (videoId == null) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVideoPlayDialog(videoId);
                }
            });
        }
        return rootView;
    }

    /**
     * newsItem is the NewsItem that PostFragmentAdapter found at the page's position.
     */
    public static Fragment newInstance(Context context, Object newsItem) {
        ArticleDetailFragment f = new ArticleDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("newsItem", (NewsItem) newsItem);
        f.setArguments(args);
        return f;
    }

    /**
     * Asks first, as a home card does, then starts the YouTube standalone player, or offers the
     * YouTube service when nothing on the device takes the player's intent.
     */
    private void showVideoPlayDialog(final String videoId) {
        new MaterialDialog.Builder(getActivity())
                .theme(Theme.LIGHT)
                .title(R.string.video_dialog_title)
                .content(R.string.video_dialog_content)
                .positiveText(R.string.continue_text)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), "YOUR_YOUTUBE_API_KEY", videoId, 0, true, false);
                        if (intent != null) {
                            if (canResolveIntent(intent)) {
                                getActivity().startActivityForResult(intent, REQ_START_STANDALONE_PLAYER);
                            } else {
                                YouTubeInitializationResult.SERVICE_MISSING
                                        .getErrorDialog(getActivity(), REQ_RESOLVE_SERVICE_MISSING).show();
                            }
                        }
                    }
                })
                .show();
    }

    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }
}
