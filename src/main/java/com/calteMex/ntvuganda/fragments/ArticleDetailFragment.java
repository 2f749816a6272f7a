package com.calteMex.ntvuganda.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.adapters.HomeScreenAdapter;
import com.calteMex.ntvuganda.model.NewsItem;
import com.calteMex.ntvuganda.util.Util;

/**
 * One story page of ArticleDetail: title, picture, date, category and the content rendered from
 * HTML, with a play button when the story's video URL holds a YouTube id.
 */
public class ArticleDetailFragment extends Fragment {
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
                    HomeScreenAdapter.showVideoPlayDialog(getActivity(), videoId);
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
}
