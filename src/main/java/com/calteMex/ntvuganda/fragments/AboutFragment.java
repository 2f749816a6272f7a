/*
 * Shows one of three about pages in a scrollable view, chosen by the integer "position" argument:
 * positions 0 and 1 put HTML text in the main text view, while 2 hides it and fills a separate
 * developer section instead. When the host activity implements ObservableScrollViewCallbacks,
 * onCreateView wires the scroll view to it, lets the activity's root view intercept touches and
 * replays a scroll offset passed in the arguments once layout has happened. The selected text is
 * kept in mContent, saved with the instance state and read back in onCreate.
 */
package com.calteMex.ntvuganda.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calteMex.ntvuganda.R;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

public final class AboutFragment extends Fragment {
    /**
     * Public argument key: a caller sets it to the vertical offset, in pixels, that the scroll
     * view should start at.
     */
    public static final String ARG_SCROLL_Y = "ARG_SCROLL_Y";
    /**
     * Saved-state key for mContent.
     */
    private static final String KEY_CONTENT = "content";
    private Typeface font;
    private TextView contentTextView;
    /**
     * Receives the company text for position 2; it keeps the layout's typeface because only
     * contentTextView gets the Roboto font.
     */
    TextView profile;
    private RelativeLayout developerView;
    /**
     * Empty until a text is chosen or restored; position 2 and unknown positions leave it as it
     * was, so only positions 0 and 1 change what gets saved.
     */
    private String mContent = "";

    /**
     * Page for position 0, written as HTML and rendered through Html.fromHtml, which supports only
     * a subset of HTML tags.
     */
    String aboutNTV = "<p>NTV-Uganda went on air in December 2006. The station airs across " +
            " Uganda on both free-to-air as well as on DStv channel 283. NTV Uganda is " +
            " a subsidiary of Nation Media Group, East & Central Africa’s largest " +
            " media group.</p><p>The station has raised the bar of excellence in " +
            " quality TV programming, with a programme line-up composed of the latest " +
            " award winning international shows as well as the best in local " +
            " programmes.</p><p>NTV offers a wide variety of programming for viewers " +
            " to choose from, with shows that spans across various genres such as " +
            " reality shows, soaps, drama, comedies, cartoons, musical shows and many " +
            " more.</p><p>NTV News segments have set the pace in broadcast journalism. " +
            " Crossing into new thresh-holds by using a modular TV broadcast system, " +
            " NTV ensures that the viewer receives incisive, detailed and " +
            " well-researched news stories delivered professionally by award-winning " +
            " journalists who are the best in the industry. These news segments are;  " +
            "</p><p><p>" +
            "\t1: NTV at One</p><p>" +
            "\t2: NTV Akawungeezi,</p>" +
            "<p>\t3: NTV Tonight,</br>" +
            "<p>\t4: NTV Latenight,</p>" +
            "<p>\t5: NTV Weekend Edition and</p>" +
            "<p>\t6: NTV Ku Saawa Emu.</br></ul></p>" +
            "<p>NTV has captured a huge and loyal audience with its  quality and " +
            "entertaining programming therefore ensuring great value for  " +
            "stakeholders such as advertisers, by providing a platform through which  " +
            "they are able to reach their consumers.</p>" +
            "<p>NTV…" +
            " Turning On Your World.</p>";

    /**
     * Page for position 1, also rendered through Html.fromHtml.
     */
    String App = "<P>NTV GO is inspired by the need to create awareness, " +
            "delving deep into society with reason to inform," +
            " educate and equip society with the latest in information and" +
            " everything happening around them </p><p>It enables you keep " +
            "up to date with the latest in politics, sports, health, lifestyle and" +
            " so much more. </p>Find all the content from your favourite shows, " +
            "news features and news stories in one place. Key features include:" +
            "<p> + Enjoy all the current news stories happening in Uganda</p>" +
            "<p> + Set reminders for your favourite programs through the program guide</p>" +
            "<p> + Receive breaking news alerts in Uganda</p> " +
            "<p> + Share your breaking news directly with the NTV Uganda newsroom</p>" +
            "<p> + Swipe between articles</p><p> + Share articles via Google+, facebook and twitter. ";

    /**
     * Shown for position 2 in the profile view rather than in contentTextView, and never copied
     * into mContent.
     */
    String company = "<p>Sample Works Limited " +
            " is a software consultancy and engineering firm in Uganda dedicated to making " +
            "clients successful through innovative technologies and capturing new opportunities" +
            " for profitable growth. We aim at solving IT related problems </p>" +
            "<p>We provide desktop applications, web applications, mobile applications and" +
            " assorted computer systems to mention but a few. Our services focus around" +
            " providing the best solutions in information technology spanning across web," +
            " mobile and desktop applications that are scalable, efficient and effective" +
            " to our clients.</p>" +
            "<p><b>Vision</b></p>Our vision is to provide the community with real-time " +
            "state of the art software solutions that will make their daily lives easier." +
            "<p><b>Mission</b></p>" +
            " Our Professional Team is a knowledge based group which endeavours to provide" +
            " best and wide spectrum of corporate services at one stop. We aim to establish" +
            " ourselves as a destination where all paths in hunt for digital solutions end. " +
            "<p>We have strong foundations by which we aim to achieve robust growth." +
            " Our diversified and dedicated team of professionals have expertise in providing" +
            " supreme digital solutions.</p>" +
            "<p><b>Our process.</b></p><hr/>" +
            "<p><b>LEARN</b></p>" +
            " Through various techniques, we do a full detailed study of your requirements" +
            " and needs and then create a list from which the functionality of your solution" +
            " will be derived." +
            "<p><b>DESIGN</b></p>" +
            "From the requirements, together with an experienced design team, a design is " +
            "drawn on how the functionality will be implemented. You will then be shown the " +
            "various solutions from which they choose the best that will be taken up to build your solution." +
            "<p><b>BUILD</b></p>" +
            "A team of experienced developers then goes on to implement the design and produce" +
            " a working solution will be tested in various ways to sure that your requirements" +
            " are met." +
            "<p><b>EVOLVE</b></p>" +
            "With time, new requirements for the solution may come up and we are always here " +
            "to upgrade your solution and keep it state of the art, real-time and satisfying.";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the last saved text; containsKey guards against a bundle saved without it.
        if(savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        final View view = inflater.inflate(R.layout.fragment_about, container, false);
        contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        profile = (TextView) view.findViewById(R.id.profile);
        developerView =  (RelativeLayout)view.findViewById(R.id.developerView);
        final ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.scroll);

        Activity parentActivity = getActivity();
        // Everything below, text included, runs only when the activity implements
        // ObservableScrollViewCallbacks; otherwise the view is returned with only what the layout
        // itself shows.
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            // Scroll to the specified offset after layout
            Bundle args = getArguments();

            if (args != null && args.containsKey(ARG_SCROLL_Y)) {
                final int scrollY = args.getInt(ARG_SCROLL_Y, 0);
                // Deferred until the first layout pass: before that the scroll content has no
                // measured height, so scrolling to, say, 400 pixels would have nothing to move
                // into.
                ScrollUtils.addOnGlobalLayoutListener(scrollView, new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, scrollY);
                    }
                });
            }

            // Let the activity's root view intercept touch events
            scrollView.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.root));

            // The cast holds because of the instanceof check above; from here on, scroll events
            // are reported to the activity.
            scrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
            // Loaded from the assets folder on every onCreateView; the file must be packaged under
            // assets/fonts.
            font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
            contentTextView.setTypeface(font);
             // A missing position, or no arguments at all, shows the first text.
             int position = args == null ? 0 : args.getInt("position");

            // Example: arguments with position 1 show the app description; a value such as 5 hits
            // default and leaves the text view as inflated, with mContent unchanged.
            switch (position) {
                case 0:
                    mContent = aboutNTV;
                    contentTextView.setText(Html.fromHtml(mContent));

                    break;
                case 1:
                    mContent = App;
                    contentTextView.setText(Html.fromHtml(mContent));
                    break;
                case 2:
                    // The developer section replaces the main text rather than sitting beside it,
                    // so the company text appears in profile alone.
                    contentTextView.setVisibility(View.GONE);
                    developerView.setVisibility(View.VISIBLE);
                    profile.setText(Html.fromHtml(company));
                    break;
                default:
                    break;


            }

        }
        // Returned whether or not the host activity supports the scroll callbacks.
        return view;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves whichever text mContent holds; onCreate reads it back, though onCreateView then
        // reassigns it for positions 0 and 1.
        outState.putString(KEY_CONTENT, mContent);
    }
}
