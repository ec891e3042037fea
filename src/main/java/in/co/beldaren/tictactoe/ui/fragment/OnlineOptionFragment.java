/*
 * Shows the online play menu and forwards its button presses to a listener supplied by the host.
 * onCreateView inflates the layout, loads a bottom banner unless ads were removed, and wires six
 * buttons to onClick. onClick plays the shared feedback animation on the pressed view, then calls
 * the matching listener method. The host must call setListener before any button is pressed,
 * because onClick calls the listener directly. onPause and onResume pause and resume the
 * SoundManager along with the fragment.
 */
package in.co.beldaren.tictactoe.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import in.co.beldaren.tictactoe.R;
import in.co.beldaren.tictactoe.core.GameSettings;
import in.co.beldaren.tictactoe.core.SoundManager;

// ----------------------------------------------------------------------------------------
public class OnlineOptionFragment extends Fragment implements View.OnClickListener {
    // ------------------------------------------------------------------------------------
    /** Interface used to respond to events coming from this Fragment.
     */
    public interface OnlineOptionListener {

        // ----------------------------------------------------------------------------------------
        /** Called when the sign-in button is clicked.
         */
        void onSignInClicked();

        // ----------------------------------------------------------------------------------------
        /** Called when the sign-out button or the click-me button is clicked.
         */
        void onSignOutClicked();

        // ----------------------------------------------------------------------------------------
        /** Called when the quick play button is clicked.
         */
        void onQuickPlayClicked();

        // ----------------------------------------------------------------------------------------
        /** Called when the invite button is clicked.
         */
        void onInviteClicked();

        // ----------------------------------------------------------------------------------------
        /** Called when the show invitations button is clicked.
         */
        void onInvitationClicked();
    }

    // ------------------------------------------------------------------------------------
    private GameSettings appHelper = null;
    /**
     * Obtained in onCreate with the host activity, then paused and resumed together with this
     * fragment.
     */
    private SoundManager soundManager = null;
    /**
     * Receives every button event; the host sets it through setListener.
     */
    private OnlineOptionListener listener = null;

    // ------------------------------------------------------------------------------------
    /** Shows either the sign-in or the sign-out button.
     * @param showSignIn true to show the sign-in button, false to show the sign-out button
     */
    public void updateSignInButtons(boolean showSignIn) {
        // Needs the view created by onCreateView, so call this only once that view exists.
        View view = getView();
        // Exactly one of the two buttons is VISIBLE and the other is GONE, which also frees the
        // hidden button's layout space.
        view.findViewById(R.id.btnSignIn).setVisibility(showSignIn ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btnSignOut).setVisibility(showSignIn ? View.GONE : View.VISIBLE);
    }

    // ------------------------------------------------------------------------------------
    /** Listens for clicks and calls the matching method in this' listener.
     */
    @Override
    public void onClick(View view) {
        // The animation comes from the GameSettings singleton and plays on the pressed view before
        // the listener runs.
        Animation feedbackAnimation = GameSettings.getInstance().getFeedbackAnimation();
        if (feedbackAnimation != null && view != null) {
            view.startAnimation(feedbackAnimation);
        }
        switch (view.getId()) {

            case R.id.btnSignIn:
                listener.onSignInClicked();
                break;
            case R.id.btnSignOut:
                listener.onSignOutClicked();
                break;
            case R.id.btnQuickPlay:
                listener.onQuickPlayClicked();
                break;
            case R.id.btnInvite:
                listener.onInviteClicked();
                break;
            case R.id.btnInvitation:
                listener.onInvitationClicked();
                break;
            case R.id.btnClickMe:
                listener.onSignOutClicked();

                break;
            // Clicks from views not listed here play the animation but reach no listener method.
            default:
                break;
        }
    }

    // ------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are fetched here so onCreateView can check whether ads were removed.
        appHelper = GameSettings.getInstance();
        // getActivity is available in onCreate because the fragment is attached by then.
        soundManager = SoundManager.getInstance(getActivity());
    }

    // ------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_online_option, container, false);
        Button btnSignIn;
        Button btnSignOut;
        Button btnQuickPlay;
        Button btnInvite;
        Button btnInvitations;
        Button btnClick;
        // The bottom banner gets an ad request only when ads have not been removed; otherwise no
        // request is made.
        if( !appHelper.hasAdsRemoved(getActivity()) ){
            AdView bottomAdView = (AdView) fragmentView.findViewById(R.id.adViewBottom);
            AdRequest bottomAdRequest = new AdRequest.Builder().build();
            bottomAdView.loadAd(bottomAdRequest);
        }
        btnSignIn = (Button) fragmentView.findViewById(R.id.btnSignIn);
        btnSignOut = (Button) fragmentView.findViewById(R.id.btnSignOut);
        btnQuickPlay = (Button) fragmentView.findViewById(R.id.btnQuickPlay);
        btnInvite = (Button) fragmentView.findViewById(R.id.btnInvite);
        btnInvitations = (Button) fragmentView.findViewById(R.id.btnInvitation);
        btnClick=(Button)fragmentView.findViewById(R.id.btnClickMe);

        // All six buttons share this fragment as click listener, so onClick tells them apart by
        // view id.
        btnSignIn.setOnClickListener(this);
        btnSignOut.setOnClickListener(this);
        btnQuickPlay.setOnClickListener(this);
        btnInvite.setOnClickListener(this);
        btnInvitations.setOnClickListener(this);
        btnClick.setOnClickListener(this);
        return fragmentView;
    }

    // ------------------------------------------------------------------------------------
    @Override
    public void onPause() {
        // Sound pauses when the fragment leaves the foreground and resumes in onResume, each time
        // before the superclass call.
        soundManager.pause();
        super.onPause();
    }

    // ------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        soundManager.resume();
        super.onResume();
    }

    // ------------------------------------------------------------------------------------
    /** Sets the listener that receives the button events of this Fragment
     * @param listener The listener for this
     */
    public void setListener(OnlineOptionListener listener) {
        this.listener = listener;
    }
}
