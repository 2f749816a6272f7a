/*
 * Signs the user in with Google or Facebook, saves each signed-in account to the app's shared
 * preferences in numbered slots, then moves on to the main screen. onCreate builds the Google
 * client. onStart tries a silent Google sign-in, and the sign-in button starts the interactive
 * flow. onActivityResult sends request code RC_SIGN_IN to the Google handler and every other
 * result to the Facebook callback manager. A Facebook login success fires a Graph "me" request
 * whose JSON lands in the user field before it is saved. All three save paths share the account
 * counter stored under MainActivity.USER_ACCOUNTS and the slot-keyed preference names.
 */
package com.calteMex.ntvuganda.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calteMex.ntvuganda.IntroActivity;
import com.calteMex.ntvuganda.MainActivity;
import com.calteMex.ntvuganda.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

/**
 * Implements OnClickListener so the Google sign-in button can use the fragment itself as its
 * listener; onClick dispatches on the clicked view's id.
 */
public  class SlideFour extends Fragment implements View.OnClickListener {

    private static final String TAG = "SignInActivity";

    /**
     * Request code passed to startActivityForResult in signIn; onActivityResult compares against
     * it to tell the Google result apart from Facebook's.
     */
    private static final int RC_SIGN_IN = 9001;
   /**
    * Written in place of the last two characters of the Google photo URL to ask for a larger
    * picture.
    */
   private static final int PROFILE_PIC_SIZE = 100;

    private View view;

    /**
     * Sign-in form and spinner are toggled as a pair by showProgress: when one is shown the other
     * is hidden.
     */
    private LinearLayout mSigninView;
    private View mProgressView;

    private GoogleSignInOptions gso;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Graph response JSON set by the "me" request callback and read by saveUserInfoToPreferences
     * and getImageRequest; set to null when there is no Facebook access token.
     */
    private JSONObject user;

    private SharedPreferences mSharedPreferences;

    /**
     * Created in onViewCreated; onActivityResult forwards every non-Google result to it, so it
     * must exist before any activity result arrives.
     */
    private CallbackManager FB_callbackManager;
    private LoginButton fb_loginButton;

    /**
     * Set only inside the profile image request's completion callback.
     */
    private String userProfilePicID;

    /**
     * Slot index of the account being saved; each save path reloads it from preferences first, so
     * it follows the stored count rather than earlier in-memory values.
     */
    private int number_of_accounts = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses MainActivity's preference file name so both screens read the same account slots and
        // login flags.
        mSharedPreferences = getActivity().getSharedPreferences(MainActivity.PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        try { // Build a GoogleSignInClient with the options specified by gso.
            // If client creation throws, the exception is only printed and mGoogleSignInClient
            // stays null.
            mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.slide_four, container, false);

        //Signin view
        mSigninView = (LinearLayout) view.findViewById(R.id.main_layout);

        //Progress spinner
        mProgressView = view.findViewById(R.id.login_progress);

        //Sign in Button
        view.findViewById(R.id.sign_in_button).setOnClickListener(this);

        //set button size
        SignInButton signInButton = (SignInButton) view.findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //facebook button
        FB_callbackManager = CallbackManager.Factory.create();

        fb_loginButton = (LoginButton) view.findViewById(R.id.facebook_login_button);
        // saveUserInfoToPreferences reads email and link, so both permissions are asked for.
        fb_loginButton.setReadPermissions("email", "user_link");
        // Binding the button to this fragment sends the login result to this fragment's
        // onActivityResult, which passes it on to FB_callbackManager.
        fb_loginButton.setFragment(this);

        // Callback registration
        fb_loginButton.registerCallback(FB_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Toast.makeText(getActivity(), "Login successful", Toast.LENGTH_SHORT).show();

                // The login only yields a token here; the profile fields come from the Graph
                // request that saveFacebookProfileInfo issues.
                saveFacebookProfileInfo();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getActivity(), "Login canceled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(getActivity(), "Login error", Toast.LENGTH_SHORT).show();
            }
        });


    }


    @Override
    public void onStart() {
        super.onStart();

        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        // isSuccessful is true only when the task has already completed with an account, which the
        // Task overload can then read at once. Otherwise the account overload runs from the
        // success listener. Only a success listener is attached, so a silent sign-in that fails
        // leaves the screen as it is.
        if (task.isSuccessful()) {
            // There's immediate result available.
            Log.d(TAG, "Got cached sign-in");
            handleSignInResult(task);
        } else {
            // There's no immediate result ready, wait for the async callback.
            task.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                @Override
                public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                    handleSignInResult(googleSignInAccount);
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else { //Facebook callback
            FB_callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }


    /**
     * getResult throws ApiException when the sign-in task failed; that case logs the status code
     * and brings back the sign-in form.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try { //The ApiException status code indicates the detailed failure reason.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {

                try{
                    //user details
                    String userName = account.getDisplayName();
                    String photoUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
                    String email = account.getEmail();
                    // Replaces the last two characters of the photo URL with PROFILE_PIC_SIZE, so
                    // "abc50" becomes "abc100"; an account without a photo stores none. A URL
                    // shorter than two characters throws, and the catch below skips saving.
                    String largePhotoUrl = photoUrl == null ? null : photoUrl.substring(0, photoUrl.length() - 2) + PROFILE_PIC_SIZE;

                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    // Accounts are stored in numbered slots. With USER_ACCOUNTS at 2, this sign-in
                    // writes "username3", "userid3" and so on and raises the count to 3. A repeat
                    // of the newest account keeps its slot.
                    number_of_accounts = mSharedPreferences.getInt(MainActivity.USER_ACCOUNTS, 0);
                    // The id is compared only with the newest slot. For example, with count 2 and
                    // userid2 equal to this id, the count stays 2 and slot 2 is overwritten; any
                    // other id moves to slot 3.
                    if (!String.valueOf(account.getId()).equals(mSharedPreferences.getString("userid" + number_of_accounts, null))) number_of_accounts += 1;
                    editor.putInt(MainActivity.USER_ACCOUNTS, number_of_accounts);
                    editor.putString("username" + number_of_accounts, userName);
                    editor.putString("userid" + number_of_accounts, account.getId());
                    editor.putString("email" + number_of_accounts, email);
                    editor.putString("photoUrl" + number_of_accounts, largePhotoUrl);
                    editor.putString("description" + number_of_accounts, "Google");
                    editor.putBoolean(MainActivity.USER_LOGGED_IN, true);
                    // commit writes synchronously, so the count, slot fields and both flags are on
                    // disk before the next activity reads them.
                    editor.putBoolean("intro_shown", true).commit();
                    editor.commit();

                    // Inside IntroActivity the host's loadMainActivity does the switch; under any
                    // other host MainActivity is started directly.
                    if (getActivity() instanceof IntroActivity) {
                        ((IntroActivity) getActivity()).loadMainActivity();
                    } else {
                        //Open the main activity
                        startActivity(new Intent(getActivity(), MainActivity.class));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        } catch (com.google.android.gms.common.api.ApiException e) {
            // Sign in was unsuccessful
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            showProgress(false);
        }
    }

    /**
     * Handles an account already in hand from the silent sign-in listener; the slot and preference
     * logic matches the Task overload, except that this overload also hides the spinner
     * afterwards.
     */
    private void handleSignInResult(GoogleSignInAccount account) {

        if (account != null) {
            try {

                //user details
                String userName = account.getDisplayName();
                String photoUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
                String email = account.getEmail();
                // Same derivation as the Task overload: "abc50" becomes "abc100", and an account
                // without a photo stores none.
                String largePhotoUrl = photoUrl == null ? null : photoUrl.substring(0, photoUrl.length() - 2) + PROFILE_PIC_SIZE;

                SharedPreferences.Editor editor = mSharedPreferences.edit();
                number_of_accounts = mSharedPreferences.getInt(MainActivity.USER_ACCOUNTS, 0);
                // Same slot rule as the Task overload: a repeat of the id stored in the newest
                // slot reuses that slot instead of adding one.
                if (!String.valueOf(account.getId()).equals(mSharedPreferences.getString("userid" + number_of_accounts, null))) number_of_accounts += 1;
                editor.putInt(MainActivity.USER_ACCOUNTS, number_of_accounts);
                editor.putString("username" + number_of_accounts, userName);
                editor.putString("userid" + number_of_accounts, account.getId());
                editor.putString("email" + number_of_accounts, email);
                editor.putString("photoUrl" + number_of_accounts, largePhotoUrl);
                editor.putString("description" + number_of_accounts, "Google");
                editor.putBoolean(MainActivity.USER_LOGGED_IN, true);
                editor.putBoolean("intro_shown", true).commit();
                editor.commit();

                if (getActivity() instanceof IntroActivity) {
                    ((IntroActivity) getActivity()).loadMainActivity();
                } else {
                    //Open the main activity
                    startActivity(new Intent(getActivity(), MainActivity.class));
                }

                // Restores the sign-in form after navigating, so the fragment does not keep
                // showing the spinner.
                showProgress(false);
            } catch (Exception e) {
                e.printStackTrace();
                showProgress(false);
            }
        }

    }

    /**
     * Shows the spinner before launching Google's sign-in screen; the result comes back through
     * onActivityResult with RC_SIGN_IN.
     */
    private void signIn() {
        //check for internet connection, then sign in
        if (isOnline()) {
            showProgress(true);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else { //No Internet Available
            Toast.makeText(getActivity(), "Your appear to be offline", Toast.LENGTH_LONG).show();
        }
    }

    private void signOut() {
        // The Task returned by signOut is not observed, so completion and failure are not reported
        // here.
        mGoogleSignInClient.signOut();
    }

    private void revokeAccess() {
        // As with signOut, the returned Task is ignored.
        mGoogleSignInClient.revokeAccess();
    }

    //Handle button clicks
    @Override
    public void onClick(View v) {
        // Only the Google sign-in button is handled; clicks from any other view fall through the
        // switch.
        switch (v.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;
        }
    }

    boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no network at all, so the method returns false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) return netInfo.isConnected();
        else return false;
    }

    public void showProgress(final boolean show) {
        // From API level HONEYCOMB_MR2 the form and spinner cross-fade; older versions only switch
        // visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            // Platform short animation duration in milliseconds, shared by both fades so they
            // start and end together.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set before the fade starts and again in onAnimationEnd, so each view
            // ends in the state that show asks for once its fade finishes.
            mSigninView.setVisibility(show ? View.GONE : View.VISIBLE);

            mSigninView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mSigninView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

        } else {
            //However for older versions, we just show/hide the progress & form
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mSigninView.setVisibility(show ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Reads the current Facebook access token and requests the user's own profile. The callback
     * stores the JSON in user and saves it to preferences. Without a token, user is cleared and
     * nothing is saved.
     */
    private void saveFacebookProfileInfo() {

        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            GraphRequest request = GraphRequest.newMeRequest(token,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object,
                                                GraphResponse response) {
                            // get application user's profile data
                            user = object;

                            //Saving the user info to Shared preferences
                            saveUserInfoToPreferences();

                            System.out.println(user);
                        }
                    });
            Bundle parameters = new Bundle();
            // Limits the response to the four fields that saveUserInfoToPreferences reads.
            parameters.putString("fields", "id,name,email,link");
            request.setParameters(parameters);


            // The request runs asynchronously, so onCompleted and the save happen after this
            // method returns.
            GraphRequest.executeBatchAsync(request);

        } else {
            user = null;

        }

    }

    //Save user's info to the preferences database
    private void saveUserInfoToPreferences() {

        // Without a Graph response nothing is saved and the screen does not change.
        if (user != null) {

            try {
                // getString throws JSONException when "name" or "id" is absent, and the catch then
                // skips the whole save. An account may withhold its email or link: those are stored
                // empty.
                String userName = user.getString("name");
                // The stored photo URL is the profile picture URI built for the user's id at the
                // profileImageSize dimension.
                ImageRequest picture = getImageRequest();
                String photoUrl = (picture != null) ? picture.getImageUri().toString() : "http://pcwallart.com/images/generic-avatar-icon-wallpaper-2.jpg";
                String email = user.optString("email");
                String id = user.getString("id");
                String link = user.optString("link");

                SharedPreferences.Editor editor = mSharedPreferences.edit();
                number_of_accounts = mSharedPreferences.getInt(MainActivity.USER_ACCOUNTS, 0);
                // Google and Facebook accounts share one slot sequence. For example, with count 3
                // holding a Google account in slot 3, this Facebook account goes to slot 4.
                if (!id.equals(mSharedPreferences.getString("userid" + number_of_accounts, null))) number_of_accounts += 1;
                editor.putInt(MainActivity.USER_ACCOUNTS, number_of_accounts);
                editor.putString("username" + number_of_accounts, userName);
                editor.putString("userid" + number_of_accounts, id);
                editor.putString("email" + number_of_accounts, email);
                editor.putString("photoUrl" + number_of_accounts, photoUrl);
                // profileUrl is written only by this Facebook path, so Google slots have no
                // profileUrl key.
                editor.putString("profileUrl" + number_of_accounts, link);
                editor.putString("description" + number_of_accounts, "Facebook");
                editor.putBoolean(MainActivity.USER_LOGGED_IN, true);
                editor.putBoolean("intro_shown", true).commit();
                editor.commit();

                if (getActivity() instanceof IntroActivity) {
                    ((IntroActivity) getActivity()).loadMainActivity();
                } else {
                    //Open the main activity
                    startActivity(new Intent(getActivity(), MainActivity.class));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds, but does not execute, an image request for a square profile picture of the user's
     * id. It reads user, so it is called only while user is non-null. The callback records the id
     * once the request completes.
     */
    private ImageRequest getImageRequest() {

        // Converts the dimension resource to whole pixels, which are used for both the width and
        // height of the picture URI.
        int imageSize = getResources().getDimensionPixelSize(R.dimen.profileImageSize);
        return new ImageRequest.Builder(getActivity(),
                ImageRequest.getProfilePictureUri(user.optString("id"), imageSize, imageSize))
                .setCallerTag(this)
                .setCallback(
                        new ImageRequest.Callback() {

                            @Override
                            public void onCompleted(ImageResponse response) {
                                userProfilePicID = user.optString("id");
                            }

                        })
                .build();
    }

}
